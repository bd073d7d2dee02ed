/*
 * Gathers shared string constants: five playback action names and the app's store listing link.
 */
package com.belteria.online.radio.pro.component;

public class Config {

    /**
     * Each action string is prefixed with the app's package name, which keeps it distinct from
     * other apps' action strings.
     */
    public static final String ACTION_PLAY = "com.belteria.online.radio.pro.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.belteria.online.radio.pro.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.belteria.online.radio.pro.ACTION_STOP";
    public static final String ACTION_PREVIOUS = "com.belteria.online.radio.pro.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.belteria.online.radio.pro.ACTION_NEXT";

    public static final String APP_SHARE_URL = "https://play.google.com/store/apps/details?id=com.belteria.online.radio.pro";
}
