/*
 * Posts a start_move_camera ActionEvent on the default EventBus whenever the map camera starts
 * moving; the activity passed in is not kept.
 */
package app.address;

import android.os.Bundle;

import com.welnodex.user.Map.MapActivity;

import org.neshan.mapsdk.MapView;

import org.greenrobot.eventbus.EventBus;

public class CameraMoveStartListener implements MapView.OnCameraMoveStartListener {
    public CameraMoveStartListener(MapActivity mapActivity) {

    }

    @Override
    public void onCameraMoveStart(int reason) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "start_move_camera");
        EventBus.getDefault().post(new ActionEvent(bundle));
    }
}
