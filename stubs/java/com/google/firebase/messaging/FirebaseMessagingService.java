// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging is not served), a plain
// class for local runs and tests. Only what the app uses: the service the manifest registers for
// com.google.firebase.MESSAGING_EVENT, with onMessageReceived and onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Delivers the intents the library delivers, on the calling thread: a message
     * (com.google.firebase.MESSAGING_EVENT, its extras the message) or a new token
     * (com.google.firebase.messaging.NEW_TOKEN, extra "token").
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
