package listeners;

import android.content.Intent;
import android.view.View;

import com.taltafen.vpnmasterapp.activities.MainActivity1;
import com.taltafen.vpnmasterapp.activities.SelectLangaugeActivity;

import kotlin.jvm.internal.Ref;

import prefs.AppPreferences;

/**
 * Next on the language screen (kind 0, the only one): stores the chosen code for the next splash
 * to apply, then goes back when opened from settings, or on to the main screen otherwise.
 */
public final class LanguageNextListener implements View.OnClickListener {
    private final SelectLangaugeActivity activity;
    private final Ref.ObjectRef<Object> fromAction;

    public LanguageNextListener(SelectLangaugeActivity activity, int kind, Ref.ObjectRef<Object> fromAction) {
        this.activity = activity;
        this.fromAction = fromAction;
    }

    @Override
    public void onClick(View view) {
        // commit writes at once, so the values are stored before the screen closes.
        // "is_language_change" tells the next splash to apply "language_code".
        AppPreferences.getInstance().editor.putString("language_code", activity.getLanguageCode())
                .putBoolean("is_language_change", true).commit();
        // Anything but "settings", null included, goes on to the main screen.
        if (!"settings".equals(fromAction.element)) {
            activity.startActivity(new Intent(activity, MainActivity1.class));
        }
        // The language screen finishes on both paths, so it does not stay on the back stack.
        activity.finish();
    }
}
