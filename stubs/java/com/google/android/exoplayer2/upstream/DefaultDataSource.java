// Stand-in for ExoPlayer 2.9's DefaultDataSource: every URI goes to the base data source (the app only
// plays http(s) streams; 2.9's file, asset and content sources are left out).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public final class DefaultDataSource implements DataSource {

    private final DataSource baseDataSource;

    public DefaultDataSource(Context context, DataSource baseDataSource) {
        this.baseDataSource = baseDataSource;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        baseDataSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        return baseDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return baseDataSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return baseDataSource.getUri();
    }

    @Override
    public void close() throws IOException {
        baseDataSource.close();
    }
}
