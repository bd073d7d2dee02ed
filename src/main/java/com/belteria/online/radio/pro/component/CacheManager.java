/*
 * Keeps the app's private files directory in a static field so code without a Context can reach
 * it.
 */
package com.belteria.online.radio.pro.component;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.File;

@Keep
public class CacheManager {

    private static File root;

    public static void initialize(Context context) {
        root = context.getFilesDir();
    }

    /**
     * Returns null until initialize has run.
     */
    public static File getRoot() {
        return root;
    }

}
