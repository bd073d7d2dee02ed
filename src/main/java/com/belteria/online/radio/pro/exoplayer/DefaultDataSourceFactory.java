/*
 * Creates ExoPlayer DefaultDataSource instances that wrap a data source from a base factory, which
 * is an HTTP factory with the given user agent unless one is supplied. Every constructor chains to
 * the three-argument one that stores the state. Each createDataSource call builds a new wrapper
 * and attaches the optional transfer listener.
 */
package com.belteria.online.radio.pro.exoplayer;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    /**
     * Optional; when null, createDataSource attaches no listener to the wrapper.
     */
    @Nullable
    private final TransferListener listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, userAgent, null);
    }


    /**
     * The same listener goes to the HTTP factory and to this factory, so it is registered on both
     * the inner HTTP source and the outer DefaultDataSource.
     */
    public DefaultDataSourceFactory(Context context, String userAgent,  @Nullable TransferListener listener) {
        this(context, listener,
                new DefaultHttpDataSourceFactory(userAgent, listener));
    }


    /**
     * With a caller-supplied base factory, no listener is attached to the wrapper.
     */
    public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
        this(context, null, baseDataSourceFactory);
    }


    public DefaultDataSourceFactory(Context context, @Nullable TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
        // Only the application context is kept, so the factory holds no reference to a
        // shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public final DefaultDataSource createDataSource() {
        // A fresh base source is created per call; DefaultDataSource sends http(s) URIs to it and
        // serves other schemes itself.
        DefaultDataSource dataSource = new DefaultDataSource(context, baseDataSourceFactory.createDataSource());
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }


}
