package wrappers;

import unified.vpn.sdk.Callback;
import unified.vpn.sdk.VpnException;
import unified.vpn.sdk.VpnState;

/**
 * Kind 9: hands the wrapped callback whether the VPN is connected; when the state cannot be read it gets
 * the fallback value. The owner is the screen that asked.
 */
public final class ConnectedStateAdapter implements Callback<VpnState> {
    private final Callback<Boolean> callback;
    private final boolean fallback;

    public ConnectedStateAdapter(int kind, Callback<Boolean> callback, Object owner, boolean fallback) {
        this.callback = callback;
        this.fallback = fallback;
    }

    @Override
    public void success(VpnState state) {
        // Any state other than CONNECTED, including one still connecting, reports false.
        callback.success(state == VpnState.CONNECTED);
    }

    @Override
    public void failure(VpnException e) {
        // A failure is delivered as a success carrying the fallback, so the wrapped callback's
        // failure is never called.
        callback.success(fallback);
    }
}
