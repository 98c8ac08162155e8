/*
 * Shows a vertical list of VPN server regions. onCreate wires the toolbar, puts a ServerAdapter
 * into the RecyclerView, shows the progress bar and hides the list, then asks the UnifiedSdk
 * backend for countries through an ActivityCallback bound to this activity. The toolbar image gets
 * a BackClickListener, and navigateUp goes through onBackPressed.
 */
package com.taltafen.vpnmasterapp.activities;

import callbacks.LoadListener;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltafen.vpnmasterapp.R;

import base.ActivityCallback;
import base.BaseActivity;

import adapters.ServerAdapter;

import listeners.BackClickListener;

import unified.vpn.sdk.UnifiedSdk;

public class ServerActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    public RecyclerView regionsRecycler;
    public ProgressBar progressView;
    public ServerAdapter serverAdapter;
    public LoadListener loadListener;
    public ImageView leftImage;
    public TextView toolbarTitle;
    public ActivityCallback activityCallback;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_server);
        this.regionsRecycler = findViewById(R.id.recycler_regions);
        this.progressView = findViewById(R.id.progress_view);
        this.toolbarTitle = findViewById(R.id.toolbar_title);
        this.leftImage = findViewById(R.id.left_img);
        // Unlike the menu screen, these views are used without null checks, so activity_server
        // must contain toolbar_title and left_img or onCreate throws a NullPointerException.
        this.toolbarTitle.setText(R.string.activity_regions);
        this.leftImage.setOnClickListener(new BackClickListener(2, this));
        this.activityCallback = new ActivityCallback(this);
        this.loadListener = new LoadListener(13, this);
        // Fixed size tells RecyclerView that adapter changes never change its own size, so it can
        // skip relayout requests on item updates.
        this.regionsRecycler.setHasFixedSize(true);
        this.regionsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets its own LoadListener with the same code 13, a separate instance from
        // the one stored in loadListener.
        this.serverAdapter = new ServerAdapter(new LoadListener(13, this), this);
        this.regionsRecycler.setAdapter(this.serverAdapter);
        // The progress bar shows and the list is INVISIBLE, which still reserves its space while the
        // countries request is pending.
        this.progressView.setVisibility(View.VISIBLE);
        this.regionsRecycler.setVisibility(View.INVISIBLE);
        // Request the available countries from the VPN SDK
        ActivityCallback countriesCallback = new ActivityCallback(this);
        // The countries call takes a callback instead of returning a list, and it receives a new
        // ActivityCallback rather than the one kept in activityCallback.
        UnifiedSdk.getInstance().getBackend().countries(countriesCallback);
    }

    @Override
    public final boolean navigateUp() {
        onBackPressed();
        return true;
    }
}
