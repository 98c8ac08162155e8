/*
 * Reports the device's network state for the NetworkTypeSource contract, using the
 * ConnectivityManager and WifiManager fetched from the ManagerProvider on every call.
 * getNetworkStatus builds the central snapshot, combining Wi-Fi SSID, BSSID and security with a
 * generic type taken from the active network. getGenericNetworkType and getNetworkSecurity both
 * derive their answers from that snapshot. getDetailedNetworkType, getNetworkTypeRaw and isVpn
 * read the active NetworkInfo directly, and the last two can fall back to data carried in an
 * intent. No state is kept beyond the three collaborators supplied to the constructor.
 */
package unified.vpn.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

class NetworkTypeSourceCompat implements NetworkTypeSource {
    protected final Context context;
    protected final ManagerProvider managerProvider;
    private final ConnectionObserverFactory connectionObserverFactory;

    public NetworkTypeSourceCompat(Context context,
                                   ManagerProvider managerProvider,
                                   ConnectionObserverFactory connectionObserverFactory) {
        this.managerProvider = managerProvider;
        this.context = context;
        this.connectionObserverFactory = connectionObserverFactory;
    }

    @Override
    public NetworkTypeObserver observe() {
        // A new observer is built on every call, each receiving this instance as its source.
        return new NetworkTypeObserver(this.context, this, this.connectionObserverFactory);
    }

    @Override
    public boolean isNetworkIpV6Only() {
        // The method returns true only when a non-loopback, non-link-local IPv6 address was seen
        // and no such IPv4 address was.
        boolean result = true;
        boolean hasIpv6 = false;
        Enumeration interfaces;
        boolean hasIpv4 = false;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch(Throwable ignored) {
            // If the interfaces cannot be listed, both flags are still false, so the answer is
            // false.
            return !hasIpv6 || hasIpv4 ? false : result;
        }

        try {
            while(interfaces.hasMoreElements()) {
                Enumeration addresses = ((NetworkInterface)interfaces.nextElement()).getInetAddresses();
                while(addresses.hasMoreElements()) {
                    InetAddress address = (InetAddress)addresses.nextElement();
                    if(!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        // The first qualifying IPv4 address sets hasIpv4; after that, every
                        // address, IPv4 or not, falls through to the IPv6 check.
                        if(hasIpv4 || !(address instanceof Inet4Address)) {
                            if(!hasIpv6 && (address instanceof Inet6Address)) {
                                hasIpv6 = true;
                            }
                        }
                        else {
                            hasIpv4 = true;
                        }
                    }
                }
            }
        } catch(Throwable ignored) {
        }

        // Exceptions raised during the loop are swallowed, so the answer reflects only the
        // addresses read before the failure.
        return !hasIpv6 || hasIpv4 ? false : result;
    }

    @Override
    public NetworkStatus.GenericNetworkType getGenericNetworkType(Intent intent) {
       // The intent is ignored; the answer comes from a fresh status snapshot.
       return getNetworkStatus().getGenericNetworkType();
    }

    @Override
    public int getWifiSignalLevel() {
        int signalLevel = 5;
        int noSignal = 0;
        WifiManager wifiManager;
        // Signal is reported only while the active network is classified as WiFi; any other type
        // yields 0.
        if(this.getDetailedNetworkType() != NetworkStatus.NetworkType.WiFi) {
            return 0;
        }

        wifiManager = this.managerProvider.getWifiManager();
        if(wifiManager == null) {
            return noSignal;
        }

        // With five levels, calculateSignalLevel returns a value from 0 to 4.
        return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), signalLevel);
    }

    @Override
    public NetworkStatus.Security getNetworkSecurity() {
        // Building the full snapshot here can query configured Wi-Fi networks, which needs
        // location permission.
        return getNetworkStatus().getSecurity();
    }

    @Override
    public NetworkStatus.NetworkType getDetailedNetworkType() {
        ConnectivityManager cm = this.managerProvider.getConnectivityManager();
        if(cm == null) {
            return NetworkStatus.NetworkType.UNKNOWN;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Unlike getNetworkStatus, which accepts connecting networks, this requires the CONNECTED
        // state.
        if(networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return NetworkStatus.NetworkType.NO_CONNECTION;
        }

        int networkType = networkInfo.getType();
        // Types 0 and 2 through 5 are all refined by subtype. Type 1 maps to WiFi, and every other
        // type is UNKNOWN.
        switch(networkType) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5: {
                return this.getCellularType(networkInfo.getSubtype());
            }
            case 1: {
                return NetworkStatus.NetworkType.WiFi;
            }
        }

        return NetworkStatus.NetworkType.UNKNOWN;
    }

    /**
     * Subtypes outside 1 through 18, including 0, map to UNKNOWN. The case order does not matter
     * because each case returns directly.
     */
    private NetworkStatus.NetworkType getCellularType(int subtype) {
        switch(subtype) {
            case 1: {
                return NetworkStatus.NetworkType.GPRS;
            }
            case 2: {
                return NetworkStatus.NetworkType.EDGE;
            }
            case 3: {
                return NetworkStatus.NetworkType.UMTS;
            }
            case 4: {
                return NetworkStatus.NetworkType.CDMA;
            }
            case 5: {
                return NetworkStatus.NetworkType.EVDO_0;
            }
            case 6: {
                return NetworkStatus.NetworkType.EVDO_A;
            }
            case 7: {
                return NetworkStatus.NetworkType.xRTT;
            }
            case 8: {
                return NetworkStatus.NetworkType.HSDPA;
            }
            case 9: {
                return NetworkStatus.NetworkType.HSUPA;
            }
            case 10: {
                return NetworkStatus.NetworkType.HSPA;
            }
            case 11: {
                return NetworkStatus.NetworkType.IDEN;
            }
            case 12: {
                return NetworkStatus.NetworkType.EVDO_B;
            }
            case 13: {
                return NetworkStatus.NetworkType.LTE;
            }
            case 14: {
                return NetworkStatus.NetworkType.EHRPD;
            }
            case 15: {
                return NetworkStatus.NetworkType.HSPAP;
            }
            case 17: {
                return NetworkStatus.NetworkType.TD_SCDMA;
            }
            case 16: {
                return NetworkStatus.NetworkType.GSM;
            }
            case 18: {
                return NetworkStatus.NetworkType.IWLAN;
            }
            default:
        }

        return NetworkStatus.NetworkType.UNKNOWN;
    }

    @Override
    public int getNetworkTypeRaw(Intent intent) {
        NetworkInfo networkInfo = this.getNetworkInfo(intent);
        // The raw platform type integer is returned only when connected; otherwise the NONE code
        // is returned, so callers must compare against that code rather than against zero.
        if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return networkInfo.getType();
        }

        return NetworkStatus.GenericNetworkType.NONE.code();
    }

    @Override
    public boolean isVpn(Intent intent) {
        android.os.Bundle extras;
        int vpnNetworkType = 17;
        if(intent != null) {
            extras = intent.getExtras();
        }
        else {
            extras = null;
        }

        if(extras != null) {
            // When the intent has any extras, the decision rests only on the "networkType" extra
            // being 17. A missing key defaults to 0 and gives false, and no lookup of network info
            // is made.
            return extras.getInt("networkType", 0) == vpnNetworkType;
        }

        NetworkInfo networkInfo = this.getNetworkInfo(intent);
        // The type name is compared case-insensitively with "VPN".
        return networkInfo != null && networkInfo.getTypeName().equalsIgnoreCase("VPN");
    }

    /**
     * The active network from ConnectivityManager takes precedence. The intent's "networkInfo"
     * parcelable is used only when there is no active network or no manager.
     */
    private NetworkInfo getNetworkInfo(Intent intent) {
        NetworkInfo activeNetworkInfo;
        ConnectivityManager connectivityManager = this.managerProvider.getConnectivityManager();
        if(connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo != null) {
                return activeNetworkInfo;
            }
        }
        if(intent == null) {
            return null;
        }

        return (NetworkInfo)intent.getParcelableExtra("networkInfo");
    }

    String clearValue(String str) {
        // Quote characters are stripped from an SSID, so "Home" becomes Home, and null becomes an
        // empty string.
        return str != null ? str.replace("\"", "") : "";
    }

    /**
     * A null from getSecurityForM, meaning no permission, no configured list or no matching entry,
     * is turned into UNKNOWN, as is a missing WifiManager.
     */
    public NetworkStatus.Security getSecurity(WifiInfo wifiInfo) {
        WifiManager wifiManager = this.managerProvider.getWifiManager();
        if(wifiManager != null) {
            NetworkStatus.Security result = getSecurityForM(wifiInfo, wifiManager);
            if(result != null) {
                return result;
            }
        }

        return NetworkStatus.Security.UNKNOWN;
    }

    private NetworkStatus.Security getSecurityForM(WifiInfo wifiInfo, WifiManager wifiManager) {
        // Without fine location permission, the configured-network lookup is skipped and null is
        // returned.
        int result = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if(result != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if(configuredNetworks == null) {
            return null;
        }

        for(WifiConfiguration configuration : configuredNetworks) {
            // Matching is by networkId, and the first configuration with the same id decides the
            // result.
            if(wifiInfo.getNetworkId() != configuration.networkId) {
                continue;
            }

            // Key management index 0 is NONE, i.e. an open network
            if(configuration.allowedKeyManagement.get(0)) {
                return NetworkStatus.Security.OPEN;
            }

            // Any matching configuration whose key management does not allow NONE is treated as
            // SECURE.
            return NetworkStatus.Security.SECURE;
        }

        return null;
    }

    @Override
    public synchronized NetworkStatus getNetworkStatus() {
        NetworkInfo networkInfo;
        String ssid;
        String bssid;
        NetworkStatus.GenericNetworkType genericType;
        WifiManager wifiManager;
        NetworkStatus.Security security;
        String networkStatusString;
        WifiInfo wifiInfo;
        NetworkInfo.DetailedState state;
        networkStatusString = "";
        genericType = NetworkStatus.GenericNetworkType.NONE;
        // bssid starts as the same empty string as networkStatusString, so, like ssid, it stays
        // empty unless Wi-Fi details are read.
        bssid = networkStatusString;
        ssid = "";
        security = NetworkStatus.Security.UNKNOWN;
        wifiManager = this.managerProvider.getWifiManager();
        ConnectivityManager connectivityManager = this.managerProvider.getConnectivityManager();
        if(wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                // Wi-Fi details are filled in from the supplicant state alone, even when the
                // active network is mobile. OBTAINING_IPADDR counts so that a network still
                // getting its address is reported.
                if(state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    ssid = this.clearValue(wifiInfo.getSSID());
                    bssid = this.clearValue(wifiInfo.getBSSID());
                    security = this.getSecurity(wifiInfo);
                }
            }
        }

        if(connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
            // Connecting networks count too, so a mobile network that is still connecting already
            // yields MOBILE.
            if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                int networkType = networkInfo.getType();
                NetworkStatus.GenericNetworkType resultType;
                // Types 0 and 2 through 5 become MOBILE, 1 becomes WIFI, 9 becomes LAN, and
                // anything else becomes NONE.
                switch(networkType) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        resultType = NetworkStatus.GenericNetworkType.MOBILE;
                        break;
                    }
                    case 1: {
                        resultType = NetworkStatus.GenericNetworkType.WIFI;
                        break;
                    }
                    case 9: {
                        resultType = NetworkStatus.GenericNetworkType.LAN;
                        break;
                    }
                    default: {
                        resultType = NetworkStatus.GenericNetworkType.NONE;
                    }
                }

                genericType = resultType;
            }
        }

        // When neither manager is available, the result is NONE with empty SSID and BSSID and
        // UNKNOWN security.
        NetworkStatus networkStatusResult = new NetworkStatus(genericType, ssid, bssid, security);
        return networkStatusResult;
    }
}
