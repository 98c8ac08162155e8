/*
 * Presents a paywall. On create it binds the plan rows and buttons and asks the purchases SDK for
 * offerings through a handler that holds this activity. The three plan rows and the restore button
 * share one listener type, told apart by an index, while the purchase button has its own.
 * selectedPlan and currentOffering are public mutable fields for the chosen plan and a loaded
 * offering. Back navigation also opens the main screen when the paywall came from the splash.
 */
package com.taltafen.vpnmasterapp.activities

import handlers.ResultHandlers

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.taltafen.vpnmasterapp.R
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Purchases

import base.BaseActivity

import listeners.CloseClickListener
import listeners.DialogButtonListener
import listeners.PaywallClickListener
import listeners.PurchaseButtonListener

class InAppPurchaseActivitynew : BaseActivity() {

    var titleText: TextView? = null
    var priceText: TextView? = null
    var periodText: TextView? = null

    var monthlyPlanLayout: RelativeLayout? = null
    var yearlyPlanLayout: RelativeLayout? = null
    var lifetimePlanLayout: RelativeLayout? = null

    var purchaseButton: TextView? = null
    var restoreButton: TextView? = null
    var closeButton: ImageView? = null

    var currentOffering: Offering?=null

    /**
     * Starts as "2", the same index the monthly row's listener receives.
     */
    var selectedPlan: String="2"

    companion object{
        const val originCode = 0
    }
    var sourceScreen: String = ""
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_in_app_purchase)
        // toString turns a missing extra into the text "null", so sourceScreen is never null and
        // only an explicit "splash" matches below.
        sourceScreen=intent?.getStringExtra("isFrom").toString()
        Log.e("onCreate: ","$sourceScreen==", )


        titleText=findViewById(R.id.dismissItem)
        priceText=findViewById(R.id.TextNormalButton)
        periodText=findViewById(R.id.MediumTextNormal)

        monthlyPlanLayout=findViewById(R.id.flashIcon)
        yearlyPlanLayout=findViewById(R.id.ExtraBack)
        lifetimePlanLayout=findViewById(R.id.MaterialButtonStyle)

        purchaseButton=findViewById(R.id.RadioButtonTintTab)
        closeButton=findViewById(R.id.languagetxt)
        restoreButton=findViewById(R.id.ToggleButtonCollapsing)

        // Offerings arrive asynchronously after onCreate returns, so the views below are wired
        // without waiting for them.
        Purchases.sharedInstance.getOfferings(ResultHandlers(27, this))

        closeButton!!.setOnClickListener(CloseClickListener( 2, this))
        // Indexes: 0 lifetime, 1 yearly, 2 monthly, 3 restore.
        lifetimePlanLayout?.setOnClickListener(PaywallClickListener(this, 0))

        yearlyPlanLayout?.setOnClickListener(PaywallClickListener(this, 1))

        monthlyPlanLayout?.setOnClickListener(PaywallClickListener(this, 2))

        purchaseButton!!.setOnClickListener(PurchaseButtonListener(this))

        restoreButton?.setOnClickListener(PaywallClickListener(this, 3))
    }

    fun showMessageDialog(text: String) {
        val builder = AlertDialog.Builder(this)
        val dialogTitle = getString(R.string.dialog_title)
        builder.setTitle(dialogTitle)
        builder.setMessage(text)
        //  Set the dialog button and its listener
        val buttonListener = DialogButtonListener(0)
        builder.setPositiveButton(R.string.ok, buttonListener)
        builder.create().show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // From the splash, back also starts the main screen. Any other source gets only the
        // default back handling.
        if(sourceScreen.equals("splash")) {
            startActivity(Intent(applicationContext, MainActivity1::class.java))
            finish()
        }
    }
}
