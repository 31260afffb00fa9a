/*
 * Drives a map screen where the user picks an origin and then destinations one index at a time,
 * fills in each stop's details, and ends on a payment screen. Fragments in frame_layout report
 * each step through onAction bundles keyed by an "action" string. onAction and onBackPressed then
 * update the shared addresses list, selectedIndex, the finalShown and isEditing flags and the
 * markers map, swap in the next fragment, and refresh the pin and title. Separately, a fused
 * location client is set up in onStart and focusOnUserLocation, gated by a location-on check, a
 * runtime permission and a settings check, and keeps the user's marker current. After payment, a
 * new intent or a dismissed error dialog asks the server for the delivery's state.
 */
package com.welnodex.user.Map;

import app.address.ActionEvent;
import app.address.ActionListener;
import app.address.AddressDetailFragment;
import app.address.AddressFragment;
import app.address.AddressItem;
import app.address.CameraMoveFinishedListener;
import app.address.CameraMoveStartListener;
import app.address.PaymentFragment;
import app.address.SearchFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.carto.styles.AnimationStyle;
import com.carto.styles.AnimationStyleBuilder;
import com.carto.styles.AnimationType;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.styles.PolygonStyle;
import com.carto.styles.PolygonStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.welnodex.user.WelnodexApi;
import com.welnodex.user.DeliveryRequest;
import com.welnodex.user.MainActivity;
import com.welnodex.user.NetworkErrorHandler;
import com.welnodex.user.R;
import com.welnodex.user.ResultHandler;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;
import org.neshan.mapsdk.model.Polygon;

import network.RequestManager;

import dialog.ConfirmDialog;
import dialog.ConfirmListener;
import dialog.ErrorDialog;
import dialog.ProgressDialog;

import static android.content.ContentValues.TAG;

/**
 * Implements both callback interfaces itself, so the confirm dialog and every fragment report back
 * to this one object.
 */
public class MapActivity extends AppCompatActivity implements ConfirmListener , ActionListener {

    ImageView pinImage;
    TextView addressTitleView;
    ImageView searchButton;
    FloatingActionButton locationButton;
    LinearLayout backButton;
    public MapView mapView;
    /**
     * Newest fix from the location callback; drawUserMarker and focusOnUserLocation skip their
     * work while it is null.
     */
    Location userLocation;
    /**
     * The single marker for the user's position; drawUserMarker removes the old one before adding
     * the new one, so at most one is on the map.
     */
    Marker userMarker;
    /**
     * Stops in order: index 0 is the origin and later indices are destinations. selectedIndex
     * points into this list, or one past its end while a new stop is being picked.
     */
    ArrayList<AddressItem> addresses;

    ConfirmDialog confirmDialog;
    ErrorDialog errorDialog;
    ProgressDialog progressDialog;

    /**
     * Sent with every delivery-state request; it stays null if nothing was stored under that
     * preference key.
     */
    String securityKey;

    /**
     * Both listener fields hold this activity and are handed to dialogs and fragments as their
     * callbacks.
     */
    ConfirmListener confirmListener;
    ActionListener actionListener;

    /**
     * Set by onStart's check or by a successful settings dialog; focusOnUserLocation reads it to
     * choose between the confirm dialog and a fresh location setup.
     */
    Boolean locationEnabled;


    /**
     * All five location objects are rebuilt together by createLocationRequest on each onStart,
     * confirm and focus tap; checkLocationSettings and onPause use whichever set is current.
     */
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private SettingsClient settingsClient;

    /**
     * askPermissionAgain lets a permanent denial open the app settings page once, until
     * focusOnUserLocation sets it again. isEditing tells the payment-bound confirm step whether
     * the stop overwrites its slot (edit) or is appended (new destination).
     */
    Boolean askPermissionAgain = true, isEditing;

    /**
     * deliveryId comes from the pay action and identifies the delivery in checkDeliveryState.
     */
    public int selectedIndex = 0, deliveryId;
    public static final int DEFAULT_INDEX = 0;

    /**
     * True during the first forward pass and after returning to payment. False while a stop is
     * edited or added from the payment screen, so confirming it or pressing back goes straight
     * back to payment.
     */
    Boolean finalShown = true;

    /**
     * The starting camera position, and afterwards the point that each new address or search
     * fragment starts from.
     */
    LatLng center = new LatLng(36.421843, 54.967873);
    /**
     * Read by onCameraTargetChanged, which expects it to hold the camera's latest target when
     * called.
     */
    public LatLng cameraTarget;
    /**
     * Kept so drawBoundary can remove the previous outline before adding a new one.
     */
    Polygon boundary;
    AnimationStyle animationStyle;
    /**
     * Stop markers keyed by stop index, so removeStopMarker and the delete action can find the
     * marker for a given stop.
     */
    HashMap<Integer, Marker> markers = new HashMap<>();

    /**
     * Wires up the map, views, dialogs and buttons, then opens the origin step: selectedIndex
     * starts at 0, so the first fragment shown is the picker for the origin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        confirmListener = this;
        actionListener = this;
        mapView = findViewById(R.id.map);
        mapView.setMapStyle(1);
        mapView.setPoiEnabled(true);
        // The camera jumps to center with no animation, then zooms to 15 over a quarter second;
        // moveMapTo and addStopMarker reuse the same zoom.
        mapView.moveCamera(center, 0);
        mapView.setZoom(15, 0.25f);
        // Both camera listeners receive this activity, so camera moves can reach its state.
        mapView.setOnCameraMoveFinishedListener(new CameraMoveFinishedListener(this));
        mapView.setOnCameraMoveStartListener(new CameraMoveStartListener(this));
        // The service-area outline is drawn once at creation.
        drawBoundary();
        pinImage = findViewById(R.id.MainActivity_piniv);
        addressTitleView = findViewById(R.id.MainActivity_addresstitletv);
        searchButton = findViewById(R.id.MainActivity_searchbutton);
        locationButton = findViewById(R.id.MainActivity_locationbutton);
        backButton = findViewById(R.id.MainActivity_backbutton);
        addresses = new ArrayList<>();
        // The tag carries the index, for example "Address0" for the origin, so each step's
        // fragment has its own tag.
        showFragment(AddressFragment.newInstance(center, actionListener, selectedIndex), false, "Address" + selectedIndex);
        updatePinAndTitle(selectedIndex);

        SharedPreferences userPrefs = getApplicationContext().getSharedPreferences("userpreferences", MODE_PRIVATE);
        securityKey = userPrefs.getString("securityKey", null);

        progressDialog = new ProgressDialog(MapActivity.this);
        // Clears the default window background, so only the dialog layout's own drawing shows.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        errorDialog = new ErrorDialog(MapActivity.this);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Dismissing the error dialog reruns the delivery-state check. After a network failure,
        // the check therefore repeats each time the user closes the error.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                checkDeliveryState();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search starts from the current center and reports its result through
                // onAction.
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.location = center;
                searchFragment.listener = actionListener;
                searchFragment.setArguments(new Bundle());
                // Search is not put on the back stack; onBackPressed handles leaving it by showing
                // the address picker again.
                showFragment(searchFragment, false, "Search");
            }
        });
        // The on-screen back button goes through the same onBackPressed routing as the system back
        // key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Stops location updates when the activity leaves the foreground. They restart only through
     * the settings check run from onStart, a confirm, or a focus tap.
     */
    @Override
    protected void onPause() {
        super.onPause();
        locationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(MapActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Registers for events and rebuilds the location objects. Unless payment is showing, it checks
     * whether device location is on: if off, a confirm dialog asks the user to enable it; if on,
     * the permission is requested and, when already held, updates start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        Log.e("customerror", "start");
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        createLocationRequest();
        // While the payment fragment is showing, no location dialogs or updates are started.
        if (!(mainFragment instanceof PaymentFragment)) {
            Context context = getApplicationContext();
            // API 28 and later ask LocationManager directly. Older versions read the secure
            // location mode, where LOCATION_MODE_OFF means off and any other mode counts as on.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManager lm = (LocationManager)context.getSystemService(LOCATION_SERVICE);
                locationEnabled =  lm.isLocationEnabled();
            }else{
                int mode = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.LOCATION_MODE,Settings.Secure.LOCATION_MODE_OFF);
                locationEnabled =  (mode != Settings.Secure.LOCATION_MODE_OFF);
            }
            if (!locationEnabled){
                confirmDialog = new ConfirmDialog(MapActivity.this, confirmListener, "سیستم موقعیت یاب", "آیا مایل هستید موقعیت مکانی خود را فعال کنید؟");
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                confirmDialog.show();
            }else{
                requestLocationPermission();
                // Without the permission, the grant's callback checks the settings instead.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    checkLocationSettings();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("customerror", "resume");
    }

    /**
     * Pairs with the register call in onStart; EventBus throws if the same subscriber registers
     * twice, so these two calls must stay matched.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces whatever is in frame_layout with the given fragment, sliding it up, with exit
     * animation 0 meaning none. Every call in this class passes false for the back stack, so
     * onBackPressed does all backward navigation by hand.
     */
    void showFragment(Fragment fragment, Boolean addToBackStack, String tag){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, 0);
        fragmentTransaction.replace(R.id.frame_layout, fragment, tag);
        if(addToBackStack)
            fragmentTransaction.addToBackStack(tag);
        // commit is asynchronous, so findFragmentById can still return the old fragment right
        // after this call.
        fragmentTransaction.commit();
    }
    /**
     * Called by the location confirm dialog. Only "ok" acts: it rebuilds the location objects and
     * asks for the permission, whose grant runs the settings check that can switch location on.
     */
    @Override
    public void onConfirm(String state) {

        if (state.equals("ok")) {

            createLocationRequest();
            requestLocationPermission();
        }
    }

    /**
     * Central handler for fragment events. The "action" string picks the step, and the two detail
     * cases compare "id" with selectedIndex to ignore a stale fragment's event. Cases that break
     * reach updatePinAndTitle at the end; cases that return leave the pin and its buttons as they
     * are.
     */
    @Override
    public void onAction(Bundle bundle) {
        String action = bundle.getString("action");
        // A bundle without an action is ignored.
        if (action == null)
            return;
        switch(action){
            // The chosen point becomes a stop marker, with the camera offset below it; the pin and
            // its buttons hide; and the detail form opens. The case returns, so the pin stays
            // hidden.
            case "addressfragment.action.showaddressdetail":
                if (bundle.getInt("id")==selectedIndex)
                {
                    addStopMarker(new LatLng(bundle.getDouble("latitude"),bundle.getDouble("longitude")),selectedIndex,true);
                    hidePinControls();
                    showFragment(AddressDetailFragment.newInstance( addresses, bundle, actionListener, selectedIndex), false, "Address_detail" + selectedIndex);
                }
                return;
            case "searchfragment.action.showsearchresult":
                // The search result becomes the new center with no offset, and the picker reopens
                // there for the same index.
                LatLng searchLocation = new LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude"));
                moveMapTo(searchLocation, false);
                showFragment(AddressFragment.newInstance(center, actionListener, selectedIndex), false, "Address" + selectedIndex);
                break;
            case "addressdetailfragment.action.showfinalfragment":
                // A confirmation from a fragment built for another index is dropped.
                if (bundle.getInt("id")== selectedIndex)
                {
                    // Forward flow. The origin (index 0) is stored and the flow advances to the
                    // first destination. At any index, an existing entry means the user stepped
                    // back, so it is replaced. Otherwise the stop is new and is appended.
                    if(finalShown) {
                        if(selectedIndex == 0){
                            if (addresses.isEmpty()) {
                                appendAddress(bundle);
                            } else {
                                replaceAddress(bundle);
                            }
                            // Example: the origin is saved at index 0, then selectedIndex becomes
                            // 1 and the picker opens for the first destination. The break leads to
                            // updatePinAndTitle, which shows the pin for index 1.
                            selectedIndex++;
                            showFragment(AddressFragment.newInstance(center, actionListener, selectedIndex), false, "Address" + selectedIndex);
                            break;
                        }
                        else if(selectedIndex > 0){
                            // Example: with addresses [origin] and selectedIndex 1, size 1 is not
                            // above 1, so the destination is appended. After back from payment
                            // reopens the last stop, its index is below size, so the entry is
                            // replaced.
                            if(selectedIndex < addresses.size()) {
                                replaceAddress(bundle);
                            }
                            else {
                                appendAddress(bundle);
                            }
                            // The first forward pass goes to payment after one destination;
                            // further destinations come from there through the adddestination
                            // action.
                            showFragment(PaymentFragment.newInstance( addresses, actionListener), false, "Final");
                            updateTitle(selectedIndex, true);
                        }

                    }
                    else{
                        // On the edit or add path, an edited stop overwrites its slot and a new
                        // one is appended. The flow then returns to payment with finalShown
                        // restored.
                        if(isEditing)
                            replaceAddress(bundle);
                        else if(!isEditing)
                            appendAddress(bundle);
                        finalShown = true;
                        showFragment(PaymentFragment.newInstance( addresses, actionListener), false, "Final");
                        updateTitle(selectedIndex, true);
                    }
                }
                // Returning instead of breaking skips updatePinAndTitle, so the pin and its
                // buttons stay hidden behind the detail or payment screen.
                return;
            // Edit request from payment: the picker opens at the stop's own point for that index,
            // its marker is removed, and isEditing makes the later confirm replace it.
            case "finalfragment.action.updatearray":
                selectedIndex = bundle.getInt("id");
                finalShown = false;
                isEditing = true;
                moveMapTo(new LatLng(addresses.get(selectedIndex).latitude , addresses.get(selectedIndex).longitude), false);
                removeStopMarker(selectedIndex);
                showFragment(AddressFragment.newInstance(center, actionListener, selectedIndex), false, "Address" + selectedIndex);
                break;
            case "finalfragment.action.deletearray":
                // Clears every stop marker, then draws one per address at its current list index,
                // so keys and icons follow the list's order. showAndRender is false, so the camera
                // does not move.
                for (Map.Entry<Integer, Marker> pair: markers.entrySet()) {
                    mapView.removeMarker(markers.get(pair.getKey()));
                }
                markers.clear();
                for (int i=0;i<addresses.size();i++){
                    addStopMarker(new LatLng(addresses.get(i).latitude ,addresses.get(i).longitude), i, false);
                }
                return;
            case "finalfragment.action.adddestination":
                // Moves one past the last stop. Example: with three addresses, selectedIndex
                // becomes 2, then 3, and with isEditing false the confirmed stop is appended.
                selectedIndex = addresses.size()-1;
                selectedIndex ++;
                finalShown = false;
                isEditing = false;
                showFragment(AddressFragment.newInstance(center, actionListener, selectedIndex), false, "Address" + selectedIndex);
                break;
            case "finalfragment.action.pay":
                // Keeps deliveryId for checkDeliveryState, which runs when a new intent reaches
                // onNewIntent, and opens the gateway URL from the bundle in an external viewer.
                deliveryId = bundle.getInt("deliveryId");
                Intent paymentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("gateUrl")));
                startActivity(paymentIntent);
                return;
            case "finalfragment.action.finish":
                // Goes to the main screen with source "map" and finishes, so back cannot return to
                // this map.
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainIntent.putExtra("source", "map");
                startActivity(mainIntent);
                finish();
                return;
            default:
                return;
        }
        // Only cases that break reach this line. It shows the pin, search and location buttons
        // again and sets the pin icon and title for the current index.
        updatePinAndTitle(selectedIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {

    }

    /**
     * A new intent delivered to this running activity triggers the delivery-state check.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        checkDeliveryState();
    }

    /**
     * Back is routed by the fragment now in frame_layout, because no fragment is ever on the back
     * stack; each branch rebuilds the screen for the previous step.
     */
    @Override
    public void onBackPressed() {
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // On the picker, back does one of three things: during an edit or add it abandons the
        // change and returns to payment; on the origin it leaves for the main screen; on a later
        // destination it steps back to the previous stop's detail form.
        if(mainFragment instanceof AddressFragment){
            if(!finalShown) {
                finalShown = true;
                showFragment(PaymentFragment.newInstance( addresses, actionListener), false, "Final");
                updateTitle(selectedIndex, finalShown);
                hidePinControls();
                // The edit action removed this stop's marker, so it is put back. A stop being
                // added never had one.
                if (isEditing) {
                    addStopMarker(new LatLng(addresses.get(selectedIndex).latitude, addresses.get(selectedIndex).longitude), selectedIndex, true);
                }
            }
            else if (selectedIndex == 0) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("source", "mm");
                startActivity(intent);
                finish();
            }
            else if (selectedIndex > 0) {
                // Example: with addresses [origin] and selectedIndex 1, nothing is removed,
                // selectedIndex drops to 0 and the origin's detail form opens. An entry at the
                // current index, left there after backing out of payment, is removed first.
                if (!(selectedIndex >= addresses.size())) {
                    Log.e("errorrr", "activity:" + addresses.get(selectedIndex).address);
                    addresses.remove(selectedIndex);
                }
                selectedIndex -= 1;
                // Built after the decrement, so the bundle describes the previous stop that the
                // detail form will show.
                Bundle addressBundle = buildAddressBundle();
                hidePinControls();
                moveMapTo(new LatLng(addresses.get(selectedIndex).latitude, addresses.get(selectedIndex).longitude), true);
                showFragment(AddressDetailFragment.newInstance( addresses, addressBundle, actionListener, selectedIndex), false, "Address_detail" + selectedIndex);
                updateTitle(selectedIndex, false);
            }
        }
        else if(mainFragment instanceof AddressDetailFragment) {
            // From the detail form, back returns to the picker for the same index and removes the
            // stop marker that was added when the detail opened.
            showFragment(AddressFragment.newInstance(center, actionListener, selectedIndex), false, "Address" + selectedIndex);
            removeStopMarker(selectedIndex);
            updatePinAndTitle(selectedIndex);
        }
        else if(mainFragment instanceof PaymentFragment) {

            // From payment, back reopens the last stop's detail form; with two stored addresses,
            // selectedIndex becomes 1. finalShown stays true, so confirming that form replaces the
            // stop and returns to payment.
            selectedIndex = addresses.size() -1;
            moveMapTo(new LatLng(addresses.get(selectedIndex).latitude, addresses.get(selectedIndex).longitude), true);
            Bundle addressBundle = buildAddressBundle();
            showFragment(AddressDetailFragment.newInstance( addresses, addressBundle, actionListener, selectedIndex), false, "Address_detail" + selectedIndex);
            updateTitle(selectedIndex, false);
        }
        else if(mainFragment instanceof SearchFragment){
            // From search, back returns to the picker at the current center without moving the
            // map.
            showFragment(AddressFragment.newInstance(center, actionListener, selectedIndex), false, "Address" + selectedIndex);
        }
    }

    /**
     * Packs the stop at selectedIndex under the same keys that appendAddress and replaceAddress
     * read, so the detail form's fields round-trip. selectedIndex must be a valid index into
     * addresses.
     */
    Bundle buildAddressBundle(){
        Bundle addressBundle = new Bundle();
        addressBundle.putInt("id", selectedIndex);
        addressBundle.putString("address", addresses.get(selectedIndex).address);
        addressBundle.putDouble("latitude", addresses.get(selectedIndex).latitude);
        addressBundle.putDouble("longitude", addresses.get(selectedIndex).longitude);
        addressBundle.putString("name", addresses.get(selectedIndex).name);
        addressBundle.putString("phone", addresses.get(selectedIndex).phone);
        addressBundle.putString("address_detail", addresses.get(selectedIndex).addressDetail);
        addressBundle.putString("description", addresses.get(selectedIndex).description);
        return addressBundle;
    }

    /**
     * Replaces any earlier outline with a fixed 17-point polygon, drawn as a thin border only.
     */
    void drawBoundary(){
        if (boundary!=null) mapView.removePolygon(boundary);
        ArrayList<LatLng> polyPos = new ArrayList<>();
        polyPos.add(new LatLng(36.6265118, 55.1628685));
        polyPos.add(new LatLng(36.5459715, 55.1135159));
        polyPos.add(new LatLng(36.469854, 55.0791836));
        polyPos.add(new LatLng(36.4368644, 55.1353168));
        polyPos.add(new LatLng(36.4323193, 55.1354885));
        polyPos.add(new LatLng(36.3759371, 55.0844193));
        polyPos.add(new LatLng(36.320021, 54.975071));
        polyPos.add(new LatLng(36.2463356, 54.8394156));
        polyPos.add(new LatLng(36.2385203, 54.6935034));
        polyPos.add(new LatLng(36.2788761, 54.7144461));
        polyPos.add(new LatLng(36.3166156, 54.7406244));
        polyPos.add(new LatLng(36.4469597, 54.9385071));
        polyPos.add(new LatLng(36.5230997, 54.9302673));
        polyPos.add(new LatLng(36.6035262, 55.0237799));
        polyPos.add(new LatLng(36.6808068, 55.1052332));
        polyPos.add(new LatLng(36.6543859, 55.1400805));
        polyPos.add(new LatLng(36.6334629, 55.1606798));

        PolygonStyleBuilder builder = new PolygonStyleBuilder();
        // Fill alpha 0 leaves the inside transparent; only the outline, in the same colour at
        // alpha 90 and width 2, is visible.
        builder.setColor(new com.carto.graphics.Color((short) 2, (short) 119, (short) 189, (short) 0));
        LineStyleBuilder lineBuilder = new LineStyleBuilder();
        lineBuilder.setColor(new com.carto.graphics.Color((short) 2, (short) 119, (short) 189, (short) 90));
        lineBuilder.setWidth(2);
        lineBuilder.setStretchFactor(0f);
        builder.setLineStyle(lineBuilder.buildStyle());
        // Apply the style to create the style object that can be applied to the polygon
        PolygonStyle polygonStyle = builder.buildStyle();

        // Create polygon object
        boundary = new Polygon(polyPos, polygonStyle);
        // Add polygon to MapView
        mapView.addPolygon(boundary);
    }

    /**
     * Sets only the title: the final title when finalShown is true, otherwise one title per index
     * 0 to 3. Other indices leave the text unchanged. The parameters shadow the fields, so callers
     * pass the state to show.
     */
    void updateTitle(int selectedIndex, Boolean finalShown) {
        if(finalShown){
            addressTitleView.setText("نهایی کردن سفر");
        }
        else if(selectedIndex == 0){
            addressTitleView.setText("انتخاب مبدا");
        }
        else if(selectedIndex == 1){
            addressTitleView.setText("انتخاب مقصد اول");
        }
        else if(selectedIndex == 2){
            addressTitleView.setText("انتخاب مقصد دوم");
        }
        else if(selectedIndex == 3){
            addressTitleView.setText("انتخاب مقصد سوم");
        }
    }

    /**
     * Shows the pin with its search and location buttons and picks the pin icon and title for
     * indices 0 to 3; addStopMarker uses the same icons. Higher indices keep whatever icon and
     * title were set before.
     */
    void updatePinAndTitle(int selectedIndex){
        pinImage.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        locationButton.setVisibility(View.VISIBLE);
        if(selectedIndex == 0){
            pinImage.setImageResource(R.drawable.ic_mabda);
            addressTitleView.setText("انتخاب مبدا");
        }
        else if(selectedIndex == 1){
            pinImage.setImageResource(R.drawable.ic_maghsad1);
            addressTitleView.setText("انتخاب مقصد اول");
        }
        else if(selectedIndex == 2){
            pinImage.setImageResource(R.drawable.ic_maghsad2);
            addressTitleView.setText("انتخاب مقصد دوم");
        }
        else if(selectedIndex == 3){
            pinImage.setImageResource(R.drawable.ic_maghsad3);
            addressTitleView.setText("انتخاب مقصد سوم");
        }
    }

    /**
     * Hides the pin and both buttons while a detail form or the payment screen is shown.
     */
    void hidePinControls(){
        pinImage.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        locationButton.setVisibility(View.GONE);
    }

    /**
     * Adds a marker at position with the icon for its index and records it in markers under that
     * index. With showAndRender, the camera moves 0.0044 degrees south of the stop, so the stop
     * appears higher on screen. center is not changed here.
     */
    private Marker addStopMarker(LatLng position, int index, boolean showAndRender) {

        AnimationStyleBuilder animStCr = new AnimationStyleBuilder();
        animStCr.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStCr.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStCr.setPhaseInDuration(0.5f);
        animStCr.setPhaseOutDuration(0.5f);
        animationStyle = animStCr.buildStyle();

        final MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(48f);
            // Indices above 3 get no bitmap set on the builder.
            if (index == 0) {
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mabda)));
            }else if (index == 1) {
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_maghsad1)));
            } else if (index == 2) {
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_maghsad2)));
            } else if (index == 3) {
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_maghsad3)));
            }


        final MarkerStyle markSt = markStCr.buildStyle();
        Marker marker = new Marker(position, markSt);

        mapView.addMarker(marker);
        // Recorded by index so removeStopMarker and the delete action can find it later.
        markers.put(index, marker);
        if (showAndRender){
            LatLng markerPosition = new LatLng(marker.getLatLng().getLatitude()-0.0044 , marker.getLatLng().getLongitude());

            mapView.moveCamera(markerPosition, 0.5f);
            mapView.setZoom(15, 0.25f);
        }
        return marker;
    }

    /**
     * Appends the bundle's stop at the end, reading the keys that buildAddressBundle writes.
     */
    void appendAddress(Bundle addressBundle){
        addresses.add(new AddressItem(addressBundle.getString("address"), addressBundle.getString("name"), addressBundle.getString("phone") ,addressBundle.getString("address_detail"), addressBundle.getString("description"), addressBundle.getDouble("latitude"), addressBundle.getDouble("longitude")));
    }
    /**
     * Overwrites the entry at selectedIndex. List.set needs that index to exist, so callers reach
     * this only after checking the size or while editing a stored stop.
     */
    void replaceAddress(Bundle addressBundle){
        addresses.set(selectedIndex, new AddressItem(addressBundle.getString("address"), addressBundle.getString("name"), addressBundle.getString("phone") ,addressBundle.getString("address_detail"), addressBundle.getString("description"), addressBundle.getDouble("latitude"), addressBundle.getDouble("longitude")));
    }

    /**
     * Called by CameraMoveFinishedListener: the camera's new target becomes the centre handed to
     * new address and search fragments. A camera 0.0044 degrees south of center was put there by
     * moveMapTo or addStopMarker, to show the stop above a form: center keeps the stop's true point.
     */
    public void onCameraTargetChanged(){
        if (Math.abs(cameraTarget.getLatitude() - (center.getLatitude() - 0.0044)) > 1e-9
                || Math.abs(cameraTarget.getLongitude() - center.getLongitude()) > 1e-9) {
            center = cameraTarget;
        }
    }

    /**
     * Sets center to the stop's true point and moves the camera at once, 0.0044 degrees further
     * south when withOffset is true. Example: a stop at latitude 36.5000 puts the camera at
     * 36.4956, which onCameraTargetChanged recognises, leaving center on the stop.
     */
    void moveMapTo(LatLng position, Boolean withOffset){
        center = position;
        if(withOffset)
            mapView.moveCamera(new LatLng( center.getLatitude() - 0.0044, center.getLongitude()), 0);
        else
            mapView.moveCamera(new LatLng( center.getLatitude(), center.getLongitude()), 0);
        mapView.setZoom(15, 0.25f);
    }

    /**
     * Removes the marker for index from the map and drops its entry from markers.
     */
    void removeStopMarker(int index){
        Marker removeMarker = markers.get(index);
        mapView.removeMarker(removeMarker);
        markers.remove(index);
    }

    //location settings

    void requestLocationPermission(){
        // Requests fine location through Dexter. A grant runs the settings check. A permanent
        // denial opens this app's settings page, at most once per askPermissionAgain. A rationale
        // request simply continues the prompt.
        Dexter.withActivity(MapActivity.this)
                .withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        Log.e("customerror", "permision granted");
                        checkLocationSettings();
                    }

                    @Override
                    public void onPermissionDenied(final PermissionDeniedResponse permissionDeniedResponse) {
                        if (permissionDeniedResponse.isPermanentlyDenied()) {
                            Log.e("customerror", "permision denied");
                            if(askPermissionAgain) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.welnodex.user", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(), "لطفا اجازه دهید نرم افزار از موقعیت مکانی گوشی استفاده نماید ", Toast.LENGTH_LONG).show();
                            }
                            // Cleared even when the page was not opened, so later permanent
                            // denials stay quiet until focusOnUserLocation resets the flag.
                            askPermissionAgain = false;
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                        // Continuing the token lets the system dialog appear without a custom
                        // explanation first.
                        token.continuePermissionRequest();
                    }

                }).check();
    }

    /**
     * Builds the fused client, the settings client, and a callback that stores each newest fix and
     * redraws the user marker. The request asks for high-accuracy fixes every 1000 ms, and
     * settingsRequest wraps it for the settings check.
     */
    private void createLocationRequest() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation returns the newest fix in the delivered batch.
                userLocation = locationResult.getLastLocation();
                drawUserMarker(MapActivity.this);

            }
        };
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
    }

    /**
     * Checks whether device settings satisfy locationRequest. On success, updates start and any
     * known position is drawn. On a resolvable failure, the system dialog to turn location on is
     * shown, and its answer arrives in onActivityResult under request code 123.
     */
    private void checkLocationSettings() {
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest);
        task.addOnSuccessListener(this,new OnSuccessListener<LocationSettingsResponse>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.i(TAG, "All location settings are satisfied.");
                Log.e("customerror", "successs");
                // Listeners attached with an activity run on the main thread, so myLooper delivers
                // location callbacks there.
                locationClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        Looper.myLooper()
                );
                drawUserMarker(MapActivity.this);

            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
                        Log.e("customerror", "failure1");
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // 123 must match the request code that onActivityResult switches on.
                            rae.startResolutionForResult(MapActivity.this, 123);
                        } catch (IntentSender.SendIntentException sie) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.e("customerror", "failure2");
                        String errorMessage = "Location settings are inadequate, and cannot be "+"fixed here. Fix in Settings.";
                        Log.e(TAG, errorMessage);
                        Toast.makeText(MapActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                // Draws the last known position, if there is one, even when the settings check
                // fails.
                drawUserMarker(MapActivity.this);
            }
        });

    }



    /**
     * Only request code 123 is handled: OK starts updates through another settings check, and a
     * cancel only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.e("customerror", "ok gps");
                        // Marks location as on so focusOnUserLocation skips the confirm dialog, and
                        // starts the updates that the settings now allow.
                        locationEnabled = true;
                        checkLocationSettings();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.e("customerror", "no gps");
                        break;
                }
                break;
        }
    }
    /**
     * Replaces the user's marker with a new one at userLocation and does nothing until a fix
     * exists. It is static with an activity argument so both the location callback and the
     * settings listener can call it with MapActivity.this.
     */
    public static void drawUserMarker(MapActivity activity) {

        if (activity.userLocation != null) {
            LatLng userPosition = new LatLng(activity.userLocation.getLatitude(), activity.userLocation.getLongitude());
            if (activity.userMarker != null) {
                activity.mapView.removeMarker(activity.userMarker);
            }
            MarkerStyleBuilder markerStyleCreator = new MarkerStyleBuilder();
            markerStyleCreator.setSize(30f);
            Bitmap userBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_marker);
            markerStyleCreator.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(userBitmap));
            // Creating marker style object
            MarkerStyle markStCr = markerStyleCreator.buildStyle();
            activity.userMarker = new Marker(userPosition, markStCr);
            activity.mapView.addMarker(activity.userMarker);
        }
    }

    /**
     * Takes a View, matching the signature of a layout onClick handler. It resets
     * askPermissionAgain so a permanent denial can open settings again, then either asks to enable
     * location or restarts the location setup.
     */
    public void focusOnUserLocation(View view){
        askPermissionAgain = true;
        if (!locationEnabled) {
            confirmDialog = new ConfirmDialog(MapActivity.this, confirmListener, "سیستم موقعیت یاب", "آیا مایل هستید موقعیت مکانی خود را فعال کنید؟");
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            confirmDialog.show();
        } else {
            // The callback being replaced stops first, else its updates would outlive onPause.
            locationClient.removeLocationUpdates(locationCallback);
            createLocationRequest();
            requestLocationPermission();
        }
        // Centres on the fix already held; a fix arriving from the restarted request only moves
        // the user marker, not the camera.
        if (userLocation != null) {
            Log.e("customerror", "focus");
            LatLng userPosition = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            mapView.moveCamera(userPosition, 0);
            mapView.setZoom(15, 0.25f);
        }
    }

    /**
     * Shows progress and posts securityKey and deliveryId to the delivery-state endpoint. State
     * REGISTERED leaves for the main screen, an error reply shows its message, and other states
     * keep the user here. A network failure shows the error dialog, whose dismissal runs this
     * check again.
     */
    void checkDeliveryState(){
        progressDialog.show();

        WelnodexApi api = new WelnodexApi(MapActivity.this);

        WelnodexApi.ApiCallback apiCallback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();

                try {

                    final JSONObject json = new JSONObject(response);
                    // "Error" is compared as the string "true". An unparsable reply or a missing
                    // key ends in the empty catch, which leaves the screen unchanged.
                    if (json.getString("Error").equals("true")) {
                        Toast.makeText(getApplicationContext(), json.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        String state = json.getString("state");
                        if(state.equals("REGISTERED")){
                            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                            mainIntent.putExtra("source", "map");
                            startActivity(mainIntent);
                            finish();
                        }
                    }
                } catch (Exception e) {}
            }
            @Override
            public void onFailure() {
                progressDialog.dismiss();
                errorDialog.show();
            }
        };

        DeliveryRequest deliveryRequest = new DeliveryRequest(api, Request.Method.POST, "https://backend.example/YOUR_API_PATH/get-delivery-state", new ResultHandler(api, apiCallback), new NetworkErrorHandler(api, apiCallback), securityKey, String.valueOf(deliveryId));
        // Initial timeout 0 ms, one retry, backoff multiplier 1.0.
        deliveryRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adds the request to the shared queue; the callbacks above run when it completes.
        RequestManager.getInstance(api.context).getRequestQueue().add(deliveryRequest);
    }
}
