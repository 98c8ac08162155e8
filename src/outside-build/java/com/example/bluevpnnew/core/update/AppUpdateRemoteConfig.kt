/*
 * Loads app version data from Firebase Remote Config and keeps it in a volatile cache. getAppData
 * returns the cached value, or built-in defaults while no fetch has finished. fetch answers from
 * the cache when it can; otherwise it runs fetchAndActivate, parses the JSON string and caches the
 * outcome. A failed fetch or parse caches the defaults, so later fetch calls return those without
 * contacting Remote Config again.
 */
package com.example.bluevpnnew.core.update

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

/**
 * Reads and caches the "android_app_data_new" JSON from Firebase Remote Config.
 *
 * Expected JSON structure:
 * {
 *   "app_info": {
 *     "min_app_version": "...",
 *     "app_version": "...",
 *     "appLink": "..."
 *   }
 * }
 */
object AppUpdateRemoteConfig {

    private const val KEY = "android_app_data_new"
    private const val TAG = "AppUpdateRemoteConfig"

    /**
     * Volatile so that a value written on the completion listener's thread is seen by getAppData
     * on other threads.
     */
    @Volatile
    private var cached: AppUpdateData? = null

    private val default_ = AppUpdateData()

    fun getAppData(): AppUpdateData = cached ?: default_

    /**
     * Fetches from Remote Config (or returns cached data) and passes the result to [onResult].
     */
    fun fetch(onResult: (AppUpdateData) -> Unit) {
        cached?.let {
            onResult(it)
            return
        }
        val rc = FirebaseRemoteConfig.getInstance()
        // Defaulting the key to "{}" means an unset key parses to the defaults instead of failing.
        rc.setDefaultsAsync(mapOf(KEY to "{}"))
        rc.fetchAndActivate().addOnCompleteListener { task ->
            cached = if (task.isSuccessful) {
                runCatching { parse(rc.getString(KEY)) }
                    .onFailure { Log.e(TAG, "Failed to parse $KEY", it) }
                    .getOrDefault(default_)
            } else {
                Log.e(TAG, "Remote config fetch failed: ${task.exception?.message}")
                default_
            }
            onResult(cached!!)
        }
    }

    private fun parse(json: String): AppUpdateData {
        // A missing app_info object yields the defaults; text that is not JSON throws here, and
        // runCatching in fetch turns that into the defaults.
        val info = JSONObject(json).optJSONObject("app_info") ?: return default_
        return AppUpdateData(
            minAppVersion = info.optString("min_app_version", default_.minAppVersion),
            latestAppVersion = info.optString("app_version", default_.latestAppVersion),
            appLink = info.optString("appLink", "")
        )
    }
}
