// Stand-in for Firebase Remote Config (not served here): the "server" values are set by a test hook; a fetch
// (never throttled) activates them.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> serverValues = new HashMap<>();
    private static final Map<String, String> activeValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Activates the server values; the result tells whether the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            boolean changed = !activeValues.equals(serverValues);
            activeValues.clear();
            activeValues.putAll(serverValues);
            return Tasks.forResult(changed);
        }
    }

    /** The active value, or "" when the key has none. */
    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            String value = activeValues.get(key);
            return value != null ? value : "";
        }
    }

    /** Test hook: sets (or with null removes) a value on the "server"; the next fetch activates it. */
    public static synchronized void setServerValueForTesting(String key, String value) {
        if (value == null) serverValues.remove(key);
        else serverValues.put(key, value);
    }

    /** Test hook: forgets the server and the active values. */
    public static synchronized void resetForTesting() {
        serverValues.clear();
        activeValues.clear();
    }
}
