package wrappers;

import unified.vpn.sdk.Callback;
import unified.vpn.sdk.VpnException;

/** Kind 25: passes the SDK's answer on to the wrapped callback. */
public final class CallbackAdapter<T> implements Callback<T> {
    private final Callback<T> callback;

    public CallbackAdapter(int kind, Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void success(T result) {
        // Both results are passed through unchanged, on the thread that delivered them.
        callback.success(result);
    }

    @Override
    public void failure(VpnException e) {
        callback.failure(e);
    }
}
