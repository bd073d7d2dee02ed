/*
 * Reports whether the device has a connected active network by asking the system
 * ConnectivityManager, with no request to any server. A missing manager or no active network both
 * count as offline.
 */
package com.belteria.online.radio.pro.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Быстрая проверка сети для плеера, без запроса к серверу.
 */
public class ServiceManager {

    private Context context;

    public ServiceManager(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
