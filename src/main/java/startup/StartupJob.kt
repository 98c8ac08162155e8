package startup

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.taltafen.vpnmasterapp.MainApp
import kotlinx.coroutines.CoroutineScope

/**
 * The app's background start-up work, launched by MainApp on the IO dispatcher: it initialises the
 * ad SDK, so the main thread does not wait for it.
 */
class StartupJob(val kind: Int, private val context: Context?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null context falls back to the application instance; the given scope is not used.
        MobileAds.initialize(context ?: MainApp.instance)
    }
}
