/*
 * Builds the SDK's process-wide services from DepsLocator when constructed. These include the
 * switchable credentials source, composite listeners that forward remote VPN events to the
 * registered listener lists, telemetry, and the log delegate. Extra setup depends on the process:
 * the VPN process gets notifications and internal reporting, and the main process gets connection
 * probing. Static helpers reach the instance stored in SdkInitProvider.global and mostly forward
 * settings to configSource. getStatus assembles a SessionInfo from the remote VPN through a chain
 * of asynchronous stages that all run on one background thread.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.anchorfree.toolkit.utils.ObjectHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

class UnifiedSdkGlobal {

    private static final Logger LOGGER = Logger.create("UnifiedSDK");
    /**
     * Single-threaded, so the stages of getStatus run one after another and never mutate the
     * shared SessionInfo.Builder at the same time.
     */
    private static final Executor THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    final UnifiedSdkConfigSource configSource;
    final RemoteVpnBolts remoteVpn;
    final EventBus eventBus;
    private final Context context;
    private final UnifiedLogDelegate logDelegate;
    private final Gson gson;
    final SwitchableCredentialsSource credentialsSource;
    /**
     * These lists are handed to the composite listeners below; copy-on-write lets them be iterated
     * while other threads add or remove entries.
     */
    final List<VpnStateListener> vpnStateListeners = new CopyOnWriteArrayList<>();
    final List<VpnCallback> vpnCallbacks = new CopyOnWriteArrayList<>();
    final List<TrafficListener> trafficCallbacks = new CopyOnWriteArrayList<>();
    private ExternalReportingDelegate externalReportingDelegate;

    /**
     * Starts out delivering on the UI thread; update(CallbackMode) calls setExecutor on this one
     * shared instance, so code that was given it, including the composite listeners, uses the new
     * target.
     */
    static final ProxyExecutor CALLBACK_EXECUTOR = new ProxyExecutor(Task.UI_THREAD_EXECUTOR);

    /**
     * Wiring order matters: the credentials source is built and registered before the
     * process-specific services, and the log delegate is installed last through
     * Logger.setLogDelegate.
     */
    UnifiedSdkGlobal(Context context) {
        this.context = context;
        KeyValueStorage storage = DepsLocator.instance().provide(KeyValueStorage.class);
        configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        remoteVpn = DepsLocator.instance().provide(RemoteVpnBolts.class);
        eventBus = DepsLocator.instance().provide(EventBus.class);
        gson = DepsLocator.instance().provide(Gson.class);

        SwitcherParametersReader reader = DepsLocator.instance().provide(SwitcherParametersReader.class);
        SwitchableSourceFactory factory = DepsLocator.instance().provide(SwitchableSourceFactory.class);
        CredsSourcePicker picker = DepsLocator.instance().provide(CredsSourcePicker.class);


        RemoteFileListener remoteFileListener = createRemoteFileListener(context, storage, gson);
        credentialsSource =
                new SwitchableCredentialsSource(gson,
                        storage, configSource, reader, factory, picker,
                        remoteFileListener);

        // Registering the instance as a singleton means later CredentialsSource lookups through
        // DepsLocator return this object, and the content provider is pointed at the same one.
        DepsLocator.instance().registerSingleton(CredentialsSource.class, credentialsSource);
        CredentialsContentProvider.setCredentialsSource(credentialsSource);


        // Each composite is added once to the remote VPN delegate and passes its events on to the
        // matching listener list through CALLBACK_EXECUTOR.
        remoteVpn.delegate.addVpnListener(
                new CompositeVpnListener(vpnStateListeners, eventBus, LOGGER, CALLBACK_EXECUTOR)
        );
        remoteVpn.delegate.addVpnCallback(
                new CompositeVpnCallListener(vpnCallbacks, LOGGER, CALLBACK_EXECUTOR)
        );
        remoteVpn.delegate.addTrafficListener(
                new CompositeTrafficListener(trafficCallbacks, eventBus, LOGGER, CALLBACK_EXECUTOR)
        );

        RemoteDaemonService remoteDaemonService =
                DepsLocator.instance().provide(RemoteDaemonService.class);

        UcrTrackerFactory ucrTrackerFactory =
                DepsLocator.instance().provide(UcrTrackerFactory.class);

        TelemetryDelegateFactory telemetryDelegateFactory =
                new TelemetryDelegateFactory(context);

        // Telemetry gets its own single-thread executor and becomes the global Tracker delegate,
        // so tracking calls are routed to it.
        Telemetry telemetry = new Telemetry(
                configSource,
                eventBus,
                ucrTrackerFactory.create(),
                telemetryDelegateFactory,
                Executors.newSingleThreadExecutor()
        );
        Tracker.INSTANCE.setTrackerDelegate(telemetry);

        if (ProcessUtils.isVpnProcess(context)) {
            createRemoteFileListener(context, storage, gson);
            // Notifications and internal reporting are set up only when running in the VPN
            // process.
            createCnlAndNotifications(context, remoteDaemonService);
            // The reporting object is not stored; it receives this::getStatus so it can pull the
            // current session info when it needs it.
            new InternalReporting(configSource,
                    telemetryDelegateFactory,
                    new LatencyCalculator(),
                    ucrTrackerFactory.create("internal"),
                    new InternalTestFrequency(storage),
                    gson,
                    eventBus,
                    this::getStatus,
                    Executors.newSingleThreadScheduledExecutor()
            );
        }

        // Connection probing is wired only in the main process.
        if (ProcessUtils.isMainProcess(context)) {
            final OkHttpNetworkLayer okHttpNetworkLayer = new OkHttpNetworkLayer.Builder()
                    .build();
            // A pool with zero idle connections and a one-nanosecond keep-alive keeps no
            // connections for reuse, so each probe request opens its own connection.
            okHttpNetworkLayer.setConnectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS));
            final IpInfoFetcher ipInfoFetcher = new IpInfoFetcher(okHttpNetworkLayer);
            final ProbeResultsUploader probeResultsUploader = new ProbeResultsUploader(ipInfoFetcher);
            final NetworkTypeSourceFactory networkTypeSourceFactory = DepsLocator
                    .instance()
                    .provide(NetworkTypeSourceFactory.class);

            final ConnectionStatusProvider connectionStatusProvider = new ConnectionStatusProvider() {
                @Override
                public Task<ConnectionStatus> getConnectionStatus() {
                    return remoteVpn.getConnectionStatus();
                }

                @Override
                public Task<SdkConnectionInfo> getConnectionInfo() {
                    // Resolves to null when the remote VPN has no last credentials. Otherwise it
                    // returns the session country and transport, the target country from the
                    // server list, the carrier id, and a metadata map whose "user" entry holds the
                    // session extra "probe_user".
                    return remoteVpn.getLastCredentials()
                            .continueWith(task -> {
                                final VpnServiceCredentials credentials = task.getResult();
                                if (credentials != null) {
                                    // Uses the gson from SwitchableCredentialsSource rather than
                                    // this instance's gson field.
                                    final SwitcherParametersReader switcherParametersReader =
                                            new SwitcherParametersReader(SwitchableCredentialsSource.getGson());
                                    final Bundle extra = credentials.customParams;
                                    final SwitcherStartConfig switcherStartConfig = switcherParametersReader
                                            .startConfigFromResponse(extra);
                                    final String targetCountry = getTargetCountry(switcherParametersReader, extra);
                                    Map<String, String> metadata = new HashMap<>();
                                    metadata.put(
                                            "user",
                                            (String) switcherStartConfig.getSessionConfig().getExtras()
                                                    .get("probe_user")
                                    );
                                    return new SdkConnectionInfo(
                                            switcherStartConfig.getSessionConfig().getCountry(),
                                            switcherStartConfig.getSessionConfig().getTransport(),
                                            targetCountry,
                                            switcherStartConfig.getClientInfo().getCarrierId(),
                                            metadata
                                    );
                                }
                                return null;
                            });
                }
            };

            // Both overloads return false for every socket they are given.
            final VpnRouter vpnRouter = new VpnRouter() {
                @Override
                public boolean bypassSocket(int fd) {
                    return false;
                }

                @Override
                public boolean bypassSocket(ParcelFileDescriptor socket) {
                    return false;
                }
            };

            // The second ProbeConfig argument is two minutes expressed in seconds, 120.
            final ConnectionProbeFactory connectionProbeFactory = new ConnectionProbeFactory(
                    new ProbeConfig(
                            30,
                            TimeUnit.MINUTES.toSeconds(2)
                    ),
                    remoteVpn.delegate,
                    configSource,
                    new SdkConnectionTest(
                            new SdkConnectionProbe(okHttpNetworkLayer),
                            new DefaultNetworkProbeFactory().createNetworkFullProbe(
                                    context,
                                    vpnRouter,
                                    networkTypeSourceFactory.create(Executors.newSingleThreadScheduledExecutor())
                            ),
                            connectionStatusProvider
                    ),
                    connectionStatusProvider,
                    probeResultsUploader,
                    Executors.newSingleThreadScheduledExecutor()
            );
            // The probe service is created here and not kept by this class.
            new ConnectionProbeService(
                    connectionProbeFactory,
                    eventBus,
                    connectionStatusProvider,
                    ipInfoFetcher
            );
        }

        logDelegate = createLogDelegate(
                DepsLocator.instance().provide(DepsData.class),
                gson,
                storage
        );

        Logger.setLogDelegate(logDelegate);
    }

    /**
     * Walks every server and keeps the last non-null country; for example servers with countries
     * US, null, DE give "DE". Missing credentials, or no server with a country, give "".
     */
    private String getTargetCountry(SwitcherParametersReader switcherParametersReader, Bundle extra) {
        final PartnerApiCredentials partnerApiCredentials = switcherParametersReader.credentialsFromResponse(extra);
        String targetCountry = "";
        if (partnerApiCredentials != null) {
            for(CredentialsServer server : partnerApiCredentials.getServers()) {
                if(server.getCountry() != null) {
                    targetCountry = server.getCountry();
                }
            }
        }
        return targetCountry;
    }

    /**
     * Builds the notification service and then feeds it the current VPN state once as a
     * VpnStateEvent, so its notification matches the state at startup; a null state is skipped.
     */
    private void createCnlAndNotifications(Context context, RemoteDaemonService remoteDaemonService) {
        NotificationDelegate notificationDelegate = DepsLocator.instance().provide(NotificationDelegate.class);
        DefaultNotificationDelegate defaultNotificationDelegate =
                DepsLocator.instance().provide(DefaultNotificationDelegate.class);

        UnifiedSDKNotificationService notificationService =
                new UnifiedSDKNotificationService(
                        context,
                        eventBus,
                        configSource,
                        notificationDelegate,
                        defaultNotificationDelegate,
                        remoteDaemonService,
                        Executors.newSingleThreadScheduledExecutor()
                );

        remoteVpn.getState()
                .continueWith(
                        task -> {
                            VpnState vpnState = task.getResult();
                            if (vpnState != null) {
                                notificationService.onReceiveEvent(new VpnStateEvent(vpnState));
                            }
                            return null;
                        }
                );
    }

    /**
     * Both the handler factory and the listener get their own single-thread executors.
     */
    private RemoteFileListener createRemoteFileListener(Context context, KeyValueStorage storage, Gson gson) {
        RemoteConfigAccess remoteConfigAccess = DepsLocator.instance().provide(RemoteConfigAccess.class);
        RetryService retryService = DepsLocator.instance().provide(RetryService.class);

        DefaultRemoteFileHandlerFactory defaultRemoteFileHandlerFactory = new DefaultRemoteFileHandlerFactory(
                storage,
                new FileDownloader(),
                retryService,
                eventBus,
                Executors.newSingleThreadExecutor()
        );
        return new RemoteFileListener(
                gson,
                remoteConfigAccess,
                storage,
                configSource,
                defaultRemoteFileHandlerFactory,
                Executors.newSingleThreadExecutor()
        );
    }

    static void update(UnifiedSdkConfig.CallbackMode mode) {
        CALLBACK_EXECUTOR.setExecutor(UnifiedSdkDeps.executor(mode));
    }

    /**
     * The callback fires on CALLBACK_EXECUTOR once storing finishes; Bolts continueWith runs
     * whether the task succeeded or failed, so complete() does not mean the transports were saved.
     */
    public static void update(List<TransportConfig> transportConfigs, final CompletableCallback callback) {
        UnifiedSdkGlobal.getInstance()
                .configSource
                .storeTransports(transportConfigs)
                .continueWith(task -> {
                    callback.complete();
                    return null;
                }, CALLBACK_EXECUTOR);
    }

    public static void setReconnectionEnabled(boolean enabled) {
        getInstance().configSource.setReconnectionEnabled(enabled);
    }

    public static void setAnalyticsEnabled(boolean enabled) {
        getInstance().configSource.setAnalyticsEnabled(enabled);
    }

    /**
     * Callers must run only after SdkInitProvider.global has been assigned, because the instance
     * is read from there and passed through requireNonNull.
     */
    static synchronized UnifiedSdkGlobal getInstance() {
        return ObjectHelper.requireNonNull(SdkInitProvider.global);
    }

    static Context getContext() {
        return ObjectHelper.requireNonNull(getInstance().context);
    }

    /**
     * NotificationUpdateEvent is posted after storing finishes, whatever the outcome, so listeners
     * reload the notification config.
     */
    public static void update(SdkNotificationConfig notificationConfig) {
        getInstance()
                .configSource
                .storeNotification(notificationConfig)
                .continueWith(task -> {
                    getInstance().eventBus.post(new NotificationUpdateEvent());
                    return null;
                });
    }

    /**
     * Saves the list without waiting for or reporting completion.
     */
    public static void update(List<String> backendList) {
        getInstance()
                .configSource
                .saveBackendUrls(backendList);
    }

    /**
     * ConfigUpdatedEvent is posted once internalConfigure's task finishes, whatever the outcome.
     */
    static void update(@NonNull ClassSpec<? extends SdkTrackerDelegate> delegateClassSpec) {
        getInstance()
                .configSource
                .internalConfigure(delegateClassSpec)
                .continueWith(task -> {
                    getInstance().eventBus.post(new ConfigUpdatedEvent());
                    return null;
                });
    }

    static void setLoggingLevel(int logLevel) {
        getInstance().logDelegate.setLogLevel(logLevel);
    }

    /**
     * The handler is applied only when the current delegate is a HydraLogDelegate; otherwise the
     * call does nothing.
     */
    static void setLogHandler(ClassSpec<? extends HydraLogDelegate.LogHandler> logHandlerClassSpec) {
        UnifiedLogDelegate logDelegate = getInstance().logDelegate;
        if (logDelegate instanceof HydraLogDelegate) {
            ((HydraLogDelegate) logDelegate).setLogHandler(logHandlerClassSpec);
        }
    }

    /**
     * This instance method and the two below act on getInstance() rather than on this object.
     */
    void unregister(String packageName) {
        getInstance().configSource.removeClient(packageName);
    }

    void registered(String packageName, @NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig config) {
        getInstance().configSource.registerClient(packageName, clientInfo, config);
    }

    void setUseFallbackUrls(boolean enabled) {
        getInstance().configSource.setUseFallbackUrls(enabled);
    }

    /**
     * Uses the logger class named in DepsData when it can be inflated and falls back to
     * HydraLogDelegate otherwise; either way the result is wrapped in SafeExternalLogDelegate.
     */
    private UnifiedLogDelegate createLogDelegate(@NonNull DepsData depsData, @NonNull Gson gson, @NonNull KeyValueStorage keyValueStorage) {
        UnifiedLogDelegate delegate = UnifiedSdkDeps.safeInflate(depsData.getLoggerClassSpec());
        if (delegate != null) {
            return new SafeExternalLogDelegate(delegate);
        } else {
            return new SafeExternalLogDelegate(new HydraLogDelegate(
                    gson,
                    keyValueStorage
            ));
        }
    }

    /**
     * With last credentials present, this fills session config, raw config, client info, carrier,
     * transport and partner credentials from the credentials' customParams. Without them it sets
     * an empty session config, empty config and transport strings, and null credentials.
     */
    private Task<SessionInfo.Builder> buildCredsStatus(SessionInfo.Builder sessionInfoBuilder) {
        return remoteVpn.getLastCredentials()
                .continueWith(task -> {
                    SwitcherParametersReader parametersReader = new SwitcherParametersReader(gson);
                    VpnServiceCredentials credentials = task.getResult();
                    if (credentials != null) {
                        SwitcherStartConfig startConfig = parametersReader.startConfigFromResponse(credentials.customParams);
                        PartnerApiCredentials partnerCredentials = parametersReader.credentialsFromResponse(credentials.customParams);
                        ClientInfo info = parametersReader.clientInfo(credentials.customParams);
                        sessionInfoBuilder
                                .withSessionConfig(startConfig.getSessionConfig())
                                .withConfig(credentials.config)
                                .withClientInfo(info)
                                .withCarrier(info.getCarrierId())
                                .withTransport(startConfig.getSessionConfig().getTransport())
                                .withCredentials(partnerCredentials);
                    } else {
                        sessionInfoBuilder
                                .withSessionConfig(SessionConfig.empty())
                                .withConfig("")
                                .withTransport("")
                                .withCredentials(null);
                    }
                    return sessionInfoBuilder;
                }, THREAD_EXECUTOR);
    }

    /**
     * Leaves the builder's status untouched when the remote VPN reports no connection status.
     */
    private Task<SessionInfo.Builder> buildConnectionInfo(SessionInfo.Builder sessionInfoBuilder) {
        return remoteVpn.getConnectionStatus()
                .continueWith(task -> {
                    ConnectionStatus status = task.getResult();
                    if (status != null) {
                        sessionInfoBuilder.withStatus(status);
                    }
                    return sessionInfoBuilder;
                }, THREAD_EXECUTOR);
    }

    /**
     * Sets the transport config only when the returned bundle exists and holds a string under
     * "extra:last:config".
     */
    private Task<SessionInfo.Builder> buildTransportConfig(SessionInfo.Builder sessionInfoBuilder) {
        return remoteVpn.transportBundleOperation(1, Bundle.EMPTY)
                .continueWith(task -> {
                    Bundle result = task.getResult();
                    if (result != null) {
                        String transportConfig = result.getString("extra:last:config");
                        if (transportConfig != null) {
                            sessionInfoBuilder.withTransportConfig(transportConfig);
                        }
                    }
                    return sessionInfoBuilder;
                }, THREAD_EXECUTOR);
    }

    /**
     * Passes one builder through four stages in a fixed order: state, credentials, transport
     * config, then connection status. The builder is built only after the last stage. Each stage
     * returns the same builder, so later stages add to what earlier ones set.
     */
    Task<SessionInfo> getStatus() {
        return Task.forResult(new SessionInfo.Builder())
                .continueWithTask(task -> buildStateTask(ObjectHelper.requireNonNull(task.getResult())))
                .continueWithTask(task -> buildCredsStatus(ObjectHelper.requireNonNull(task.getResult())))
                .continueWithTask(task -> buildTransportConfig(ObjectHelper.requireNonNull(task.getResult())))
                .continueWithTask(task -> buildConnectionInfo(ObjectHelper.requireNonNull(task.getResult())))
                .continueWith(task -> ObjectHelper.requireNonNull(task.getResult()).build());
    }

    /**
     * Runs the callback on CALLBACK_EXECUTOR, so it follows the configured callback mode.
     */
    void getStatus(Callback<SessionInfo> callback) {
        getStatus().continueWith(BoltsExtensions.callbackContinue(callback), CALLBACK_EXECUTOR);
    }

    private Task<SessionInfo.Builder> buildStateTask(SessionInfo.Builder builder) {
        return remoteVpn.getState()
                .continueWith(task -> {
                    VpnState state = task.getResult();
                    if (state != null) {
                        builder.withState(state);
                    }
                    return builder;
                }, THREAD_EXECUTOR);
    }

    /**
     * Null clears the delegate; getExternalReportingDelegate returns whatever was last stored.
     */
    public void setExternalReportingDelegate(@Nullable ExternalReportingDelegate externalReportingDelegate) {
        this.externalReportingDelegate = externalReportingDelegate;
    }

    @Nullable ExternalReportingDelegate getExternalReportingDelegate() {
        return externalReportingDelegate;
    }

}
