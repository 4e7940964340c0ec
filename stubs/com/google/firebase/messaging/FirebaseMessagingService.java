// Stand-in for Firebase Cloud Messaging (not served here): the service an app extends; nothing delivers
// messages here, so a test calls onMessageReceived / onNewToken on the service itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
