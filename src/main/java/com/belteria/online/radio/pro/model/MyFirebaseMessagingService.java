/*
 * Receives FCM messages delivered to the app and only writes their id, notification part and data
 * map to the debug log under one tag; nothing else is done with them.
 */
package com.belteria.online.radio.pro.model;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Service to handle received FCM messages.
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("MyFMService", "FCM Message Id: " + message.getMessageId());
        Log.d("MyFMService", "FCM Notification Message: " +
                message.getNotification());
        Log.d("MyFMService", "FCM Data Message: " + message.getData());
    }
}
