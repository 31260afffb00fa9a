package app.address;

import com.welnodex.user.Map.MapActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Keeps no reference to the activity and does nothing when the task completes.
 */
public class MapTaskCallback implements OnCompleteListener<Void> {

    public MapTaskCallback(MapActivity mapActivity) {

    }

    @Override
    public void onComplete(Task<Void> task) {
    }
}
