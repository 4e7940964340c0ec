// Stand-in for Firebase Cloud Messaging (not served here): hands out one device token, stable until reset.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) token = "standin-fcm-token-" + UUID.randomUUID();
            return Tasks.forResult(token);
        }
    }

    /** Test hook: the next getToken() hands out a new token. */
    public static synchronized void resetForTesting() {
        token = null;
    }
}
