/*
 * Wraps a possibly null NetworkInfo as a ConnectionInfo, answering connectivity and type queries
 * without failing on null. Two instances are equal when the extra info, detailed state, state and
 * type all match. hashCode hashes exactly those four fields, so it stays consistent with equals.
 */
package unified.vpn.sdk;

import android.net.NetworkInfo;

import java.util.Objects;

class ConnectionInfoCompat implements ConnectionInfo {
    final NetworkInfo networkInfo;

    public String toString() {
        return "NetworkInfoExtended{networkInfo=" + this.networkInfo + "}";
    }

    public ConnectionInfoCompat(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public boolean isConnected() {
        return this.networkInfo != null && this.networkInfo.isConnected();
    }

    @Override
    public int getNetworkType() {
        if (this.networkInfo != null) {
            return this.networkInfo.getType();
        }
        // With no NetworkInfo a fixed type of 8 is returned instead of failing.
        return 8; // dummy type
    }

    @Override
    public NetworkInfo getNetworkInfo() {
        return this.networkInfo;
    }

    public int hashCode() {
        if (this.networkInfo != null) {
            return Objects.hash(this.networkInfo.getExtraInfo(), this.networkInfo.getDetailedState(),
                    this.networkInfo.getState(), this.networkInfo.getType());
        }

        // Every instance without a NetworkInfo hashes to 0, consistent with equals treating two
        // null infos as equal.
        return 0;
    }

    public boolean equals(Object other) {
        if (!(other instanceof ConnectionInfo)) {
            // Anything that is not a ConnectionInfo falls back to Object identity.
            return super.equals(other);
        }

        // The other side's info is read through the interface, so any ConnectionInfo
        // implementation can compare equal to this one.
        NetworkInfo otherNetworkInfo = ((ConnectionInfo) other).getNetworkInfo();
        if (this.networkInfo == null && otherNetworkInfo == null) {
            return true;
        }

        if (this.networkInfo == null || otherNetworkInfo == null) {
            return false;
        }

        return compareStrings(
                this.networkInfo.getExtraInfo(),
                otherNetworkInfo.getExtraInfo())
                && this.networkInfo.getDetailedState() == otherNetworkInfo.getDetailedState()
                && this.networkInfo.getState() == otherNetworkInfo.getState()
                && this.networkInfo.getType() == otherNetworkInfo.getType();
    }

    /**
     * Two nulls match and a single null does not, so equals needs no null checks of its own for
     * the extra info.
     */
    private static boolean compareStrings(String a, String b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }
}
