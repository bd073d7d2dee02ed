// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory: makes DefaultHttpDataSources with the
// user agent and the (optional) TransferListener.
package com.google.android.exoplayer2.upstream;

import android.support.annotation.Nullable;

/**
 * Makes DefaultHttpDataSources with the user agent and any listener.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    @Nullable
    private final TransferListener listener;

    public DefaultHttpDataSourceFactory(String userAgent, @Nullable TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DefaultHttpDataSource createDataSource() {
        DefaultHttpDataSource dataSource = new DefaultHttpDataSource(userAgent);
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }
}
