package permissions;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

/** Kind 12: the answer to the notification permission request; the app runs either way. */
public final class PermissionCallback implements ActivityResultCallback<Boolean> {
    public PermissionCallback(int kind) {
    }

    @Override
    public void onActivityResult(Boolean granted) {
        // Only logs; a denial changes nothing.
        Log.i("MainActivity", "notification permission granted: " + granted);
    }
}
