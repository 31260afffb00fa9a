/*
 * Keeps the map on the address pager's current page by centring the activity's map on that page's
 * coordinates, both while pages scroll and when one is selected.
 */
package app.orders.ui;

import androidx.viewpager2.widget.ViewPager2;

import com.welnodex.user.ui.order.RequestActivity;

import org.neshan.common.model.LatLng;

public class MarkerPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final RequestActivity activity;

    public MarkerPageChangeCallback(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position must be a valid index into activity.addresses; during a scroll it is the first
        // page currently shown, so the map follows that page.
        activity.focusOnLocation(new LatLng(activity.addresses.get(position).latitude,
                activity.addresses.get(position).longitude)
        );
    }

    @Override
    public void onPageSelected(int position) {
        activity.focusOnLocation(
                new LatLng(activity.addresses.get(position).latitude,
                        activity.addresses.get(position).longitude)
        );
    }


}
