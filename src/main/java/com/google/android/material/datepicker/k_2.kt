package com.google.android.material.datepicker

import android.app.Activity
import android.view.View

/** Kind 2 (the one used): the paywall's close image goes back, as the back key does. */
class k_2(kind: Int, private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.onBackPressed()
    }
}
