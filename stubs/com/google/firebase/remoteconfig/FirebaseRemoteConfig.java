// Stands in for Firebase Remote Config (com.google.firebase:firebase-config), which no package
// registry here serves: the values the project publishes (publish, called by a test or the start
// command) are what a fetch brings and activate makes active; a key not published reads its default.
// Its tasks are complete when returned.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import app.config.FetchSettings;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();
    private static final Map<String, Object> published = new HashMap<>();
    private Map<String, Object> fetched;
    private final Map<String, Object> active = new HashMap<>();

    /**
     * The server side: these values are served to every later fetch.
     */
    public static synchronized void publish(Map<String, Object> values) {
        published.putAll(values);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings (the app's copy of FirebaseRemoteConfigSettings) only pace fetches from the
     * server.
     */
    public Task<Void> setConfigSettingsAsync(FetchSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.putAll(defaultsMap);
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (FirebaseRemoteConfig.class) {
            fetched = new HashMap<>(published);
        }
        return Tasks.forResult(null);
    }

    /**
     * The last fetch's values become active; true when there were any.
     */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(true);
    }

    /**
     * An active value, else the default; a key with neither gives "".
     */
    public synchronized String getString(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
