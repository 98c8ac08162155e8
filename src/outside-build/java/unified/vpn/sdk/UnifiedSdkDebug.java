/*
 * Debug helpers that reach shared singletons through DepsLocator and change persisted SDK state
 * directly. They cover the config source's fallback-URL flag, the URL rotator statistics, a
 * carrier's stored access token, the credentials expiry timestamp, and the username and password
 * inside stored credentials. Each method works on one carrier id where it takes one, and writes to
 * the same shared KeyValueStorage that the rest of the SDK reads.
 */
package unified.vpn.sdk;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.concurrent.TimeUnit;

/**
 * Only for debugging.
 */
@VisibleForTesting
@SuppressWarnings({"CheckResult"})
class UnifiedSdkDebug {

    private static final Logger LOGGER = Logger.create("UnifiedSdkDebug");

    @AnyThread
    void setUseFallbackUrls(boolean value) {
        LOGGER.debug("#DEBUG setUseFallbackUrls: %s", value);
        DepsLocator.instance()
                .provide(UnifiedSdkConfigSource.class)
                .setUseFallbackUrls(value);
    }

    @AnyThread
    void clearUrlRotatorStats() {
        ReportUrlPrefs reportUrlPrefs = DepsLocator.instance().provide(ReportUrlPrefs.class);
        reportUrlPrefs.clear();
    }

    @AnyThread
    void updateAccessToken(@NonNull String carrierId, @Nullable String accessToken) {
        LOGGER.debug("#DEBUG updateAccessToken: %s", carrierId);
        KeyValueStorage storage = DepsLocator.instance().provide(KeyValueStorage.class);
        final AccessTokenRepository repository =
                new AccessTokenRepository(storage, carrierId);
        // accessToken may be null, and it is handed to the repository as is.
        repository.store(accessToken);
    }

    @AnyThread
    void expireCredentials(@NonNull String carrierId) {
        LOGGER.debug("#DEBUG expireCredentials: %s", carrierId);
        // The key is the carrier id prefixed to a fixed suffix. The timestamp is set 30 minutes in
        // the past, so with a current time of 10,000,000 ms the stored value is 8,200,000 ms.
        DepsLocator.instance().provide(KeyValueStorage.class)
                .edit()
                .putLong(carrierId + "_com.anchorfree.hydrasdk.credentials.EXP_DATE", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30))
                .apply();
    }

    @AnyThread
    void notExpireCredentials(@NonNull String carrierId) {
        LOGGER.debug("#DEBUG notExpireCredentials: %s", carrierId);
        // Same key as expireCredentials, but set 30 minutes ahead: a current time of 10,000,000 ms
        // stores 11,800,000 ms.
        DepsLocator.instance().provide(KeyValueStorage.class)
                .edit()
                .putLong(carrierId + "_com.anchorfree.hydrasdk.credentials.EXP_DATE", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30))
                .apply();
    }

    @AnyThread
    void expireCredentialsUserNamePassword(@NonNull String carrierId, @NonNull String username, @NonNull String password) {
        LOGGER.debug("#DEBUG expireCredentialsUserNamePassword: %s username: %s", carrierId, username);

        KeyValueStorage storage = DepsLocator.instance().provide(KeyValueStorage.class);
        // Stored credentials are rebuilt with every field copied except username and password,
        // which take the given values; the expire time is kept as it was.
        CredentialsStorage credsStorage =
                new CredentialsStorage(storage, carrierId);
        PartnerApiCredentials credentials =
                credsStorage.credentials();

        if(credentials != null) {
            credsStorage
                    .store(new PartnerApiCredentials(
                            credentials.getProtocol(),
                            username,
                            password,
                            credentials.getCert(),
                            credentials.getIpaddr(),
                            credentials.getOpenVpnCert(),
                            credentials.getClientIp(),
                            credentials.getCreateTime(),
                            credentials.getExpireTime(),
                            credentials.getHydraCert(),
                            credentials.getUserCountry(),
                            credentials.getUserCountryRegion(),
                            credentials.getServers(),
                            credentials.getProxy(),
                            credentials.getConfig(),
                            credentials.getHydraRoutes()

                    ));
        } else {
            LOGGER.debug("#DEBUG expireCredentialsUserNamePassword stored creds are empty. Connect first time");
        }
    }
}
