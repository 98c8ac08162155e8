package listeners;

import android.app.Activity;
import android.content.DialogInterface;

/** Kind 1: OK in the exit dialog closes the screen. */
public final class DialogCallback implements DialogInterface.OnClickListener {
    private final Activity activity;

    public DialogCallback(Activity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finishes the screen whichever button the listener is on.
        activity.finish();
    }
}
