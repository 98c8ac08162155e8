/*
 * Robolectric tests of separate parts of the VPN layer: a WorkManager job that ends the free time
 * and stops the VPN, byte and speed formatting for notifications, a trust service that combines
 * two X509TrustManagers, a certificate validity check, and version comparison. The
 * runDisconnectWorker helper enqueues the worker and polls its state until it finishes. The trust
 * helper builds trust managers that either accept or throw a given exception, so the combined
 * service's fallback order can be seen.
 */
package unified.vpn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.example.bluevpnnew.core.update.AppUpdateData;
import com.example.bluevpnnew.core.vpn.VpnDisconnectWorker;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CorePartsTest {
    /**
     * The fake trust managers never inspect this empty chain, and they return it as their accepted
     * issuers.
     */
    private static final X509Certificate[] CHAIN = {};

    private WorkInfo.State runDisconnectWorker(WorkManager workManager) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VpnDisconnectWorker.class).build();
        // Waiting on getResult makes sure the request is stored before its WorkInfo is looked up.
        workManager.enqueue(request).getResult().get();
        WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
        // Polling stops when the state is finished or after 500 rounds of at least 10 ms, about
        // five seconds. An unfinished state is then returned and fails the caller's assertion.
        for (int i = 0; i < 500 && !info.getState().isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle(); // WorkManager starts the worker on the main thread
            Thread.sleep(10);
            info = workManager.getWorkInfoById(request.getId()).get();
        }
        return info.getState();
    }

    @Test
    public void disconnectWorkerEndsTheFreeTimeAndTheVpn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getInstance needs WorkManager to be initialized first; here that uses a default
        // Configuration.
        WorkManager.initialize(context, new Configuration.Builder().build());
        WorkManager workManager = WorkManager.getInstance(context);
        SharedPreferences prefs = context.getSharedPreferences("blue_vpn_prefs", Context.MODE_PRIVATE);
        UnifiedSdk sdk = UnifiedSdk.getInstance();
        // Both callbacks ignore their results, so the test checks only the worker's effect on the
        // stored time and the VPN state.
        sdk.getBackend().login(AuthMethod.anonymous(), new Callback<User>() {
            @Override
            public void success(User user) {
            }

            @Override
            public void failure(VpnException e) {
            }
        });
        sdk.getVpn().start(new SessionConfig.Builder().build(), CompletableCallback.EMPTY);
        // The worker is expected to reset this 300-second balance to 0.
        prefs.edit().putLong("key_remaining_free_seconds", 300).commit();

        assertEquals(WorkInfo.State.SUCCEEDED, runDisconnectWorker(workManager));
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, prefs.getLong("key_remaining_free_seconds", -1));
        assertEquals(VpnState.IDLE, UnifiedSdk.currentState());
        // With no session left the stop fails; the work still succeeds.
        prefs.edit().putLong("key_remaining_free_seconds", 300).commit();
        assertEquals(WorkInfo.State.SUCCEEDED, runDisconnectWorker(workManager));
        assertEquals(0, prefs.getLong("key_remaining_free_seconds", -1));
    }

    @Test
    public void byteCountsAndSpeeds() {
        // Counts below 1024 stay in plain bytes. Above that, units step by 1024 with one decimal:
        // 1536 / 1024 gives 1.5 KB, and 2 << 30 gives 2.0 GB.
        assertEquals("1023 B", NotificationConverter.humanReadableByteCount(1023));
        assertEquals("1.5 KB", NotificationConverter.humanReadableByteCount(1536));
        assertEquals("2.0 GB", NotificationConverter.humanReadableByteCount(2L << 30));
        // Speeds are given in bytes per second and shown in bits, and the unit follows the byte
        // rate. At 999 B/s the output is 7992 Bits/s. At 1000 B/s it is 8000 bits, shown as 8.0
        // kBits/s. 150000 B/s becomes 1.2 MBits/s.
        assertEquals("7992 Bits/s", NotificationConverter.humanReadableSpeed(999));
        assertEquals("8.0 kBits/s", NotificationConverter.humanReadableSpeed(1000));
        assertEquals("1.2 MBits/s", NotificationConverter.humanReadableSpeed(150_000));
    }

    private static X509TrustManager trust(CertificateException rejection) {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The client check reuses the server check, so one rejection covers both
                // directions.
                checkServerTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // With a null rejection this trust manager accepts every chain.
                if (rejection != null) {
                    throw rejection;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return CHAIN;
            }
        };
    }

    @Test
    public void trustFallsBackToTheLocalStoreAndRethrowsTheDefaultsError() throws Exception {
        CertificateException byDefault = new CertificateException("default");
        CertificateException byLocal = new CertificateException("local");
        // Only the default manager accepting, or the default rejecting with the local one
        // accepting, both pass. When both reject, the thrown exception must be the default's own
        // object, not the local one. With a null local manager, getAcceptedIssuers still returns,
        // here an empty array.
        new UnifiedTrustService(trust(null), trust(byLocal)).checkServerTrusted(CHAIN, "EC");
        new UnifiedTrustService(trust(byDefault), trust(null)).checkServerTrusted(CHAIN, "EC");
        assertSame(byDefault, assertThrows(CertificateException.class,
                () -> new UnifiedTrustService(trust(byDefault), trust(byLocal)).checkServerTrusted(CHAIN, "EC")));
        assertEquals(0, new UnifiedTrustService(trust(null), null).getAcceptedIssuers().length);
    }

    @Test
    public void dateTrustRejectsCertificatesOutsideTheirValidity() throws Exception {
        // valid 2000-2999, expired in 2001, valid from 2998 on
        X509Certificate[] certs = CertificateFactory.getInstance("X.509")
                .generateCertificates(getClass().getResourceAsStream("dates.pem")).toArray(new X509Certificate[0]);
        UnifiedTrustService service = new UnifiedTrustService(trust(null), trust(null));
        // The first certificate alone passes. Adding the second makes the chain fail, and the
        // third alone fails, so a single certificate outside its validity rejects the whole chain.
        service.checkDateTrust(new X509Certificate[] {certs[0]});
        assertThrows(CertificateException.class, () -> service.checkDateTrust(new X509Certificate[] {certs[0], certs[1]}));
        assertThrows(CertificateException.class, () -> service.checkDateTrust(new X509Certificate[] {certs[2]}));
    }

    @Test
    public void versionsCompareByNumericParts() {
        // Parts compare as numbers, with missing parts counting as zero: 1.0 equals 1.0.0, and
        // 1.10 is above 1.9. 1.x.3 compares equal to 1.3, so the x part does not count.
        assertEquals(0, AppUpdateData.Companion.compareVersions("1.0", "1.0.0"));
        assertEquals(-1, AppUpdateData.Companion.compareVersions("1.0", "1.0.1"));
        assertEquals(1, AppUpdateData.Companion.compareVersions("1.10", "1.9"));
        assertEquals(0, AppUpdateData.Companion.compareVersions("1.x.3", "1.3"));
    }
}
