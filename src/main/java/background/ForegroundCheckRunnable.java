/*
 * Delayed check whose static latest field lets only the newest instance act. Each new absence
 * thereby voids the earlier pending checks without having to remove them.
 */
package background;

import com.welnodex.user.MainActivity;

/**
 * Posted by MainActivity when the app leaves the foreground. Running ten minutes later, it marks
 * the app as backgrounded, so the next ON_START goes back to the splash screen. Only the check of
 * the latest absence marks it: an earlier one, still pending after a short absence, does nothing.
 */
public class ForegroundCheckRunnable implements Runnable {

    private static ForegroundCheckRunnable latest;

    public final MainActivity activity;

    public ForegroundCheckRunnable(MainActivity activity) {
        this.activity = activity;
        // Every construction replaces latest, even if the runnable is never posted.
        latest = this;
    }

    @Override
    public void run() {
        if (latest == this) {
            activity.appBackgrounded = Boolean.TRUE;
        }
    }
}
