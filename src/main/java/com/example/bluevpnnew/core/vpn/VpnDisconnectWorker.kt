/*
 * Runs as a WorkManager job that first stores zero remaining free seconds in the "blue_vpn_prefs"
 * preferences and then asks the Unified SDK to stop the VPN, turning its callback into a suspend
 * result. Every path resumes with Result.success(), whether the stop completes, reports an error
 * or an exception is thrown before it, so WorkManager does not retry the job.
 */
package com.example.bluevpnnew.core.vpn

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import unified.vpn.sdk.CompletableCallback
import unified.vpn.sdk.UnifiedSdk
import unified.vpn.sdk.VpnException

/**
 * Clears the remaining free time and stops the VPN tunnel in the background.
 */
class VpnDisconnectWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * The coroutine stays suspended until a callback or the catch block resumes it, and each
     * resume checks isActive so a cancelled worker is not resumed.
     */
    override suspend fun doWork(): Result = suspendCancellableCoroutine { cont ->
        try {
            // Zero remaining free seconds so the countdown can't restart on relaunch.
            applicationContext
                .getSharedPreferences("blue_vpn_prefs", Context.MODE_PRIVATE)
                .edit()
                .putLong("key_remaining_free_seconds", 0L)
                .apply()

            val vpn = UnifiedSdk.getInstance().vpn
            vpn.stop("m_ui", object : CompletableCallback {
                override fun complete() {
                    if (cont.isActive) cont.resume(Result.success())
                }

                override fun error(e: VpnException) {
                    // Still report success.
                    if (cont.isActive) cont.resume(Result.success())
                }
            })
        } catch (_: Exception) {
            if (cont.isActive) cont.resume(Result.success())
        }
    }
}
