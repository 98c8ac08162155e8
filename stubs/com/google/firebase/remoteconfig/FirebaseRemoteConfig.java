// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * There is no Firebase project to fetch from: the server's values are a JSON object (key to string
 * value) in a data file. The system property {@value #VALUES_PROPERTY} names that file; without the
 * property, remote_config.json beside this class on the classpath is read. When the named file does
 * not exist the server holds nothing: the fetch succeeds and activates no values. An unreadable file
 * fails the fetch task. Fetches are not throttled by the minimum fetch interval.
 */
public class FirebaseRemoteConfig {
    public static final String VALUES_PROPERTY = "remoteconfig.values";
    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> active = new HashMap<>();

    /**
     * This stub needs no FirebaseApp, unlike Firebase, whose getInstance throws
     * IllegalStateException when no default FirebaseApp is initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Fetches the server's values and activates them; the result is true when the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        // The task is already complete on return, unlike Firebase's, which completes after a
        // network fetch.
        Map<String, String> fetched = new HashMap<>();
        try {
            String path = System.getProperty(VALUES_PROPERTY);
            String json = null;
            if (path == null) {
                try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("remote_config.json")) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else if (new File(path).exists()) {
                json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            }
            if (json != null) {
                JSONObject values = new JSONObject(json);
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, values.getString(key));
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    /** The active value of the key, or "" (Remote Config's static default for strings) when it has none. */
    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
