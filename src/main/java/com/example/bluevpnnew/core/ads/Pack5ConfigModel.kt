/*
 * Holds an ad configuration parsed by Gson, with one field for each JSON key named in its
 * @SerializedName annotation: a network type string, on/off flags kept as Int, and unit IDs for
 * each ad format, grouped by network.
 */
package com.example.bluevpnnew.core.ads

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson can use. Keys
 * missing from the JSON keep these defaults, but keys sent as null become null, so readers must
 * handle null.
 */
data class Pack5ConfigModel(
    @SerializedName ("Id") val id             : Int?    = 0,
    @SerializedName ("adtype") val adtype     : String? = "admob",
    @SerializedName ("all_ad_enable") val allAdEnable : Int? = 1,

    @SerializedName ("enable_banner"       ) val enableBanner       : Int? = 1,
    @SerializedName ("enable_native"       ) val enableNative       : Int? = 1,
    @SerializedName ("enable_interstitial" ) val enableInterstitial : Int? = 1,
    @SerializedName ("enable_openad"       ) val enableOpenad       : Int? = 1,


    // ---------------- ADMOB ----------------
    @SerializedName("admob_banner_id") val admobBannerId: String? = "ca-app-pub-3940256099942544/6300978111",
    @SerializedName("admob_native_id") val admobNativeId: String? = "ca-app-pub-3940256099942544/2247696110",
    @SerializedName("admob_interstitial_id") val admobInterstitialId: String? = "ca-app-pub-3940256099942544/1033173712",
    @SerializedName("admob_openad_id") val admobOpenadId: String? = "ca-app-pub-3940256099942544/3419835294",

    // ---------------- ADX ----------------
    @SerializedName("adx_banner_id") val adxBannerId: String? = "",

    // ---------------- OTHERS ----------------
    @SerializedName("fb_banner_id") val fbBannerId: String? = ""

)
