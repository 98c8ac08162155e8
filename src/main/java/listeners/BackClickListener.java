package listeners;

import android.view.View;

import base.BaseActivity;

/**
 * Back image listener: kind 1 (FAQ) closes the screen, kind 2 (server list) goes back.
 */
public final class BackClickListener implements View.OnClickListener {
    private final int kind;
    private final BaseActivity activity;

    public BackClickListener(int kind, BaseActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any other kind does nothing.
        switch (kind) {
            case 1:
                activity.finish();
                break;
            case 2:
                // navigateUp calls onBackPressed, so kind 2 follows the back behaviour rather than
                // only finishing.
                activity.navigateUp();
                break;
        }
    }
}
