/*
 * Checks X.509 chains against the platform's default trust store first. Only when that check
 * rejects a chain does it try a second trust manager, built from a key store the caller supplies.
 * Server and client checks both work this way, and when both managers fail the caller gets the
 * default manager's exception. getAcceptedIssuers returns the issuers of both managers combined,
 * and a separate helper checks only the validity dates of a chain.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class UnifiedTrustService implements X509TrustManager {

    @Nullable
    private final X509TrustManager localTrustManager;
    @NonNull
    private final X509TrustManager defaultTrustManager;

    public UnifiedTrustService(KeyStore localStore) throws Exception {
        // Passing null to TrustManagerFactory.init makes the factory use the platform's default
        // trust store, so this manager trusts the system CAs.
        this.defaultTrustManager = createTrustManager(null);
        this.localTrustManager = createTrustManager(localStore);
    }

    UnifiedTrustService(
            @NonNull X509TrustManager defaultTrustManager,
            @Nullable X509TrustManager localTrustManager
    ) throws Exception {
        this.defaultTrustManager = defaultTrustManager;
        this.localTrustManager = localTrustManager;
    }

    public X509TrustManager getDefaultTrustManager() {
        return defaultTrustManager;
    }

    private X509TrustManager createTrustManager(KeyStore store) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(store);
        // Only the first trust manager the factory returns is used, cast to X509TrustManager.
        return (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // If the local manager also rejects the chain, or is null so the call throws, the
            // default manager's original exception is rethrown, so callers see why the standard
            // check failed.
            try {
                localTrustManager.checkServerTrusted(chain, authType);
            } catch (Throwable ignored) {
                throw e;
            }
        }
    }

    /**
     * Throws on the first certificate whose validity window excludes the current time, either not
     * yet valid or already expired; an empty chain passes.
     */
    void checkDateTrust(X509Certificate[] chain) throws CertificateException {
        Date now = new Date();
        for (X509Certificate cert : chain) {
            if (now.before(cert.getNotBefore())) {
                throw new CertificateException();
            }
            if (now.after(cert.getNotAfter())) {
                throw new CertificateException();
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            try {
                localTrustManager.checkClientTrusted(chain, authType);
            } catch (Throwable ignored) {
                throw e;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] defaultIssuers = defaultTrustManager.getAcceptedIssuers();
        X509Certificate[] localIssuers = localTrustManager == null ? new X509Certificate[0] : localTrustManager.getAcceptedIssuers();
        // Default issuers come first, then local ones; for example 3 default and 2 local issuers
        // give a 5-element array with the local ones at indices 3 and 4.
        X509Certificate[] result = Arrays.copyOf(defaultIssuers, defaultIssuers.length + localIssuers.length);
        System.arraycopy(localIssuers, 0, result, defaultIssuers.length, localIssuers.length);
        return result;
    }
}
