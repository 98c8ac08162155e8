/*
 * Wires the SDK's process-wide dependency graph. configure reads DepsData from resources, picks
 * the key-value storage, and registers singletons and one factory in DepsLocator in an order where
 * later objects are built from earlier registered ones. Pluggable pieces come from optional class
 * specs: safeInflate turns each spec into an instance or null, and registerSingletonOr then falls
 * back to a built-in default. executor maps the configured callback mode to the executor that
 * carrier backends, VPNs and CNL use for callbacks.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassInflator;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class UnifiedSdkDeps {

    /**
     * BINDER and BACKGROUND get their own executors; any other mode falls to the default branch
     * and uses the UI thread executor.
     */
    public static Executor executor(@NonNull UnifiedSdkConfig.CallbackMode callbackMode) {
        switch (callbackMode) {
            case BINDER:
                return new DirectExecutor();
            case BACKGROUND:
                return Task.BACKGROUND_EXECUTOR;
            default:
                return Task.UI_THREAD_EXECUTOR;
        }
    }

    static void configure(@NonNull Context context) {
        ResourceReader resourceReader = new ResourceReader(context);

        Gson gson = SwitchableCredentialsSource.getGson();
        ExternalDepsProvider depsProvider = new ExternalDepsProvider(resourceReader, gson);

        DepsData deps = depsProvider.read();
        // Storage is resolved first because many later components are built from it. A custom
        // class named in the deps wins if it inflates; otherwise KeyValueStorageImpl is used.
        KeyValueStorage keyValueStorage = getKeyValueStorage(context, deps);
        DepsLocator.instance().registerSingleton(CarrierDepsHolder.class, new CarrierDepsHolder());
        DepsLocator.instance().registerSingleton(DepsData.class, deps);
        DepsLocator.instance().registerSingleton(ServerIpsRotator.class, new RoundRobinIpsRotator());
        // A null or failed inflation leaves the configurer null, so registerSingletonOr registers
        // HttpClientConfigurer.EMPTY instead.
        HttpClientConfigurer httpClientConfigurer = safeInflate(deps.getOkHttpConfigurer());
        DepsLocator.instance().registerSingletonOr(HttpClientConfigurer.class, httpClientConfigurer, HttpClientConfigurer.EMPTY);

        RemoteConfigAccess remoteConfigAccess = new RemoteConfigAccess(keyValueStorage);
        DepsLocator.instance().registerSingleton(RemoteConfigAccess.class, remoteConfigAccess);
        DepsLocator.instance().registerSingleton(Gson.class, gson);

        EventBus eventBus = new EventBus(context);
        DepsLocator.instance().registerSingleton(EventBus.class, eventBus);

        UnifiedSdkConfigSource configSource = new UnifiedSdkConfigSource(
                Executors.newSingleThreadExecutor(),
                resourceReader
        );

        ReportUrlPrefs reportUrlPrefs = new ReportUrlPrefs(keyValueStorage);

        DepsLocator.instance().registerSingleton(ReportUrlPrefs.class, reportUrlPrefs);
        // A custom rotator factory from the deps is preferred; the default is built from the
        // report prefs, Gson, remote config access, resources and config source registered above.
        DepsLocator.instance()
                .registerSingletonOr(UrlRotatorFactory.class,
                        safeInflate(deps.getRotatorFactoryClassSpec()),
                        new DefaultUrlRotatorFactory(reportUrlPrefs, gson, remoteConfigAccess, resourceReader, configSource));
        DepsLocator.instance().registerSingleton(RetryService.class, new RetryService(Executors.newSingleThreadExecutor()));
        RemoteVpn remoteVpn = buildRemoteVpn(context);
        RemoteVpnBolts remoteVpnBolts = new RemoteVpnBolts(remoteVpn);
        DepsLocator.instance().registerSingleton(RemoteVpnBolts.class, remoteVpnBolts);
        DepsLocator.instance().registerSingleton(UnifiedSdkConfigSource.class, configSource);
        DepsLocator.instance().registerSingleton(ResourceReader.class, resourceReader);
        DepsLocator.instance().registerSingleton(ReconnectTransportConfigReader.class, new ReconnectTransportConfigReader(resourceReader));

        // The observer is registered here and read back from DepsLocator later, when the CNL
        // switch handler is built.
        ConnectionObserver connectionObserver = ConnectionObserverFactory.DEFAULT.create(context, Executors.newSingleThreadScheduledExecutor());
        DepsLocator.instance().registerSingleton(ConnectionObserver.class, connectionObserver);
        // The combined repository is given the local repository first and the remote one second.
        List<CnlRepository> cnlRepositories = new ArrayList<>();
        cnlRepositories.add(new CnlLocalRepository(gson, keyValueStorage));
        cnlRepositories.add(new CnlRemoteRepository(resourceReader, keyValueStorage));
        CombinedCnlRepository combinedCnlRepository = new CombinedCnlRepository(cnlRepositories);
        BaseNetworkStatusProvider networkStatusProvider = BaseNetworkStatusProvider.create(context, eventBus, connectionObserver);
        CnlConfigService cnlConfigService = new CnlConfigService(
                networkStatusProvider,
                combinedCnlRepository);
        DepsLocator.instance().registerSingleton(CnlConfigService.class, cnlConfigService);

        SwitcherParametersReader switcherParametersReader = new SwitcherParametersReader(gson);
        DepsLocator.instance().registerSingleton(SwitcherParametersReader.class, switcherParametersReader);
        DepsLocator.instance().registerSingleton(TransportFallbackHandler.class, new TransportFallbackHandler(switcherParametersReader));
        DepsLocator.instance().registerSingleton(CaptivePortalReconnectionHandler.class, new CaptivePortalReconnectionHandler(3));
        DepsLocator.instance().registerSingleton(SdkConfigRotatorExceptionHandler.class, new SdkConfigRotatorExceptionHandler(3));
        NetworkTypeSourceFactory networkTypeSourceFactory = new NetworkTypeSourceFactory(context, new ManagerProvider(context), ConnectionObserverFactory.DEFAULT);
        DepsLocator.instance().registerSingleton(NetworkTypeSourceFactory.class, networkTypeSourceFactory);
        DeviceIdStorage deviceIdStorage = new DeviceIdStorage(keyValueStorage);
        DeviceIDProvider deviceIDProvider = new DeviceIDProvider(context, deviceIdStorage);
        SwitchableSourceFactory switchableSourceFactory = new SwitchableSourceFactory(context, networkTypeSourceFactory);
        DepsLocator.instance().registerSingleton(SwitchableSourceFactory.class, switchableSourceFactory);
        DepsLocator.instance().registerSingleton(DeviceIDProvider.class, deviceIDProvider);

        CredsSourcePicker credsSourcePicker = new CredsSourcePicker(configSource, Executors.newSingleThreadExecutor(), switchableSourceFactory, remoteVpnBolts);
        DepsLocator.instance().registerSingleton(CredsSourcePicker.class, credsSourcePicker);

        // Registered as a factory rather than a singleton; UnifiedSdkConcrete requests it with a
        // per-carrier components map.
        DepsLocator.instance()
                .registerFactory(RemoteConfigLoader.class,
                        new RemoteConfigLoaderFactory(context, configSource, gson, keyValueStorage, eventBus));
        RemoteDaemonService remoteDaemonService = new RemoteDaemonService(context);
        UcrTrackerFactory ucrTrackerFactory = new UcrTrackerFactory(context, remoteDaemonService);

        DepsLocator.instance().registerSingleton(RemoteDaemonService.class, remoteDaemonService);
        DepsLocator.instance().registerSingleton(UcrTrackerFactory.class, ucrTrackerFactory);

        // This "raw" router, with its extra true flag, backs the shared network layer; carrier
        // backends use a separate "client" router.
        RouterProvider routerProvider = new RouterProvider(configSource, "raw", remoteVpnBolts, true);
        SdkNetworkLayerSource sdkNetworkLayerSource = new SdkNetworkLayerSource(context, routerProvider, HttpClientConfigurer.EMPTY);

        // The network layer is built here, during configure, and registered as a ready instance.
        DepsLocator.instance().registerSingleton(INetworkLayer.class, sdkNetworkLayerSource.create());

        ConnectionObserver connectionObserverDep = DepsLocator.instance().provide(ConnectionObserver.class);
        CnlSwitchHandler cnlSwitchHandler = new CnlSwitchHandler(
                cnlConfigService,
                connectionObserverDep,
                eventBus,
                configSource,
                Executors.newSingleThreadExecutor()
        );
        DepsLocator.instance().registerSingleton(CnlSwitchHandler.class, cnlSwitchHandler);

        NotificationDelegate notificationDelegate =
                UnifiedSdkDeps.safeInflate(deps.getNotificationDelegate());

        // The default delegate is registered under its own class as well, so it stays reachable
        // even when a custom NotificationDelegate wins below.
        DefaultNotificationDelegate defaultNotificationDelegate = new DefaultNotificationDelegate(cnlSwitchHandler);
        DepsLocator.instance().registerSingleton(DefaultNotificationDelegate.class, defaultNotificationDelegate);

        DepsLocator.instance().registerSingletonOr(
                NotificationDelegate.class,
                notificationDelegate,
                defaultNotificationDelegate
        );

        // The provider looks up UnifiedSdkGlobal's instance on each provide() call, so it returns
        // whichever reporting delegate that instance holds at that time.
        SdkExternalReportingContract sdkExternalReportingContract =
                new SdkExternalReportingContract(
                        new SdkExternalReportingContractProvider() {
                            @Override
                            public ExternalReportingDelegate provide() {
                                return UnifiedSdkGlobal
                                        .getInstance()
                                        .getExternalReportingDelegate();
                            }
                        }
                );

        DepsLocator.instance().registerSingleton(
                SdkExternalReportingContract.class,
                sdkExternalReportingContract
        );
    }

    /**
     * RemoteVpn callbacks run in background mode.
     */
    private static RemoteVpn buildRemoteVpn(@NonNull Context context) {
        return new RemoteVpn.Builder(context)
                .runCallbacksOn(RemoteVpn.Builder.CallbackMode.BACKGROUND)
                .withListener(new RemoteVpnListenerImpl())
                .build();
    }

    @NonNull
    private static KeyValueStorage getKeyValueStorage(@NonNull Context context,
                                                      DepsData deps) {
        KeyValueStorage defaultStorage = new KeyValueStorageImpl(context);
        // registerSingletonOr's result is returned, so the caller gets whichever storage was
        // actually registered.
        return DepsLocator.instance()
                .registerSingletonOr(KeyValueStorage.class,
                        UnifiedSdkDeps.safeInflate(deps.getKeyValueStorageClassSpec()),
                        defaultStorage);
    }

    @Nullable
    static <T> T safeInflate(@Nullable ClassSpec<T> spec) {
        if (spec == null) {
            return null;
        }
        try {
            return ClassInflator.getInstance().inflateClass(spec);
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    static <T> T safeInflateWithContextOptional(@NonNull Context context, @Nullable ClassSpec<T> spec) {
        if (spec == null) {
            return null;
        }
        try {
            return ((T) (Class.forName(spec.getType())
                    .getConstructor(Context.class)
                    .newInstance(context)));
        } catch (Throwable ignore) {
            try {
                return ClassInflator.getInstance().inflateClass(spec);
            } catch (Throwable ignored) {
                // ignored
            }
        }
        return null;
    }
}
