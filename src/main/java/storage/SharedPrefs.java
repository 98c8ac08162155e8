package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared flags (first start, ad switches), made ready by the application before any
 * screen starts.
 */
public final class SharedPrefs {
    private static SharedPrefs instance;
    public final SharedPreferences sharedPreferences;

    private SharedPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences("XproVPN_pref", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Only the application context is kept, so a screen passed in is not held. Calling init
        // again replaces the instance.
        instance = new SharedPrefs(context.getApplicationContext());
    }

    /**
     * Returns null until init has run.
     */
    public static SharedPrefs getInstance() {
        return instance;
    }

    public void setString(String key, String value) {
        // apply writes to disk asynchronously, but the new value can be read at once.
        sharedPreferences.edit().putString(key, value).apply();
    }
}
