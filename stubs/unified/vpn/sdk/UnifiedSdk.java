/*
 * Stand-in for the VPN SDK's entry point (unified.vpn.sdk.UnifiedSdk). Its partner backend (a server) and its
 * tunnel (a device service) are not rebuilt: Backend logs in and reads the country list from a data file, Vpn
 * moves the session state, and every callback and listener is called synchronously on the caller's thread.
 *
 * getInstance(clientInfo, config) creates one instance per carrier id (its backend login included) and makes it
 * the one getInstance() answers. The tunnel state, listeners, transports and traffic are the process's.
 *
 * The SDK's state lives as long as the app process. Under a host whose process is the running Application
 * (ActivityThread.currentApplication()), a new Application - as each Robolectric test starts one - starts with
 * no instances, no transports, no listeners, the IDLE state and zero traffic.
 *
 * Test feed: no tunnel carries traffic, so the counters stay at 0 unless a test calls
 * notifyTraffic(tx, rx), which stores the counters and hands them to every TrafficListener;
 * addTrafficListener delivers the current counters to the new listener at once.
 */
package unified.vpn.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnifiedSdk {
    private static Object process;
    private static Map<String, UnifiedSdk> instances;
    private static UnifiedSdk instance;
    private static List<TransportConfig> transports;
    private static SdkNotificationConfig notificationConfig;
    private static int loggingLevel;
    private static List<VpnStateListener> vpnStateListeners;
    private static List<TrafficListener> trafficListeners;
    private static VpnState vpnState;
    private static long tx;
    private static long rx;

    private final ClientInfo clientInfo;
    private final Backend backend = new Backend();
    private final Vpn vpn = new Vpn(backend);

    private UnifiedSdk(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    private static synchronized void inProcess() {
        Object app;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            app = null;
        }
        if (process != app || vpnState == null) {
            process = app;
            instances = new HashMap<>();
            instance = null;
            transports = new ArrayList<>();
            notificationConfig = null;
            loggingLevel = 0;
            vpnStateListeners = new ArrayList<>();
            trafficListeners = new ArrayList<>();
            vpnState = VpnState.IDLE;
            tx = 0;
            rx = 0;
        }
    }

    public static void update(List<TransportConfig> transportConfigs, CompletableCallback callback) {
        inProcess();
        transports = new ArrayList<>(transportConfigs);
        callback.complete();
    }

    public static void update(SdkNotificationConfig config) {
        inProcess();
        notificationConfig = config;
    }

    public static void setLoggingLevel(int level) {
        inProcess();
        loggingLevel = level;
    }

    /** Creates the carrier's instance at the first call; later calls for that carrier return it. */
    public static UnifiedSdk getInstance(ClientInfo clientInfo, UnifiedSdkConfig config) {
        inProcess();
        instance = instances.computeIfAbsent(clientInfo.getCarrierId(), carrier -> new UnifiedSdk(clientInfo));
        return instance;
    }

    public static UnifiedSdk getInstance() {
        inProcess();
        if (instance == null) {
            throw new IllegalStateException("UnifiedSdk.getInstance(clientInfo, config) was not called");
        }
        return instance;
    }

    /** The transports registered by update(List, CompletableCallback). */
    public static List<TransportConfig> getTransports() {
        inProcess();
        return transports;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public Backend getBackend() {
        return backend;
    }

    public Vpn getVpn() {
        return vpn;
    }

    public static void addVpnStateListener(VpnStateListener listener) {
        inProcess();
        vpnStateListeners.add(listener);
    }

    public static void removeVpnStateListener(VpnStateListener listener) {
        inProcess();
        vpnStateListeners.remove(listener);
    }

    public static void addTrafficListener(TrafficListener listener) {
        inProcess();
        trafficListeners.add(listener);
        listener.onTrafficUpdate(tx, rx);
    }

    public static void removeTrafficListener(TrafficListener listener) {
        inProcess();
        trafficListeners.remove(listener);
    }

    public static void getVpnState(Callback<VpnState> callback) {
        inProcess();
        callback.success(vpnState);
    }

    /** Test feed: the tunnel carried tx bytes out and rx bytes in so far. */
    public static void notifyTraffic(long tx, long rx) {
        inProcess();
        UnifiedSdk.tx = tx;
        UnifiedSdk.rx = rx;
        for (TrafficListener listener : new ArrayList<>(trafficListeners)) {
            listener.onTrafficUpdate(tx, rx);
        }
    }

    static void changeState(VpnState state) {
        vpnState = state;
        for (VpnStateListener listener : new ArrayList<>(vpnStateListeners)) {
            listener.vpnStateChanged(state);
        }
    }

    static VpnState currentState() {
        return vpnState;
    }
}
