/*
 * Extends the base connection snapshot with the platform Network handle, the active network's info
 * and the network's capabilities. equals first applies the base NetworkInfo comparison, then
 * requires matching Network handles and agreement on a fixed set of capability flags. hashCode
 * adds the Network hash to the base hash so that equal snapshots still hash alike. The
 * active-network info appears only in toString and plays no part in equality.
 */
package unified.vpn.sdk;

import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConnectionInfoApi21 extends ConnectionInfoCompat {
    /**
     * Capability ids compared by sameCapabilities; any other capability the two objects hold is
     * ignored.
     */
    private static final List<Integer> CAP_CHECK = new ArrayList();

    static {
        CAP_CHECK.add(17);
        CAP_CHECK.add(16);
        CAP_CHECK.add(12);
    }

    private final NetworkCapabilities capabilities;
    private final Network network;
    private final NetworkInfo activeNetwork;

    public ConnectionInfoApi21(NetworkInfo networkInfo,
                               Network network,
                               NetworkInfo activeNetworkInfo,
                               NetworkCapabilities capabilities) {
        super(networkInfo);
        this.network = network;
        this.activeNetwork = activeNetworkInfo;
        this.capabilities = capabilities;
    }

    public String toString() {
        StringBuilder append = new StringBuilder("NetworkInfoExtendedApi23{").append("networkInfo=").append(this.networkInfo);
        append.append(", network=").append(this.network);
        append.append(", activeNetworkInfo=").append(this.activeNetwork);
        append.append(", capabilities=").append(this.capabilities);
        append.append('}');
        return append.toString();
    }

    public int hashCode() {
        // A null Network adds 0, in line with sameNetwork treating two null handles as the same.
        return super.hashCode() + (this.network == null ? 0 : this.network.hashCode());
    }

    public boolean equals(Object obj) {
        if (obj instanceof ConnectionInfoApi21) {
            ConnectionInfoApi21 other = (ConnectionInfoApi21) obj;
            return super.equals(obj) && sameNetwork(other) && sameCapabilities(other);
        } else {
            // Against a ConnectionInfo of another class only the base NetworkInfo fields are
            // compared, so network and capabilities are not checked.
            return super.equals(obj);
        }
    }

    private boolean sameNetwork(ConnectionInfoApi21 other) {
        // One side null and the other not is a mismatch; both null counts as the same network.
        if ((this.network == null && other.network != null)
                || (this.network != null && other.network == null)) {
            return false;
        } else {
            if (this.network != null && !this.network.equals(other.network)) {
                return false;
            } else {
                return true;
            }
        }
    }

    private boolean sameCapabilities(ConnectionInfoApi21 other) {
        NetworkCapabilities otherCapability = other.capabilities;
        NetworkCapabilities thisCapability = this.capabilities;
        if (thisCapability == null && otherCapability == null) {
            return true;
        } else {
            if (thisCapability != null && otherCapability != null) {
                Iterator it = CAP_CHECK.iterator();

                Integer cap;
                // Walks CAP_CHECK and stops at the first id the two hold differently: if this has
                // 12 and 16 but the other only 12, 17 matches (neither has it), 16 differs and the
                // result is false. Running out of ids returns true.
                do {
                    if (!it.hasNext()) {
                        return true;
                    }

                    cap = (Integer) it.next();
                } while (this.capabilities.hasCapability(cap)
                        == otherCapability.hasCapability(cap));

                return false;
            } else {
                return false;
            }
        }
    }

    public NetworkCapabilities getNetworkCapabilities() {
        return this.capabilities;
    }
}
