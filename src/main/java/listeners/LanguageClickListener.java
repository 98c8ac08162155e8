package listeners;

import android.view.View;

import com.taltafen.vpnmasterapp.R;
import com.taltafen.vpnmasterapp.activities.SelectLangaugeActivity;

/**
 * A language entry's click: 1 English, 2 Spanish, 3 French, 4 German; 0 the flag beside English
 * chooses English too. The chosen entry is marked selected, the others unmarked.
 */
public final class LanguageClickListener implements View.OnClickListener {
    /**
     * Indexed by kind. Kinds 0 and 1 both give English and the English entry, so the flag and its
     * row mark the same entry.
     */
    private static final String[] CODES = {"en", "en", "es", "fr", "de"};
    private static final int[] ENTRIES = {R.id.languageEnglish, R.id.languageEnglish, R.id.languageSecond,
            R.id.languageThird, R.id.languageFourth};
    private final SelectLangaugeActivity activity;
    private final int kind;

    public LanguageClickListener(SelectLangaugeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // kind must be 0 to 4, or the lookup throws.
        activity.setLanguageCode(CODES[kind]);
        // Starts at 1 because index 0 repeats the English entry. Kind 3 marks languageThird and
        // unmarks English, the second and the fourth.
        for (int i = 1; i < ENTRIES.length; i++) {
            activity.findViewById(ENTRIES[i]).setSelected(ENTRIES[i] == ENTRIES[kind]);
        }
    }
}
