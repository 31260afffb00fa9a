/*
 * Receives camera-idle events from the map view and does nothing with them.
 */
package app.orders.ui;

import com.welnodex.user.ui.order.RequestActivity;

import org.neshan.mapsdk.MapView;

public class CameraIdleListener implements MapView.OnCameraIdleListener {
    public CameraIdleListener(RequestActivity activity) {
        //empty
    }

    @Override
    public void onCameraIdle() {
    }
}
