/*
 * Reacts to the end of a map camera movement. It stores the new camera target on the activity and
 * lets the activity react through onCameraTargetChanged. It then posts a move_camera ActionEvent
 * on the default EventBus, carrying the coordinates and the selected index.
 */
package app.address;

import android.os.Bundle;

import com.welnodex.user.Map.MapActivity;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;

import org.greenrobot.eventbus.EventBus;

public class CameraMoveFinishedListener implements MapView.OnCameraMoveFinishedListener {
    public  final MapActivity mapActivity;

    @Override
    public void onCameraMoveFinished(int reason) {
        mapActivity.cameraTarget = new LatLng(mapActivity.mapView.getCameraTargetPosition().getLatitude(),mapActivity.mapView.getCameraTargetPosition().getLongitude());
        mapActivity.onCameraTargetChanged();
        Bundle bundle = new Bundle();
        bundle.putString("action", "move_camera");
        bundle.putDouble("latitude", mapActivity.cameraTarget.getLatitude());
        bundle.putDouble("longitude", mapActivity.cameraTarget.getLongitude());
        // The index travels as a string under id, not as an int.
        bundle.putString("id", String.valueOf(mapActivity.selectedIndex));
        EventBus.getDefault().post(new ActionEvent(bundle));
    }
    public CameraMoveFinishedListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }
}
