package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Remote Config service, which is not served here: nothing is fetched,
 * so it holds only the defaults set with setDefaultsAsync, and a key without one reads false.
 */
public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Completes at once with false: there is no server, so no fetched values are activated. */
    public Task<Boolean> fetchAndActivate() {
        // Fixed false with no fetch; the real call contacts the server.
        return Tasks.forResult(false);
    }

    /** Replaces the defaults with the given key-value pairs. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values = new HashMap<>(defaults);
        return Tasks.forResult(null);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
