package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store (language, splash and country choices), made ready by the application
 * before any screen starts, so screens reach it without a context.
 */
public final class AppPreferences {
    static final String NAME = "app_preferences";
    /**
     * Null until init runs.
     */
    private static AppPreferences instance;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // One shared editor: edits from every caller gather in one batch until some caller commits
        // or applies.
        editor = preferences.edit();
    }

    public static void init(Context context) {
        // Only the application context is kept, so the static instance holds no screen.
        instance = new AppPreferences(context.getApplicationContext());
    }

    public static AppPreferences getInstance() {
        return instance;
    }
}
