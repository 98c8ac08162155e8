package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's secondary screens: the toolbar's up action goes back.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Public so click listeners can take the same back step. It always reports the up action as
     * handled.
     */
    public boolean navigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        return navigateUp();
    }
}
