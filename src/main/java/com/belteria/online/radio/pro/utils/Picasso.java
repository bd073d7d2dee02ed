/*
 * Returns Picasso's shared instance after, on the first call, installing a global one built on the
 * application context with an OkHttp downloader whose cache limit is Integer.MAX_VALUE.
 */
package com.belteria.online.radio.pro.utils;

import android.content.Context;
import android.support.annotation.Keep;

import com.squareup.picasso.OkHttpDownloader;

@Keep
public class Picasso {

    /**
     * Once true, calls skip building and go straight to Picasso.with.
     */
    private static boolean initialized;

    public static com.squareup.picasso.Picasso with(Context context) {
        if (!initialized) {
            initialized = true;
            // The application context keeps the global instance from holding on to an activity.
            com.squareup.picasso.Picasso.Builder builder = new com.squareup.picasso.Picasso.Builder(context.getApplicationContext());
            builder.downloader(new OkHttpDownloader(context.getApplicationContext(), Integer.MAX_VALUE));
            com.squareup.picasso.Picasso.setSingletonInstance(builder.build());
        }
        return com.squareup.picasso.Picasso.with(context);
    }
}
