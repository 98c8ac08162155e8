package listeners

import android.content.DialogInterface

/** Kind 0 (the one used): the message dialog's button closes the dialog. */
class DialogButtonListener(kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only closes; which button was pressed is not looked at.
        dialog.dismiss()
    }
}
