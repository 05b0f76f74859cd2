/*
 * Stand-in for Firebase Cloud Messaging's service (it needs Google Play services, which no machine
 * here has): the messages and new tokens are handed to it by whoever delivers them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
