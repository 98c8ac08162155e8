package base;

import android.app.Application;

import prefs.AppPreferences;
import storage.SharedPrefs;

/**
 * Makes the preference stores ready before any screen starts.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so screens find the stores ready.
        AppPreferences.init(this);
        SharedPrefs.init(this);
    }
}
