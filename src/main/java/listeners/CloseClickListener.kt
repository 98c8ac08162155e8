package listeners

import android.app.Activity
import android.view.View

/** Kind 2 (the one used): the paywall's close image goes back, as the back key does. */
class CloseClickListener(kind: Int, private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Acts like the back key, so any back handling of the paywall applies to close too.
        activity.onBackPressed()
    }
}
