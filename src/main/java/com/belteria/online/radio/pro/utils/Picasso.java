package com.belteria.online.radio.pro.utils;

import android.content.Context;
import android.support.annotation.Keep;

import com.squareup.b.s;
import com.squareup.b.t;

@Keep
public class Picasso {

    private static boolean initialized;

    public static t with(Context context) {
        // Builder setup runs only on the first call. Every later call goes straight to the return
        // below.
        if (!initialized) {
            initialized = true;
            t.a builder = new t.a(context.getApplicationContext());
            builder.a(new s(context.getApplicationContext(), 2147483647L));
            t.a(builder.a());
        }
        return t.a(context);
    }
}
