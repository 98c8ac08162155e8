package com.taltafen.vpnmasterapp.activities;

import ui.DialogBuilder;

import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;
import base.DialogParams;

import com.taltafen.vpnmasterapp.R;

import listeners.CancelListener;
import listeners.MenuClickListener;

/**
 * Menu screen. Each row and the back image get their own MenuClickListener, and the ad container's
 * visibility follows the stored flag read through a_2.s.
 */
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
     * Shows a dialog with the error title, the given message and a single OK button. Nothing is
     * returned and the caller does not wait.
     */
    public final void showErrorDialog(String message) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        String title = getString(R.string.errorbox_title);
        DialogParams params = (DialogParams) dialogBuilder.params;
        params.title = title;
        params.message = message;
        CancelListener cancelListener = new CancelListener(1);
        params.positiveText = params.context.getText(R.string.ok);
        params.positiveListener = cancelListener;
        dialogBuilder.create().show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_menu);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.leftImage = (ImageView) findViewById(R.id.left_img);
        TextView textView = this.toolbarTitle;
        if (textView != null) {
            textView.setText(getString(R.string.menu));
        }
        ImageView imageView = this.leftImage;
        if (imageView != null) {
            // Every clickable view gets a different second argument: 0 for the back image, then 1
            // to 6 for the rows. Each lookup is null-checked, so a layout without that view just
            // skips it.
            imageView.setOnClickListener(new MenuClickListener(this, 0));
        }
        this.connectLayout = (RelativeLayout) findViewById(R.id.connecttt);
        this.shareLayout = (RelativeLayout) findViewById(R.id.share1);
        this.privacyLayout = (RelativeLayout) findViewById(R.id.privacyy);
        this.serverLayout = (RelativeLayout) findViewById(R.id.server);
        this.feedbackLayout = (RelativeLayout) findViewById(R.id.feed);
        this.aboutLayout = (RelativeLayout) findViewById(R.id.about);
        this.adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        RelativeLayout relativeLayout = this.connectLayout;
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(new MenuClickListener(this, 1));
        }
        // The ad container is hidden while the stored flag is "1"
        if (a_2.s(this).equals("1")) {
            LinearLayout linearLayout = this.adLayout;
            if (linearLayout != null) {
                // GONE, so the container takes no space.
                linearLayout.setVisibility(View.GONE);
            }
        } else {
            // Any stored value other than "1", including "0", shows the container.
            LinearLayout linearLayout2 = this.adLayout;
            if (linearLayout2 != null) {
                linearLayout2.setVisibility(View.VISIBLE);
            }
        }
        a_2.s(this).equals("0");
        RelativeLayout relativeLayout2 = this.shareLayout;
        if (relativeLayout2 != null) {
            relativeLayout2.setOnClickListener(new MenuClickListener(this, 2));
        }
        RelativeLayout relativeLayout3 = this.privacyLayout;
        if (relativeLayout3 != null) {
            relativeLayout3.setOnClickListener(new MenuClickListener(this, 3));
        }
        RelativeLayout relativeLayout4 = this.feedbackLayout;
        if (relativeLayout4 != null) {
            relativeLayout4.setOnClickListener(new MenuClickListener(this, 4));
        }
        RelativeLayout relativeLayout5 = this.aboutLayout;
        if (relativeLayout5 != null) {
            relativeLayout5.setOnClickListener(new MenuClickListener(this, 5));
        }
        RelativeLayout relativeLayout6 = this.serverLayout;
        if (relativeLayout6 != null) {
            relativeLayout6.setOnClickListener(new MenuClickListener(this, 6));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        String s = a_2.s(this);
        // This only hides the container. If the flag becomes "1" while the screen is away, the ads
        // are hidden on return. If it changes from "1" to something else, they are not shown again
        // until onCreate runs.
        if (s.equals("1")) {
            Log.e("onResume: ", "hdeee");
            LinearLayout linearLayout = this.adLayout;
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }
}
