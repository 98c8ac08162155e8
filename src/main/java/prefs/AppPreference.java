package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * An editor on the same store as {@link AppPreferences}, for a screen that holds a context.
 */
public final class AppPreference {
    public final SharedPreferences.Editor editor;

    public AppPreference(Context context) {
        // Same store as AppPreferences, so its reads see writes made here once they are committed
        // or applied.
        editor = context.getSharedPreferences(AppPreferences.NAME, Context.MODE_PRIVATE).edit();
    }
}
