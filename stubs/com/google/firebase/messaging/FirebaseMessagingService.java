// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging). With no server,
// nothing delivers messages; the app's subclass is an ordinary Service it declares in its manifest.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
