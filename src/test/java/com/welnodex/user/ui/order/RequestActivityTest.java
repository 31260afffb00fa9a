/*
 * Checks the order-detail screen end to end under Robolectric. A cash delivery with an origin and
 * three destinations is posted to the test server. MainActivity's order list is opened, its single
 * row's show button is clicked, and RequestActivity is built from the intent that click started.
 * The test then checks four things: the map holds one marker per stop, the origin's address and
 * description fill the header views, and the slider holds only the three destinations. Picking a
 * slider card, the origin row or a slider page must move the map camera to that stop.
 */
package com.welnodex.user.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welnodex.user.AppHarness;
import com.welnodex.user.MainActivity;
import com.welnodex.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.mapsdk.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest extends AppHarness {

    static double lat(MapView map) { return map.getCameraTargetPosition().getLatitude(); }

    @Test
    public void orderDetailMapAndCarousel() throws Exception {
        String key = loggedIn("09120000201", "Ali");
        // add-delivery reads x<i> as the longitude and y<i> as the latitude, so stop 0 is the
        // origin at latitude 35.70 and longitude 51.40, and stop 3 is the last destination at
        // latitude 35.73.
        post("add-delivery", "securityKey", key, "cityId", "1", "discountCode", "", "paymentType", "cash",
                "x0", "51.40", "y0", "35.70", "name0", "A", "phone0", "09120000002", "address0", "origin st", "description0", "ring",
                "x1", "51.41", "y1", "35.71", "name1", "B", "phone1", "09120000003", "address1", "first st", "description1", "",
                "x2", "51.42", "y2", "35.72", "name2", "C", "phone2", "09120000004", "address2", "second st", "description2", "",
                "x3", "51.43", "y3", "35.73", "name3", "D", "phone3", "09120000005", "address3", "third st", "description3", "");
        MainActivity main = main("map");
        RecyclerView orders = main.findViewById(R.id.OrderFragment_recycler);
        await(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so the
        // list gets a layout before the lookup; the slider below needs the same.
        layout(orders, 1800);
        orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ShowDeliveryRecycler_showbutton).performClick();

        // Robolectric records the started intent without launching it, so the activity is built
        // from that intent.
        RequestActivity r = Robolectric.buildActivity(RequestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        MapView map = r.findViewById(R.id.map);
        // Markers follow stop order, so index 3 is the last destination.
        assertEquals(4, map.getMarkers().size());
        assertEquals(35.73, map.getMarkers().get(3).getLatLng().getLatitude(), 1e-9);
        assertEquals("origin st", ((TextView) r.findViewById(R.id.RequestActivity_restaurantaddresstv)).getText().toString());
        assertEquals("ring", ((TextView) r.findViewById(R.id.RequestActivity_descriptiontv)).getText().toString());
        ViewPager2 slider = r.findViewById(R.id.RequestActivity_slider);
        assertEquals(3, slider.getAdapter().getItemCount());
        layout(slider, 1800);
        // ViewPager2 hosts its pages in an inner RecyclerView, its first child; position 1 is the
        // second destination.
        View card = ((RecyclerView) slider.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("second st", ((TextView) card.findViewById(R.id.OrderSlider_addresstv)).getText().toString());
        assertEquals("مقصد دوم", ((TextView) card.findViewById(R.id.OrderSlider_addressnametv)).getText().toString());

        card.performClick();
        assertEquals(35.72, lat(map), 1e-9);
        r.findViewById(R.id.RequestActivity_mabdalayout).performClick();
        assertEquals(35.70, lat(map), 1e-9);
        assertEquals(51.40, map.getCameraTargetPosition().getLongitude(), 1e-9);
        slider.setCurrentItem(2, false);
        assertEquals(35.73, lat(map), 1e-9);
    }
}
