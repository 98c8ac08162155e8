package android.support.v4.media.session;

import android.content.Context;

/**
 * The stored subscription flag: "1" while the user is subscribed, "0" when not. The first
 * customer-info answer at app start writes it; until then the user counts as not subscribed.
 */
public final class a_2 {
    private static final String PREFS = "XproVPN_pref";
    private static final String KEY = "is_subscribed";

    public static String s(Context context) {
        // With no stored value the answer is "0", so a first run counts as not subscribed.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "0");
    }

    public static void setSubscribed(Context context, boolean subscribed) {
        // apply writes in the background, but reads in this process see the new value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, subscribed ? "1" : "0").apply();
    }
}
