package app.address;

import com.welnodex.user.Map.MapActivity;

import a3.b_2;
import a3.o_2;

/**
 * Keeps no reference to the activity and does nothing on error.
 */
public class MapTaskCallback implements b_2<Void> {

    public MapTaskCallback(MapActivity mapActivity) {

    }

    @Override
    public void d(o_2 error) {
    }
}
