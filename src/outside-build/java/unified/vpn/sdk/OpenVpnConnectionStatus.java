/*
 * Extends the base connection status with a list of connection log lines and keeps that list
 * through copies, parcel round trips and JSON export. The parcel holds the base fields first and
 * then the log, and the parcel constructor reads them back in that order. with() and cloneWith()
 * build new instances from this object's fields and pass on the same log list reference rather
 * than a copy.
 */
package unified.vpn.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OpenVpnConnectionStatus extends ConnectionStatus {

    public static final Parcelable.Creator<OpenVpnConnectionStatus> CREATOR = new Parcelable.Creator<OpenVpnConnectionStatus>() {
        @NonNull
        @Override
        public OpenVpnConnectionStatus createFromParcel(Parcel source) {
            return new OpenVpnConnectionStatus(source);
        }

        @NonNull
        @Override
        public OpenVpnConnectionStatus[] newArray(int size) {
            return new OpenVpnConnectionStatus[size];
        }
    };

    /**
     * Stored as passed in, without copying, so later changes the caller makes to the list also
     * show up here.
     */
    private final List<String> connectionLog;

    public OpenVpnConnectionStatus(List<IpsInfo> openSuccessInfo, List<IpsInfo> openFailInfo, String providerName, String connectionSessionId, String version, List<String> connectionLog) {
        super(openSuccessInfo, openFailInfo, providerName, connectionSessionId, version);
        this.connectionLog = connectionLog;
    }

    public OpenVpnConnectionStatus(List<IpsInfo> openSuccessInfo, List<IpsInfo> openFailInfo, String providerName, String connectionSessionId, String version, ConnectionAttemptId id, List<String> connectionLog) {
        super(openSuccessInfo, openFailInfo, providerName, connectionSessionId, version, id);
        this.connectionLog = connectionLog;
    }

    public OpenVpnConnectionStatus(Parcel parcel) {
        super(parcel);
        // Must come after super(parcel), because writeToParcel writes the log after the base
        // fields.
        connectionLog = parcel.createStringArrayList();
    }

    @Override
    public @NonNull ConnectionStatus with(@NonNull ConnectionAttemptId cId) {
        return new OpenVpnConnectionStatus(getSuccessInfo(),
                getFailInfo(),
                getProtocol(),
                getSessionId(),
                getProtocolVersion(),
                cId,
                connectionLog);
    }

    @Override
    public @NonNull ConnectionStatus cloneWith(@NonNull ConnectionStatus status) {
        // Copies only when both protocol and session id match the given status. The copy takes
        // every value, including the attempt id, from this object, not from the argument. On a
        // mismatch this same instance is returned.
        if (getProtocol().equals(status.getProtocol())
                && getSessionId().equals(status.getSessionId())) {
            return new OpenVpnConnectionStatus(getSuccessInfo(),
                    getFailInfo(),
                    getProtocol(),
                    getSessionId(),
                    getProtocolVersion(),
                    getConnectionAttemptId(),
                    connectionLog);
        }
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(connectionLog);
    }

    @NonNull
    @Override
    public JSONArray asJsonArray() {
        JSONArray status = super.asJsonArray();
        // If a JSONException occurs, it is swallowed and the base array is returned with no log
        // object appended.
        try {
            JSONObject connLog = new JSONObject();
            JSONArray entries = new JSONArray();
            for (String item : connectionLog) {
                entries.put(item);
            }
            // Adds one object at the end of the base array. For example, log lines "a" and "b"
            // give {"connection_log":["a","b"]}.
            connLog.put("connection_log", entries);
            status.put(connLog);
        } catch (JSONException ignore) {
        }
        return status;
    }
}
