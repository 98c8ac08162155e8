package listeners;

import android.content.DialogInterface;

/**
 * Dialog button listener; kind 1, the only one (the error dialog's OK), dismisses the dialog.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public CancelListener(int kind) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses; which button was pressed is not looked at.
        dialog.dismiss();
    }
}
