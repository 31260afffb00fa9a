/*
 * Lets the user confirm the map point for one stop. On view creation, and on each move_camera
 * event for its stop, reverseGeocode tests the point against a fixed service-area polygon and
 * requests the address. AddressResponseListener then shows the address and enables OK only when
 * the point is inside the area. While a lookup is pending or the map moves, OK is grey and clicks
 * do nothing. On OK the stop index, address, coordinates and starting contact fields go into the
 * fragment's arguments Bundle, which is handed to the ActionListener.
 */
package app.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welnodex.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.neshan.common.model.LatLng;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import network.RequestManager;
import app.util.GeoUtils;

public class AddressFragment extends Fragment {
    public static final int ORIGIN_INDEX = 0;
    public TextView titleView, buttonLabel;
    public TextView addressView;
    public LinearLayout okButton;
    public int destination;
    public Bundle arguments;
    public ActionListener listener;
    public LatLng location;
    public String address;
    /**
     * Gates OK. disableWithMessage sets it false before the click listener is attached, and only
     * AddressResponseListener sets it true, so the unboxing in the click handler always sees a
     * value.
     */
    public Boolean valid;
    public SharedPreferences prefs;

    /**
     * Does two things for location: an immediate point-in-polygon test against the vertices below,
     * and an asynchronous address request whose reply receives that test result. The views must
     * already be bound, since disableWithMessage and the reply write to them.
     */
    public final void reverseGeocode(LatLng location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        ArrayList<LatLng> vertics = new ArrayList<LatLng>();
        vertics.add(new LatLng(36.6265118, 55.1628685));
        vertics.add(new LatLng(36.5459715, 55.1135159));
        vertics.add(new LatLng(36.469854, 55.0791836));
        vertics.add(new LatLng(36.4368644, 55.1353168));
        vertics.add(new LatLng(36.4323193, 55.1354885));
        vertics.add(new LatLng(36.3759371, 55.0844193));
        vertics.add(new LatLng(36.320021, 54.975071));
        vertics.add(new LatLng(36.2463356, 54.8394156));
        vertics.add(new LatLng(36.2385203, 54.6935034));
        vertics.add(new LatLng(36.2788761, 54.7144461));
        vertics.add(new LatLng(36.3166156, 54.7406244));
        vertics.add(new LatLng(36.4469597, 54.9385071));
        vertics.add(new LatLng(36.5230997, 54.9302673));
        vertics.add(new LatLng(36.6035262, 55.0237799));
        vertics.add(new LatLng(36.6808068, 55.1052332));
        vertics.add(new LatLng(36.6543859, 55.1400805));
        vertics.add(new LatLng(36.6334629, 55.1606798));

        // ray casting test: is the location inside the service area polygon
        boolean result = false;
        int n=vertics.size();
        if (n != 0) {
            double latr = Math.toRadians(lat);
            double lngr = Math.toRadians(lng);
            // The first edge runs from the last vertex back to the first, so the polygon closes
            // without repeating a vertex.
            LatLng latLng = vertics.get(n - 1);
            double a1 = Math.toRadians(latLng.getLatitude());
            double o1 = Math.toRadians(latLng.getLongitude());
            Iterator<LatLng> iterator = vertics.iterator();
            int count = 0;

            while (true) {
                if (iterator.hasNext()) {
                    LatLng point = iterator.next();
                    // o2 is the point's longitude measured from the edge start and passed through
                    // GeoUtils.normalizeAngle with the bounds -π and π; oy below is the edge end's
                    // offset, found the same way.
                    double o2 = GeoUtils.normalizeAngle(lngr - o1, -Math.PI, Math.PI);
                    // When the point's latitude equals the edge start's and o2 is 0, the point is
                    // that vertex. The edge is skipped and control falls through to set result
                    // true.
                    if (latr != a1 || o2 != 0.0D) {
                        double a2 = Math.toRadians(point.getLatitude());
                        double lng2 = Math.toRadians(point.getLongitude());
                        double oy = GeoUtils.normalizeAngle(lng2 - o1, -Math.PI, Math.PI);
                        boolean intersects;
                        // An edge is tested only when o2 lies from 0 toward oy and no latitude
                        // touches a pole. Example: with oy 0.02, o2 0.01 passes, while o2 0.03 or
                        // -0.01 fails and counts no crossing.
                        if (!(o2 >= 0.0D && o2 >= oy) && !(o2 < 0.0D && o2 < oy)
                                && !(latr <= -Math.PI / 2) && !(a1 <= -Math.PI / 2)
                                && !(a2 <= -Math.PI / 2) && !(a1 >= Math.PI / 2)
                                && !(a2 >= Math.PI / 2) && !(oy <= -Math.PI)) {
                            // Latitude of the edge interpolated linearly in longitude, a1 + (a2 -
                            // a1) * o2 / oy; when o2 is half of oy it is the mean of a1 and a2.
                            double aint = (a2 * o2 + a1 * (oy - o2)) / oy;
                            // Quick cases: with both ends north of the equator, a point below the
                            // straight line is not crossed. With both ends south, a point on or
                            // above it is. Otherwise tan of the point's latitude is compared with
                            // the great-circle edge's tangent latitude at that longitude. A
                            // crossing means the edge lies at or south of the point.
                            if (a1 >= 0.0D && a2 >= 0.0D && latr < aint) {
                                intersects = false;
                            } else if ((a1 <= 0.0D && a2 <= 0.0D && latr >= aint) || latr >= Math.PI / 2) {
                                intersects = true;
                            } else {
                                double tga = Math.tan(latr);
                                double v1 = (Math.sin(o2) * Math.tan(a2) + Math.sin(oy - o2) * Math.tan(a1)) / Math.sin(oy);
                                intersects = tga >= v1;
                            }
                        } else {
                            intersects = false;
                        }
                        if (intersects) {
                            ++count;
                        }

                        // The current vertex becomes the start of the next edge.
                        a1 = a2;
                        o1 = lng2;
                        continue;
                    }
                } else if ((count & 1) == 0) {
                    break;
                }
                // the location is a vertex, or it is crossed an odd number of times
                result = true;
                break;
            }
        }

        // The test result travels with the request to AddressResponseListener, which uses it to
        // decide whether OK is enabled.
        final Boolean inService=result;

        final String url = "https://api.neshan.org/v5/reverse?lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
        Log.e("customerror", url);
        // A success goes to AddressResponseListener. A failure goes only to ErrorListener, so OK
        // stays grey with the loading text.
        RequestManager.getInstance(getContext()).getRequestQueue().add(new StringRequest(Request.Method.GET,
                url, new AddressResponseListener(this, inService), ErrorListener.INSTANCE) {
            // The API key is sent as a request header through this getHeaders override, not in the
            // query string.
            @Override
            public Map<String, String> getHeaders() {
                String apiKey = "YOUR_NESHAN_API_KEY";
                HashMap<String, String> map = new HashMap<>();
                map.put("Api-Key", apiKey);
                return map;
            }
        });
    }

    /**
     * Only fields are set; location is not put in the Bundle. The arguments Bundle starts empty
     * and is the same object filled on OK.
     */
    public static AddressFragment newInstance(LatLng locationDetail, ActionListener actionListener, int id) {
        final AddressFragment fragment = new AddressFragment();
        fragment.listener = actionListener;
        fragment.destination = id;
        fragment.location = locationDetail;
        fragment.arguments = new Bundle();
        fragment.setArguments(fragment.arguments);
        return fragment;
    }

    /**
     * Values of destination outside 0 to 3 leave both texts as they were.
     */
    public void updateTitles() {
        if (destination == 0) {
            titleView.setText("مبدأ");
            buttonLabel.setText("انتخاب مبدأ");
        } else if (destination == 1) {
            titleView.setText("مقصد اول");
            buttonLabel.setText("انتخاب مقصد اول");
        } else if (destination == 2) {
            titleView.setText("مقصد دوم");
            buttonLabel.setText("انتخاب مقصد دوم");
        } else if (destination == 3) {
            titleView.setText("مقصد سوم");
            buttonLabel.setText("انتخاب مقصد سوم");
        }
    }

    /**
     * Besides greying the button and showing message in its label, this resets valid, so clicks do
     * nothing until an in-service reply arrives.
     */
    public void disableWithMessage(String message) {
        valid = false;
        okButton.setBackgroundColor(getResources().getColor(R.color.Gray));
        buttonLabel.setText(message);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adress, container, false);
        // This preferences file supplies the origin's default name and phone on OK.
        prefs = getActivity().getApplicationContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        titleView = view.findViewById(R.id.FragmentAddress_addresstitletv);
        addressView = view.findViewById(R.id.FragmentAddress_addresstv);
        okButton = view.findViewById(R.id.FragmentAddress_okbutton);
        buttonLabel = view.findViewById(R.id.FragmentAddress_buttontv);
        updateTitles();
        disableWithMessage("در حال دریافت آدرس");
        // A fragment the system restored has no location; MapActivity replaces it with a new one.
        if (location != null)
            reverseGeocode(location);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("errorr", String.valueOf(okButton.isClickable()));
                // valid is true only after an in-service reply. A reply only follows a lookup
                // started with a location, so location is non-null here.
                if (valid) {
                    arguments.putString("action", "addressfragment.action.showaddressdetail");
                    arguments.putInt("id", destination);
                    arguments.putString("address", address);
                    arguments.putDouble("latitude", location.getLatitude());
                    arguments.putDouble("longitude", location.getLongitude());

                    // Only the origin, index 0, is prefilled with the saved name and phone;
                    // destinations start empty. Because the same Bundle is reused, each key
                    // written here replaces the value from an earlier press.
                    if (destination == 0) {
                        arguments.putString("name", prefs.getString("name", null));
                        arguments.putString("phone", prefs.getString("phone", null));
                    } else {
                        arguments.putString("name", "");
                        arguments.putString("phone", "");
                    }
                    arguments.putString("address_detail", "");
                    arguments.putString("description", "");
                    listener.onAction(arguments);
                }
            }
        });
        return view;
    }

    /**
     * The start of a camera move disables OK while the pin moves. A move_camera event for this
     * fragment's stop geocodes the new position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent actionEvent) {
        String action = actionEvent.bundle.getString("action");
        String id = actionEvent.bundle.getString("id");
        Log.e("errorr1", "refresh2");
        // The event's id is text, so "2" matches destination 2; move_camera events for other stops
        // are ignored.
        if (action.equals("move_camera") && String.valueOf(destination).equals(id)) {
            location = new LatLng(actionEvent.bundle.getDouble("latitude"), actionEvent.bundle.getDouble("longitude"));
            reverseGeocode(location);
        }
        // start_move_camera disables OK whatever the event's id.
        if (action.equals("start_move_camera")) {
            disableWithMessage("در حال دریافت آدرس");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("customerror", "pause frag");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the started
        // period.
        EventBus.getDefault().register(this);
        Log.e("customerror", "start frag" + this.getArguments().getString("id"));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("customerror", "stop frag" + this.getArguments().getString("id"));
        EventBus.getDefault().unregister(this);
    }
}
