/*
 * When Firebase refreshes the instance token, reads the new token, logs it at debug level and
 * subscribes the app to the friendly_engage messaging topic.
 */
package com.belteria.online.radio.pro.model;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "FCM Token: " + refreshedToken);
        FirebaseMessaging.getInstance().subscribeToTopic("friendly_engage");
    }

}
