package review.flow.listener;

import android.app.Activity;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * Ends the screen that ran the review flow once the flow completes, whatever its outcome.
 */
public class ReviewFlowCompleteListener implements OnCompleteListener<Void> {
    private final Activity activity;

    public ReviewFlowCompleteListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        activity.finish();
    }
}
