// Stand-in for ExoPlayer 2.9's DefaultHttpDataSource: a plain HttpURLConnection GET with the user agent.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens one GET, hands its body to read() and reports progress through BaseDataSource; open always
 * returns C.LENGTH_UNSET, unlike ExoPlayer's DefaultHttpDataSource, which returns the response
 * length when the server gives one.
 */
public class DefaultHttpDataSource extends BaseDataSource implements HttpDataSource {

    private static final int TIMEOUT_MILLIS = 8000;

    private final String userAgent;
    private DataSpec dataSpec;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public DefaultHttpDataSource(String userAgent) {
        super(true);
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);
        int responseCode;
        try {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("User-Agent", userAgent);
            responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode <= 299) {
                inputStream = connection.getInputStream();
            }
        } catch (IOException e) {
            closeConnection();
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec);
        }
        if (inputStream == null) {
            closeConnection();
            throw new InvalidResponseCodeException(responseCode, dataSpec);
        }
        transferStarted(dataSpec);
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        int read;
        try {
            read = inputStream.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new HttpDataSourceException("Read failed", e, dataSpec);
        }
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        return connection == null ? null : Uri.parse(connection.getURL().toString());
    }

    @Override
    public void close() {
        boolean opened = inputStream != null;
        closeConnection();
        if (opened) {
            transferEnded();
        }
    }

    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // The connection is already down.
            }
            inputStream = null;
        }
    }
}
