/*
 * Shows an order's addresses on a map, with one marker per address and a swipeable card slider for
 * every address after the first. onCreate reads the payment type, the price and the address list
 * from the intent extras, places the markers and centres the map on the first address. It then
 * removes that address from the list, so the slider pages and the positions given to navigate
 * index the remaining ones. A click on the origin row centres the map on the saved first address
 * again, and a confirm result of "ok" returns to MainActivity with a toast. Marker clicks, camera
 * idling and page changes go to helper classes that are given this activity.
 */
package com.welnodex.user.ui.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import app.orders.ui.AddressItem;
import app.orders.ui.CameraIdleListener;
import app.orders.ui.CarouselPageTransformer;
import app.orders.ui.AddressSliderAdapter;
import app.orders.ui.MarkerClickListener;
import app.orders.ui.MarkerPageChangeCallback;

import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.welnodex.user.MainActivity;
import com.welnodex.user.R;

import java.util.ArrayList;

import login.NavigationListener;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;

import base.BaseActivity;

import dialog.ConfirmListener;

public class RequestActivity extends BaseActivity implements View.OnClickListener, ConfirmListener, NavigationListener {

    public MapView map;
    public LinearLayout descriptionLayout;
    public TextView descriptionView;
    public TextView paymentTypeView;
    public TextView priceView;
    public LatLng originLocation;
    public LinearLayout originLayout;
    /**
     * Display label for the payment type; it stays null when the extra is neither "online" nor
     * "cash".
     */
    public String paymentType;
    public NavigationListener listener;
    public ViewPager2 sliderPager;
    public TextView addressView;
    /**
     * Holds every address of the order until onCreate removes the first one; after that, index 0
     * is the first address after the origin.
     */
    public ArrayList<AddressItem> addresses;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        listener = this;
        LinearLayout slider = findViewById(R.id.RequestActivity_sliderlayout);
        addressView = findViewById(R.id.RequestActivity_restaurantaddresstv);
        descriptionLayout = findViewById(R.id.RequestActivity_descriptionlayout);
        descriptionView = findViewById(R.id.RequestActivity_descriptiontv);
        originLayout = findViewById(R.id.RequestActivity_mabdalayout);
        paymentTypeView = findViewById(R.id.RequestActivity_paymentType);
        priceView = findViewById(R.id.RequestActivity_price);
        originLayout.setOnClickListener(this);
        sliderPager = findViewById(R.id.RequestActivity_slider);
        addresses = new ArrayList<>();
        // Expects the extras paymentType, price and orderaddress_array, with at least one address
        // in the list.
        Bundle bundle = getIntent().getExtras();
        if(bundle.getString("paymentType").equals("online"))
        {
            paymentType = "آنلاین";
        }
        else if(bundle.getString("paymentType").equals("cash"))
        {
            paymentType = "نقدی";
        }
        paymentTypeView.setText("شیوه پرداخت : "+paymentType);
        priceView.setText(bundle.getString("price")+" تومان ");
        // Replaces the empty list created above with the list carried by the intent.
        addresses = (ArrayList<AddressItem>) getIntent().getSerializableExtra("orderaddress_array");
        map = findViewById(R.id.map);
        map.setOnMarkerClickListener(new MarkerClickListener(this));
        map.setOnCameraIdleListener(new CameraIdleListener(this));
        addressView.setText(addresses.get(0).address);
        // Both an empty description and the literal text "null" count as no description and hide
        // the row.
        if(addresses.get(0).description.equals("") || addresses.get(0).description.equals("null"))
        {
            descriptionLayout.setVisibility(View.GONE);
        }
        else
        {
            descriptionView.setText(addresses.get(0).description);
        }
        // Marker icons follow the index: the first address gets the origin icon and the next three
        // get numbered destination icons, while from the fifth address on no bitmap is set on the
        // style.
        for(int o = 0 ; o < addresses.size() ; o++)
        {
            LatLng location = new LatLng(addresses.get(o).latitude,addresses.get(o).longitude);
            MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
            markStCr.setSize(48f);
            if(o == 0)
            {
                Bitmap bIcon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_mabda);
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(bIcon));
            }
            else if(o==1)
            {
                Bitmap bIcon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_maghsad1);
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(bIcon));
            }
            else if(o==2)
            {
                Bitmap bIcon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_maghsad2);
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(bIcon));
            }
            else if(o==3)
            {
                Bitmap bIcon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_maghsad3);
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(bIcon));
            }
            MarkerStyle markSt = markStCr.buildStyle();
            Marker marker = new Marker(location, markSt);
            map.addMarker(marker);
        }
        // The camera and originLocation are both taken from the first address before it is removed
        // below.
        focusOnLocation(new LatLng(addresses.get(0).latitude,addresses.get(0).longitude));
        originLocation = new LatLng(addresses.get(0).latitude,addresses.get(0).longitude);
        // After this removal, slider page n matches list index n, which navigate relies on.
        addresses.remove(0);
        AddressSliderAdapter adapter = new AddressSliderAdapter(addresses, listener, this);
        sliderPager.setAdapter(adapter);
        sliderPager.setCurrentItem(0);

        // Turning clipping off and keeping three pages offscreen lets the neighbouring cards show
        // beside the current one.
        sliderPager.setClipToPadding(false);
        sliderPager.setClipChildren(false);
        sliderPager.setOffscreenPageLimit(3);
        // The first child of a ViewPager2 is its internal RecyclerView; this turns off its
        // overscroll effect.
        sliderPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // Puts 40 px between pages and then applies the carousel transform on top.
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new CarouselPageTransformer(this));
        sliderPager.setPageTransformer(compositePageTransformer);
        sliderPager.registerOnPageChangeCallback(new MarkerPageChangeCallback(this));

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Moves the camera with a duration of 0, then zooms to level 15 with a duration of 0.25.
     */
    public void focusOnLocation(LatLng location) {
        map.moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), 0);
        map.setZoom(15, 0.25f);

    }

    @Override
    public void navigate(String actionName, Bundle bundle) {
        // Only the "click" action is handled; its position indexes the shortened list, so position
        // 0 is the second address of the order.
        if(actionName.equals("click"))
        {
            focusOnLocation(new LatLng(addresses.get(bundle.getInt("position")).latitude,addresses.get(bundle.getInt("position")).longitude));
        }
    }

    @Override
    public void onConfirm(String param) {
        // Any other value is ignored.
        if(param .equals( "ok"))
        {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("source","request");
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "سفر با موفقیت لغو گردید", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The origin row is the only view that uses this listener.
        if(view.getId() == R.id.RequestActivity_mabdalayout)
        {
            focusOnLocation(originLocation);
        }
    }
}
