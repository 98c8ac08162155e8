/*
 * Shows the FAQ screen: it loads the layout, sets the toolbar title from a string resource and
 * wires the back icon to a listener that holds this activity.
 */
package com.taltafen.vpnmasterapp.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.taltafen.vpnmasterapp.R

import base.BaseActivity

import listeners.BackClickListener

class FaqActivty : BaseActivity() {

    var titleView: TextView? = null
    var backBtn: ImageView? = null
    companion object {
        const val defaultFlag=0
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_faq)
        titleView=findViewById(R.id.AlphaTexter)
        backBtn=findViewById(R.id.spanCount)
        // The double-bang throws if the layout lacks either view id.
        titleView!!.setText(getString(R.string.toolbar))
        backBtn!!.setOnClickListener(BackClickListener( 1, this))
    }
}
