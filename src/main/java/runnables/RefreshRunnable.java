package runnables;

import android.os.SystemClock;

import com.taltafen.vpnmasterapp.activities.MainActivity1;

import java.util.Locale;

/** Kind 20: shows the time connected (hh:mm:ss) on the main screen, once a second. */
public final class RefreshRunnable implements Runnable {
    private final MainActivity1 activity;
    /** When the screen first saw the connection (elapsed realtime), 0 while none is shown. */
    public long connectedAt;

    public RefreshRunnable(int kind, MainActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // For example, 3725 seconds since connectedAt shows 01:02:05. Hours are not wrapped, so
        // 90000 seconds shows 25:00:00.
        long seconds = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
        activity.getTimeText().setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        // It reposts itself every run, so the ticking goes on until this runnable is removed from
        // the handler.
        activity.getHandler().postDelayed(this, 1000);
    }
}
