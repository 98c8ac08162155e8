package com.taltafen.vpnmasterapp.activities;

import callbacks.LoadListener;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltafen.vpnmasterapp.R;
import com.google.android.material.datepicker.m_2;

import base.ActivityCallback;
import base.BaseActivity;

import adapters.ServerAdapter;

import unified.vpn.sdk.K2_2;
import unified.vpn.sdk.R4_2;
import unified.vpn.sdk.X_2;
import unified.vpn.sdk.e1_2;
import unified.vpn.sdk.e8;
import unified.vpn.sdk.g8;
import unified.vpn.sdk.q2_2;

/**
 * Region list screen. A progress bar shows while the SDK is asked for the available countries.
 */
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
        this.regionsRecycler = (RecyclerView) findViewById(R.id.recycler_regions);
        this.progressView = (ProgressBar) findViewById(R.id.progress_view);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.leftImage = (ImageView) findViewById(R.id.left_img);
        // Unlike the menu screen, these views are not null-checked, so the layout must contain
        // them.
        this.toolbarTitle.setText(R.string.activity_regions);
        this.leftImage.setOnClickListener(new m_2(2, this));
        this.activityCallback = new ActivityCallback(this);
        this.loadListener = new LoadListener(13, this);
        this.regionsRecycler.setHasFixedSize(true);
        this.regionsRecycler.setLayoutManager(new LinearLayoutManager(1));
        this.serverAdapter = new ServerAdapter(new LoadListener(13, this), this);
        this.regionsRecycler.setAdapter(this.serverAdapter);
        // The progress bar is VISIBLE (0) and the list is INVISIBLE (4). INVISIBLE still reserves
        // its space while the countries request is pending.
        this.progressView.setVisibility(0);
        this.regionsRecycler.setVisibility(4);
        // Request the available countries from the VPN SDK
        g8 vpnSdk = (g8) e8.b();
        ActivityCallback countriesCallback = new ActivityCallback((Object) this);
        X_2 backend = (X_2) vpnSdk.c.v;
        Object[] logArgs = {backend.a.b(), e1_2.HYDRA_TCP};
        X_2.n.a(null, "Called countries for carrier: %s connection: %s", logArgs);
        q2_2 countriesRequest = new q2_2("countries", Bundle.EMPTY);
        backend.e().e(new R4_2(backend, countriesRequest, countriesCallback)).c(new K2_2(backend, 5, countriesRequest));
    }

    @Override
    public final boolean navigateUp() {
        onBackPressed();
        return true;
    }
}
