/*
 * Builds IcyHttpDataSource instances for ExoPlayer's HttpDataSource.Factory. The Builder takes the
 * OkHttpClient, which is required, and optionally a user agent and two listeners; build copies
 * them into the factory. Each createDataSource call returns a new source with that same
 * configuration. Unset options stay null, so the source sends no User-Agent header and skips any
 * listener that is missing.
 */
package com.belteria.online.radio.pro.icy;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.OkHttpClient;

/** Makes an {@link IcyHttpDataSource} per playback, all sharing one OkHttpClient and the listeners. */
public final class IcyHttpDataSourceFactory implements HttpDataSource.Factory {

    private final OkHttpClient client;
    @Nullable
    private final String userAgent;
    @Nullable
    private final IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
    @Nullable
    private final IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

    /**
     * Private: instances come only from Builder.build.
     */
    private IcyHttpDataSourceFactory(Builder builder) {
        client = builder.client;
        userAgent = builder.userAgent;
        icyHeadersListener = builder.icyHeadersListener;
        icyMetadataListener = builder.icyMetadataListener;
    }

    @Override
    public IcyHttpDataSource createDataSource() {
        // A new source per call, because each source keeps its own response, stream and metadata
        // counter.
        return new IcyHttpDataSource(client, userAgent, icyHeadersListener, icyMetadataListener);
    }

    public static final class Builder {

        private final OkHttpClient client;
        private String userAgent;
        private IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
        private IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

        public Builder(OkHttpClient client) {
            this.client = client;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener icyHeadersListener) {
            this.icyHeadersListener = icyHeadersListener;
            return this;
        }

        /**
         * Receives every non-empty in-band metadata block in parsed form.
         */
        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener icyMetadataListener) {
            this.icyMetadataListener = icyMetadataListener;
            return this;
        }

        /**
         * The factory copies the fields, so later setter calls on this Builder do not affect
         * factories already built.
         */
        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
