/*
 * Receives marker taps from the map view and ignores them; the activity passed in is not stored.
 */
package app.orders.ui;

import com.welnodex.user.ui.order.RequestActivity;

import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;

public class MarkerClickListener implements MapView.OnMarkerClickListener {
    public MarkerClickListener(RequestActivity activity) {
        //empty
    }

    @Override
    public void OnMarkerClicked(Marker marker) {
    }
}
