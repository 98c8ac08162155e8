/*
 * Builds a menu screen from the activity_menu layout. The toolbar image and six menu rows each get
 * a MenuClickListener bound to this activity with its own integer code. An ad container is shown
 * or hidden depending on whether a_2.s(this) returns "1". Every view lookup is null-checked, so a
 * layout missing one of these ids leaves that item without a listener. onCreate sets the starting
 * ad visibility, and onResume repeats only the hiding half of that check.
 */
package com.taltafen.vpnmasterapp.activities;

import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import com.taltafen.vpnmasterapp.R;

import listeners.CancelListener;
import listeners.MenuClickListener;

public final class MenuActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    public RelativeLayout connectLayout;
    public RelativeLayout shareLayout;
    public RelativeLayout privacyLayout;
    public RelativeLayout serverLayout;
    public RelativeLayout feedbackLayout;
    public RelativeLayout aboutLayout;
    public ImageView leftImage;
    public TextView toolbarTitle;
    public LinearLayout adLayout;

    /**
     * Shows a modal error with the given message under the errorbox_title string. Its single OK
     * button uses a CancelListener built with code 1, and the dialog is built and shown in one
     * call.
     */
    public final void showErrorDialog(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String title = getString(R.string.errorbox_title);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        CancelListener cancelListener = new CancelListener(1);
        dialogBuilder.setPositiveButton(R.string.ok, cancelListener);
        dialogBuilder.create().show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_menu);
        this.toolbarTitle = findViewById(R.id.toolbar_title);
        this.leftImage = findViewById(R.id.left_img);
        if (this.toolbarTitle != null) {
            this.toolbarTitle.setText(getString(R.string.menu));
        }
        if (this.leftImage != null) {
            // The integer passed to each MenuClickListener is the only thing that differs between
            // the seven listeners, so it must stay distinct per view: 0 for the toolbar image, 1
            // connect, 2 share, 3 privacy, 4 feedback, 5 about, 6 server.
            this.leftImage.setOnClickListener(new MenuClickListener(this, 0));
        }
        this.connectLayout = findViewById(R.id.connecttt);
        this.shareLayout = findViewById(R.id.share1);
        this.privacyLayout = findViewById(R.id.privacyy);
        this.serverLayout = findViewById(R.id.server);
        this.feedbackLayout = findViewById(R.id.feed);
        this.aboutLayout = findViewById(R.id.about);
        this.adLayout = findViewById(R.id.ad_layout);
        if (this.connectLayout != null) {
            this.connectLayout.setOnClickListener(new MenuClickListener(this, 1));
        }
        // The ad container is hidden while the stored flag is "1"
        if (a_2.s(this).equals("1")) {
            if (this.adLayout != null) {
                // Hidden as GONE, so the container takes no space.
                this.adLayout.setVisibility(View.GONE);
            }
        } else {
            // Any value other than "1" makes the container visible.
            if (this.adLayout != null) {
                this.adLayout.setVisibility(View.VISIBLE);
            }
        }
        a_2.s(this).equals("0");
        if (this.shareLayout != null) {
            this.shareLayout.setOnClickListener(new MenuClickListener(this, 2));
        }
        if (this.privacyLayout != null) {
            this.privacyLayout.setOnClickListener(new MenuClickListener(this, 3));
        }
        if (this.feedbackLayout != null) {
            this.feedbackLayout.setOnClickListener(new MenuClickListener(this, 4));
        }
        if (this.aboutLayout != null) {
            this.aboutLayout.setOnClickListener(new MenuClickListener(this, 5));
        }
        if (this.serverLayout != null) {
            this.serverLayout.setOnClickListener(new MenuClickListener(this, 6));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The value is read again on every resume, so a change made while another screen was on
        // top takes effect here. Only "1" is acted on, so a container that is already GONE stays
        // GONE.
        String s = a_2.s(this);
        if (s.equals("1")) {
            Log.e("onResume: ", "hdeee");
            if (this.adLayout != null) {
                this.adLayout.setVisibility(View.GONE);
            }
        }
    }
}
