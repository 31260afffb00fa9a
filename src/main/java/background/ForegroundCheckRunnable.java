package background;

import com.welnodex.user.MainActivity;

/**
 * Posted by MainActivity when the app leaves the foreground. Running ten minutes later, it marks
 * the app as backgrounded, so the next ON_START goes back to the splash screen.
 */
public class ForegroundCheckRunnable implements Runnable {

    public final MainActivity activity;

    public ForegroundCheckRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.appBackgrounded = Boolean.TRUE;
    }
}
