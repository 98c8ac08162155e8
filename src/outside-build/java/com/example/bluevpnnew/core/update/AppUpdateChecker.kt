/*
 * Decides whether the installed app needs an update. It reads the installed version name and
 * fetches remote thresholds, returning FORCE below the minimum and OPTIONAL below the latest, and
 * otherwise asks Play for an available update. Callback APIs are bridged into suspension, and null
 * means either no update or a failed check.
 */
package com.example.bluevpnnew.core.update

import android.content.Context
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun checkForAppUpdate(context: Context): UpdateType? {
    val currentVersion = getCurrentVersionName(context) ?: return null

    return try {
        // The isActive guard keeps a late callback from resuming a continuation that has already
        // been cancelled.
        val configData = suspendCancellableCoroutine { continuation ->
            AppUpdateRemoteConfig.fetch { data ->
                if (continuation.isActive) continuation.resume(data)
            }
        }

        when {
            // Minimum is checked first, so a version below both thresholds is FORCE; e.g. current
            // "1.2" against minimum "1.3" compares 2 < 3 and gives −1.
            AppUpdateData.compareVersions(currentVersion, configData.minAppVersion) < 0 -> UpdateType.FORCE
            AppUpdateData.compareVersions(currentVersion, configData.latestAppVersion) < 0 -> UpdateType.OPTIONAL
            else -> checkPlayStoreForUpdate(context)
        }
    } catch (e: Exception) {
        Log.e("AppUpdateChecker", "Update check failed: ${e.message}")
        null
    }
}

private suspend fun checkPlayStoreForUpdate(context: Context): UpdateType? {
    return try {
        val appUpdateManager = AppUpdateManagerFactory.create(context)
        val info = suspendCancellableCoroutine { continuation ->
            appUpdateManager.appUpdateInfo
                .addOnSuccessListener { if (continuation.isActive) continuation.resume(it) }
                .addOnFailureListener { if (continuation.isActive) continuation.resumeWithException(it) }
        }
        // Only UPDATE_AVAILABLE maps to OPTIONAL; the Play path never yields FORCE.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) UpdateType.OPTIONAL else null
    } catch (e: Exception) {
        Log.d("AppUpdateChecker", "Play update check skipped: ${e.message}")
        null
    }
}

private fun getCurrentVersionName(context: Context): String? = try {
    // A null versionName makes checkForAppUpdate return null before any remote call.
    context.packageManager.getPackageInfo(context.packageName, 0).versionName
} catch (e: Exception) { null }
