/*
 * Runs the Google Play in-app update flow when this composable first enters composition, and falls
 * back to an UpdateDialog when Play cannot run it or a forced update is cancelled. A single
 * PlayFlowState value, written by the update-info callbacks and by the activity-result launcher,
 * decides what the when block at the end renders. Forced updates request IMMEDIATE and other
 * updates request FLEXIBLE. A listener applies a finished download, and for forced updates a
 * resume observer restarts an interrupted immediate flow.
 */
package com.example.bluevpnnew.ui.components

import android.app.Activity
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.example.bluevpnnew.core.update.UpdateType
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

@Composable
fun AppUpdateGate(
    isForceUpdate: Boolean,
    appLink: String,
    onUpdateDismissed: () -> Unit
) {
    val context   = LocalContext.current
    // A null activity is handled in the launch effect, which then goes straight to UNAVAILABLE and
    // so to the fallback dialog.
    val activity  = context.findActivity()
    // Remembered so that the listener is registered and unregistered on the same manager instance
    // across recompositions.
    val appUpdate = remember { AppUpdateManagerFactory.create(context) }
    // IDLE and STARTED match no branch of the final when, so nothing extra is drawn while the
    // check runs or Play's own screen is up.
    var state by remember { mutableStateOf(PlayFlowState.IDLE) }

    // RESULT_OK maps to COMPLETED, and every other result code maps to CANCELLED, including the
    // user backing out.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        state = if (result.resultCode == Activity.RESULT_OK) PlayFlowState.COMPLETED
        else PlayFlowState.CANCELLED
    }

    DisposableEffect(Unit) {
        val listener = InstallStateUpdatedListener { installState ->
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                // Wrapped in runCatching, so an exception from completeUpdate is dropped instead
                // of escaping the listener.
                runCatching { appUpdate.completeUpdate() }
            }
        }
        appUpdate.registerListener(listener)
        onDispose { appUpdate.unregisterListener(listener) }
    }

    // Keyed on Unit, so the check runs once per entry into composition; a later change to
    // isForceUpdate does not re-run it.
    LaunchedEffect(Unit) {
        if (activity == null) {
            state = PlayFlowState.UNAVAILABLE
            return@LaunchedEffect
        }

        appUpdate.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
                    state = PlayFlowState.UNAVAILABLE
                    return@addOnSuccessListener
                }

                // For example, isForceUpdate = true requests IMMEDIATE, and if Play disallows that
                // type the state becomes UNAVAILABLE.
                val type = if (isForceUpdate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE

                if (!info.isUpdateTypeAllowed(type)) {
                    state = PlayFlowState.UNAVAILABLE
                    return@addOnSuccessListener
                }

                // A throw here becomes UNAVAILABLE, so the user still sees the custom dialog.
                runCatching {
                    appUpdate.startUpdateFlowForResult(
                        info, launcher,
                        AppUpdateOptions.newBuilder(type).build()
                    )
                }.onSuccess {
                    state = PlayFlowState.STARTED
                }.onFailure { t ->
                    Log.e("AppUpdateGate", "Failed to start update flow", t)
                    state = PlayFlowState.UNAVAILABLE
                }
            }
            .addOnFailureListener { state = PlayFlowState.UNAVAILABLE }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, isForceUpdate) {
        // Non-forced updates install no observer and return an empty disposal.
        if (!isForceUpdate) return@DisposableEffect onDispose { }

        // Resume an interrupted immediate update when the screen comes back
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The flow is relaunched only when Play reports a developer-triggered update still
                // in progress; otherwise the state is left unchanged.
                appUpdate.appUpdateInfo.addOnSuccessListener { info ->
                    if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        runCatching {
                            appUpdate.startUpdateFlowForResult(
                                info, launcher,
                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                            )
                        }
                    }
                }
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    when {
        // Update flow accepted by the user – continue
        state == PlayFlowState.COMPLETED -> {
            // Keyed on Unit, so the callback fires once while this branch stays composed.
            LaunchedEffect(Unit) { onUpdateDismissed() }
        }

        // User cancelled a flexible update – let them continue
        state == PlayFlowState.CANCELLED && !isForceUpdate -> {
            LaunchedEffect(Unit) { onUpdateDismissed() }
        }

        // Show our custom dialog when Play can't run the update or a forced update was cancelled
        state == PlayFlowState.UNAVAILABLE ||
                (state == PlayFlowState.CANCELLED && isForceUpdate) -> {

            // For forced updates onDismiss does nothing, so the dialog stays as long as the state
            // keeps this branch selected.
            UpdateDialog(
                updateType = if (isForceUpdate) UpdateType.FORCE else UpdateType.OPTIONAL,
                message = if (isForceUpdate)
                    "A critical update is required. Please update to continue using the app."
                else
                    "A new version is available. Please update to get the latest features.",
                appLink = appLink,
                onDismiss = {
                    if (!isForceUpdate) onUpdateDismissed()
                }
            )
        }
    }
}
