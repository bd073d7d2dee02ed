package com.belteria.online.radio.pro.icy;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An OkHttp data source for SHOUTcast/Icecast streams. It asks for in-band metadata
 * ({@code Icy-MetaData: 1}), reports the icy-* response headers once per open, and strips the
 * metadata blocks out of the audio that read() returns: after every icy-metaint audio bytes comes
 * one length byte L and then L * 16 bytes of {@code key='value';} text. Each non-empty block is
 * parsed and reported. Both listeners are called on the thread that opens and reads the source.
 */
public class IcyHttpDataSource extends BaseDataSource implements HttpDataSource {

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    /** The icy-* response headers. Missing numbers are 0, missing texts null. */
    public static final class IcyHeaders {
        private final int bitRate;
        private final String genre;
        private final String name;
        private final String url;
        private final boolean isPublic;
        private final int metadataInterval;

        IcyHeaders(int bitRate, String genre, String name, String url, boolean isPublic, int metadataInterval) {
            this.bitRate = bitRate;
            this.genre = genre;
            this.name = name;
            this.url = url;
            this.isPublic = isPublic;
            this.metadataInterval = metadataInterval;
        }

        /** Bits per second: icy-br is in kbit/s, so "128" gives 128000. */
        public int getBitRate() {
            return bitRate;
        }

        public String getGenre() {
            return genre;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public boolean isPublic() {
            return isPublic;
        }

        /** icy-metaint: audio bytes between metadata blocks, 0 when the stream has none. */
        public int getMetadataInterval() {
            return metadataInterval;
        }
    }

    /** One metadata block: its pairs in order, such as StreamTitle and StreamUrl (keys only when present). */
    public static final class IcyMetadata {
        private final Map<String, String> metadata;

        IcyMetadata(Map<String, String> metadata) {
            this.metadata = Collections.unmodifiableMap(metadata);
        }

        public Map<String, String> getMetadata() {
            return metadata;
        }
    }

    // A value may hold quotes and semicolons; it ends at "'" followed by ";" (optional) and the next
    // key or the end of the block.
    private static final Pattern PAIR =
            Pattern.compile("(\\w+)='(.*?)';?(?=\\s*\\w+='|\\s*$)", Pattern.DOTALL);
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)");

    private final OkHttpClient client;
    @Nullable
    private final String userAgent;
    @Nullable
    private final IcyHeadersListener icyHeadersListener;
    @Nullable
    private final IcyMetadataListener icyMetadataListener;

    private DataSpec dataSpec;
    private Response response;
    private InputStream inputStream;
    private int metadataInterval;
    private int audioBytesUntilMetadata;

    public IcyHttpDataSource(OkHttpClient client, @Nullable String userAgent,
                             @Nullable IcyHeadersListener icyHeadersListener,
                             @Nullable IcyMetadataListener icyMetadataListener) {
        super(true);
        this.client = client;
        this.userAgent = userAgent;
        this.icyHeadersListener = icyHeadersListener;
        this.icyMetadataListener = icyMetadataListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);
        HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        if (url == null) {
            throw new HttpDataSourceException("Malformed URL " + dataSpec.uri, dataSpec);
        }
        Request.Builder request = new Request.Builder().url(url).header("Icy-MetaData", "1");
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        try {
            response = client.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec);
        }
        if (!response.isSuccessful()) {
            int code = response.code();
            closeResponse();
            throw new InvalidResponseCodeException(code, dataSpec);
        }
        inputStream = response.body().byteStream();
        metadataInterval = parseInt(response.header("icy-metaint"));
        audioBytesUntilMetadata = metadataInterval;
        transferStarted(dataSpec);
        if (icyHeadersListener != null) {
            icyHeadersListener.onIcyHeaders(new IcyHeaders(
                    parseInt(response.header("icy-br")) * 1000,
                    response.header("icy-genre"),
                    response.header("icy-name"),
                    response.header("icy-url"),
                    "1".equals(response.header("icy-pub")),
                    metadataInterval));
        }
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        try {
            if (metadataInterval > 0 && audioBytesUntilMetadata == 0) {
                if (!readMetadataBlock()) {
                    return C.RESULT_END_OF_INPUT;
                }
                audioBytesUntilMetadata = metadataInterval;
            }
            int toRead = metadataInterval > 0 ? Math.min(readLength, audioBytesUntilMetadata) : readLength;
            int read = inputStream.read(buffer, offset, toRead);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (metadataInterval > 0) {
                audioBytesUntilMetadata -= read;
            }
            bytesTransferred(read);
            return read;
        } catch (HttpDataSourceException e) {
            throw e;
        } catch (IOException e) {
            throw new HttpDataSourceException("Read failed", e, dataSpec);
        }
    }

    /** Reads one metadata block and reports it when it is not empty. False at the end of the stream. */
    private boolean readMetadataBlock() throws IOException {
        int length = inputStream.read();
        if (length == -1) {
            return false;
        }
        byte[] block = new byte[length * 16];
        for (int done = 0; done < block.length; ) {
            int read = inputStream.read(block, done, block.length - done);
            if (read == -1) {
                throw new EOFException("Stream ended inside a metadata block");
            }
            done += read;
        }
        int end = block.length;
        while (end > 0 && block[end - 1] == 0) {
            end--;
        }
        if (end > 0 && icyMetadataListener != null) {
            icyMetadataListener.onIcyMetaData(new IcyMetadata(parseMetadata(
                    new String(block, 0, end, StandardCharsets.UTF_8))));
        }
        return true;
    }

    static Map<String, String> parseMetadata(String text) {
        Map<String, String> metadata = new LinkedHashMap<>();
        Matcher matcher = PAIR.matcher(text);
        while (matcher.find()) {
            metadata.put(matcher.group(1), matcher.group(2));
        }
        return metadata;
    }

    /** The leading digits of a header value ("128" or "128,128"), 0 when there are none. */
    private static int parseInt(@Nullable String value) {
        if (value == null) {
            return 0;
        }
        Matcher matcher = LEADING_NUMBER.matcher(value);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    @Override
    @Nullable
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public void close() {
        if (response != null) {
            closeResponse();
            transferEnded();
        }
    }

    private void closeResponse() {
        response.close();
        response = null;
        inputStream = null;
    }
}
