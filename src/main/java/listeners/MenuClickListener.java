/*
 * Each menu view gets its own instance, and the kind given at construction picks the one action it
 * runs. Two kinds leave the menu, one through back handling and one by a plain finish; the others
 * start intents to other apps, to the FAQ screen or to the server list. A kind outside 0 to 6 does
 * nothing.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.taltafen.vpnmasterapp.R;
import com.taltafen.vpnmasterapp.activities.FaqActivty;
import com.taltafen.vpnmasterapp.activities.MenuActivity;
import com.taltafen.vpnmasterapp.activities.ServerActivity;

/**
 * The menu's clicks: 0 back image, 1 connect row (back to the main screen that opened the menu),
 * 2 share, 3 privacy policy, 4 feedback mail, 5 about (FAQ), 6 server list.
 */
public final class MenuClickListener implements View.OnClickListener {
    private final MenuActivity activity;
    private final int kind;

    public MenuClickListener(MenuActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // Goes through back handling, unlike kind 1, so any back behaviour of the activity
                // applies.
                activity.onBackPressed();
                break;
            case 1:
                activity.finish();
                break;
            case 2:
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.store_url));
                // The chooser offers every app that accepts plain text, with menu_share as its
                // title.
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.menu_share)));
                break;
            case 3:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
                break;
            case 4:
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email))));
                break;
            case 5:
                activity.startActivity(new Intent(activity, FaqActivty.class));
                break;
            case 6:
                // Started without a request code, unlike the main screen's request 3000, so the
                // country chosen there is not delivered back to the menu.
                activity.startActivity(new Intent(activity, ServerActivity.class));
                break;
        }
    }
}
