/*
 * Receives the result of an in-app review request. Only when the request succeeded does it have
 * the main screen's review manager launch the review flow with the returned ReviewInfo.
 */
package review;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.taltafen.vpnmasterapp.activities.MainActivity1;

/** Kind 14: launches the review flow once the request succeeds; a failed request is ignored. */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    private final MainActivity1 activity;

    public ReviewCompleteListener(int kind, MainActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<ReviewInfo> task) {
        // Task.getResult throws on a failed task, so this check must stay in front of it.
        if (task.isSuccessful()) {
            activity.getInAppReviewManager().launchReviewFlow(activity, task.getResult());
        }
    }
}
