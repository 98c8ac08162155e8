/*
 * Builds the SDK facade for one carrier. The constructor takes shared singletons from DepsLocator,
 * creates a carrier-specific backend and VPN pair, and registers both in the shared
 * CarrierDepsHolder under the carrier id. It then wraps them in the Vpn, Backend, Cnl,
 * RemoteConfig and Config objects that the getters return. It also subscribes to the EventBus,
 * where two kinds of event for this carrier are handled: a login triggers a remote config load,
 * and a state switch from CONNECTED that finds the VPN IDLE restarts it from the last saved
 * session config. clear() undoes the subscription and clears the VPN.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

@AnyThread
class UnifiedSdkConcrete implements UnifiedSdk {

    private final DeviceIDProvider deviceIDProvider;
    private final EventBus eventBus;
    private final BackendImpl backend;
    private final VpnImpl vpn;
    private final CarrierCnl cnl;
    private final RemoteConfig remoteConfig;
    private final Config config;
    private final ClientInfo clientInfo;
    /**
     * Kept so clear() can cancel the listener registered in the constructor; otherwise the lambda
     * keeps running and can still call vpn.start.
     */
    private final EventBus.BusSubscription busSubscription;

    UnifiedSdkConcrete(@NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig config) {
        this.clientInfo = clientInfo;
        CarrierDepsHolder carrierDepsHolder = DepsLocator.instance().provide(CarrierDepsHolder.class);
        KeyValueStorage keyValueStorage = DepsLocator.instance().provide(KeyValueStorage.class);
        UnifiedSdkConfigSource configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        SwitcherParametersReader switcherParametersReader = DepsLocator.instance().provide(SwitcherParametersReader.class);
        deviceIDProvider = DepsLocator.instance().provide(DeviceIDProvider.class);
        eventBus = DepsLocator.instance().provide(EventBus.class);
        Context context = UnifiedSdkGlobal.getContext();
        String appVersion = AndroidExtensions.getAppVersion(UnifiedSdkGlobal.getContext());
        RemoteVpnBolts remoteVpnBolts = DepsLocator.instance().provide(RemoteVpnBolts.class);
        // The backend and the VPN below get the executor chosen by config.getMode(), so their
        // callbacks run on the thread that mode maps to in UnifiedSdkDeps.executor. The "client"
        // router here differs from the "raw" router that UnifiedSdkDeps builds for the shared
        // network layer.
        CarrierBackend carrierBackend = CarrierFactory.createBackend(
                context,
                clientInfo,
                "4.9.3",
                appVersion,
                new RouterProvider(configSource, "client", remoteVpnBolts),
                UnifiedSdkDeps.executor(config.getMode()));
        CarrierVpn carrierVpn = new CarrierVpn(
                UnifiedSdkGlobal.getContext(),
                remoteVpnBolts,
                new BackendBolts(carrierBackend),
                clientInfo,
                configSource,
                eventBus,
                switcherParametersReader,
                UnifiedSdkDeps.executor(config.getMode())
        );
        // Both entries are keyed by carrier id, so code that shares the holder can look up this
        // carrier's backend and VPN.
        carrierDepsHolder.backends.put(clientInfo.getCarrierId(), carrierBackend);
        carrierDepsHolder.vpns.put(clientInfo.getCarrierId(), carrierVpn);
        vpn = new VpnImpl(carrierVpn);
        backend = new BackendImpl(carrierBackend);
        Gson gson = DepsLocator.instance().provide(Gson.class);
        // CarrierCnl gets a private single-thread executor for its own work, plus the
        // mode-dependent executor for callbacks.
        cnl = new CarrierCnl(
                gson,
                keyValueStorage,
                clientInfo.getCarrierId(),
                eventBus,
                Executors.newSingleThreadExecutor(),
                UnifiedSdkDeps.executor(config.getMode())
        );
        // The same components map goes to the RemoteConfigLoader factory and to
        // CarrierConfigFactory, which read the client info and backend from it under the keys
        // "client" and "backend".
        Map<String, Object> components = new HashMap<>();
        components.put("client", clientInfo);
        components.put("backend", carrierBackend);

        RemoteConfigLoader
                remoteConfigLoader = DepsLocator.instance().provide(RemoteConfigLoader.class, components);

        RemoteConfigAccess remoteConfigAccess =
                DepsLocator.instance().provide(RemoteConfigAccess.class);

        RemoteConfigRepository remoteConfigRepository =
                new RemoteConfigRepository(gson, remoteConfigAccess, clientInfo.getCarrierId());

        this.remoteConfig = new CarrierRemoteConfig(
                remoteConfigRepository,
                remoteConfigLoader
        );

        AccessTokenRepository accessTokenRepository = new AccessTokenRepository(
                keyValueStorage, clientInfo.getCarrierId());
        // The access token is passed as a method reference, so the config reads the repository
        // each time it needs a token rather than receiving one fixed value.
        this.config = CarrierConfigFactory.Companion.create(
                components,
                gson,
                accessTokenRepository::getAccessToken,
                keyValueStorage,
                clientInfo.getCarrierId(),
                appVersion,
                "4.9.3"
        );

        // The listener sees events for every carrier, so each branch filters on this instance's
        // carrier id before acting.
        busSubscription = eventBus.register(event -> {
            if (event instanceof CarrierLoginEvent) {
                if (((CarrierLoginEvent) event).getCarrier().equals(clientInfo.getCarrierId())) {
                    // Only logins for this carrier reload remote config; logins for other carriers
                    // fall through untouched.
                    remoteConfigLoader.loadConfig(0L);
                }
            }

            if (event instanceof StateSwitchEvent) {
                StateSwitchEvent stateSwitchEvent = (StateSwitchEvent) event;
                // The event carries a pair of a VpnState and the ClientInfo it belongs to; the
                // carrier check reads the second half and the restart check reads the first.
                ClientInfo eventClientInfo = stateSwitchEvent.getState().second;
                if (!eventClientInfo.getCarrierId().equals(clientInfo.getCarrierId())) {
                    return; // we are not interested
                }

                // The current state is fetched asynchronously and compared with the event. For
                // example, an event state of CONNECTED with a current state of IDLE leads to a
                // restart. An event state of CONNECTED with a current state of CONNECTED does
                // nothing.
                UnifiedSdk.getVpnState(new Callback<VpnState>() {
                    @Override
                    public void success(@NonNull VpnState state) {
                        if (stateSwitchEvent.getState().first == VpnState.CONNECTED
                                && state == VpnState.IDLE) {
                            // loadLastStart yields the last stored session config. A null result
                            // means nothing can be restarted, so the task ends quietly. The
                            // restart is tagged with the reason "a_network", and its outcome is
                            // dropped through the EMPTY callback.
                            UnifiedSdkGlobal.getInstance().configSource.loadLastStart()
                                    .continueWith(task -> {
                                        SessionConfig sessionConfig = task.getResult();
                                        if (sessionConfig != null) {
                                            sessionConfig.updateReason("a_network");
                                            vpn.start(sessionConfig, CompletableCallback.EMPTY);
                                        }

                                        return null;
                                    });
                        }
                    }

                    @Override
                    public void failure(@NonNull VpnException e) {
                        // ignoring error
                    }
                });
            }
        });
    }

    @Override
    public void clear() {
        // The subscription is cancelled before the VPN is cleared, so no state event can start the
        // VPN during or after clearing.
        busSubscription.cancel();
        vpn.clear();
    }

    @NonNull
    @Override
    public Vpn getVpn() {
        return vpn;
    }

    @NonNull
    @Override
    public Config getConfig() {
        return config;
    }

    @NonNull
    @Override
    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @NonNull
    @Override
    public Backend getBackend() {
        return backend;
    }

    @NonNull
    @Override
    public String getCarrierId() {
        return clientInfo.getCarrierId();
    }

    @Override
    public void getInfo(@NonNull Callback<SdkInfo> callback) {
        // Device details are gathered on a background task, and the callback is called from that
        // task's thread rather than through the mode-dependent executor.
        Task.callInBackground(() -> {
            DeviceInfo deviceInfo = DeviceInfo.from(
                    UnifiedSdkGlobal.getContext(),
                    deviceIDProvider);

            // The carrier id and the client's clear-device-id flag shape the returned map. Only
            // its "device_id" entry is used here, and a missing entry is reported as an empty id
            // rather than as a failure.
            Map<String, String> paramMap = deviceInfo.asMap(
                    null,
                    clientInfo.getCarrierId(),
                    clientInfo.isClearDeviceId()
                    );
            String deviceId = paramMap.get("device_id");
            if (deviceId != null) {
                callback.success(new SdkInfo(deviceId, clientInfo.getCarrierId()));
            } else {
                callback.success(new SdkInfo("", clientInfo.getCarrierId()));
            }
            return null;
        });
    }

    @NonNull
    @Override
    public Cnl getCnl() {
        return cnl;
    }
}
