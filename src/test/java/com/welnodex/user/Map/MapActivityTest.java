/*
 * Drives MapActivity under Robolectric against the test backend from AppHarness. Each test logs a
 * user in, opens the map, then walks the pin screen, the detail form and the payment screen
 * through small helpers. The helpers wait for the wanted fragment in R.id.frame_layout and idle
 * the main looper after every click. They share the fields c, a and dexter, so open must run
 * before any of them. close ends both the activity and any Dexter permission screen still pending,
 * so the next test never starts with a request open. The assertions check both what the screens
 * show and what the backend stored.
 */
package com.welnodex.user.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.address.*;
import com.welnodex.user.AppHarness;
import com.welnodex.user.MainActivity;
import com.welnodex.user.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.common.model.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import com.karumi.dexter.DexterActivity;
import android.provider.Settings;
import welnodex.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends AppHarness {
    /**
     * Compared with the pin button label and with toasts: WAITING is the label while a
     * reverse-geocode reply is pending (see pin), OUTSIDE the label for a refused point, and
     * REQUIRED and DUPLICATE the detail form's toasts.
     */
    static final String WAITING = "در حال دریافت آدرس", OUTSIDE = "خارج از محدوده سرویس دهی",
            REQUIRED = "لطفا فیلد های ضروری را تکمیل بفرمایید", DUPLICATE = "شماره تلفن وارد شده تکراری می باشد";
    /**
     * The only permission deny answers for; the last test grants it on the shadow application to
     * check that nothing is asked.
     */
    static final String FINE = android.Manifest.permission.ACCESS_FINE_LOCATION;
    ActivityController<MapActivity> c;
    MapActivity a;
    /**
     * Last Dexter permission Intent seen while draining started activities; takeDexter and
     * nextStarted fill it, deny and close consume it.
     */
    Intent dexter;

    @After
    public void close() {
        // A test that never called open has no activity to end.
        if (c == null) return;
        c.pause().stop().destroy();   // unregisters the activity and its fragments from EventBus
        // Dexter allows one request at a time (static): end the one MapActivity started
        if (takeDexter() != null) Robolectric.buildActivity(DexterActivity.class, dexter).setup().destroy();
    }

    /**
     * Drains the whole started-activity queue, so any non-Dexter Intent still queued is lost. It
     * keeps only the last Dexter one, and returns the earlier one if none is new.
     */
    Intent takeDexter() {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (DexterActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) dexter = i;
        return dexter;
    }

    /** Answers the location permission request Dexter has open with a denial. */
    void deny() {
        // Precondition: MapActivity must already have started a Dexter request.
        assertNotNull(takeDexter());
        ActivityController<DexterActivity> d = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        // Cleared before answering, so close does not build this request's screen a second time.
        dexter = null;
        // -1 is PackageManager.PERMISSION_DENIED; the outcome runs on the main looper, which the
        // next line idles.
        d.get().onRequestPermissionsResult(42, new String[]{FINE}, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        d.destroy();
    }

    MapActivity open(String phone) throws Exception {
        loggedIn(phone, "Ali");
        // setup runs create, start and resume; MapActivity starts its location request here, which
        // is why the start round of the permission test can deny without any click.
        c = Robolectric.buildActivity(MapActivity.class).setup();
        return a = c.get();
    }

    /**
     * The current step is whatever fragment occupies frame_layout.
     */
    Fragment top() { return a.getSupportFragmentManager().findFragmentById(R.id.frame_layout); }

    <T> T screen(Class<T> kind) {
        // Fragment transactions may still be pending, so this waits until the top fragment has the
        // wanted type before casting.
        await(() -> kind.isInstance(top()));
        return kind.cast(top());
    }

    static void click(View v) {
        // performClick returns false when no listener is set, so an unwired button fails here;
        // idling then runs the posted fragment transactions and UI work.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pin screen on top, once its address reply has arrived. */
    AddressFragment pin() {
        AddressFragment f = screen(AddressFragment.class);
        // valid stays null until a reply arrives, and the label leaves WAITING only once that
        // reply has been shown.
        await(() -> f.valid != null && !WAITING.equals(f.buttonLabel.getText().toString()));
        return f;
    }

    /** Moves the map to a point inside the area and confirms the pin there. */
    void pick(double lat, double lng) {
        AddressFragment f = pin();
        // A duration of 0 moves the camera at once; the move starts a new reverse geocode, as the
        // service-area test shows.
        a.mapView.moveCamera(new LatLng(lat, lng), 0);
        await(() -> Boolean.TRUE.equals(f.valid));
        click(f.okButton);
    }

    /**
     * Checks no outcome: callers assert the toast or the next screen themselves.
     */
    AddressDetailFragment fill(String name, String phone) {
        AddressDetailFragment d = screen(AddressDetailFragment.class);
        d.nameEdit.setText(name);
        d.phoneEdit.setText(phone);
        click(d.okButton);
        return d;
    }

    PaymentFragment payment() {
        PaymentFragment p = screen(PaymentFragment.class);
        // The payment screen counts as ready once its shimmer is hidden and a payment type is set.
        await(() -> p.shimmerLayout.getVisibility() == View.GONE && p.paymentType != null);
        return p;
    }

    /** Origin at the start point with the stored name/phone, destination 1 at (36.43, 55.00). */
    PaymentFragment toPayment(String phone) throws Exception {
        open(phone);
        return route();
    }

    /**
     * Accepts the origin at the start point with the prefilled form, then sets destination 1 and
     * its contact and returns the ready payment screen.
     */
    PaymentFragment route() {
        click(pin().okButton);
        click(screen(AddressDetailFragment.class).okButton);
        pick(36.43, 55.00);
        fill("Reza", "09350000001");
        return payment();
    }

    /** The next started activity that is not Dexter's permission screen. */
    Intent nextStarted() {
        // An array lets the lambda hand back the Intent it found.
        Intent[] got = {null};
        await(() -> {
            // Dexter intents found on the way are kept in dexter for close; the loop stops at the
            // first other Intent and leaves later ones queued.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                    dexter = i;
                } else {
                    got[0] = i;
                    return true;
                }
            }
            return false;
        });
        return got[0];
    }

    static List<View> rows(RecyclerView r) {
        // Laid out first so that its rows exist as child views.
        layout(r, 2000);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) rows.add(r.getChildAt(i));
        return rows;
    }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    @Test
    public void newOrder_originSearchedDestinationCodeAndCash_registersAndReturnsToMain() throws Exception {
        open("09120000011");
        // Exactly one polygon is on the map once it opens.
        assertEquals(1, a.mapView.getPolygons().size());
        AddressFragment origin = pin();
        assertEquals("شاهرود، خیابان بهداشت", text(a.findViewById(R.id.FragmentAddress_addresstv)));
        click(origin.okButton);
        a.onBackPressed();   // back from the detail form, then OK on the same point again
        click(pin().okButton);
        AddressDetailFragment d0 = screen(AddressDetailFragment.class);
        // The origin form is prefilled with the name and phone stored by loggedIn.
        assertEquals("Ali", d0.nameEdit.getText().toString());
        assertEquals("09120000011", d0.phoneEdit.getText().toString());
        click(d0.okButton);
        // Confirming the origin moves selection to stop 1 and leaves the origin's marker on the
        // map.
        assertEquals(1, a.selectedIndex);
        assertEquals(1, a.mapView.getMarkers().size());

        // Waits for the destination pin's first reply before opening search.
        pin();
        click(a.findViewById(R.id.MainActivity_searchbutton));
        SearchFragment s = screen(SearchFragment.class);
        ((TextView) a.findViewById(R.id.SearchFragment_search_editText)).setText("دانشگاه");
        // Results fill in asynchronously after the text changes; the backend returns one match.
        await(() -> s.adapter.getItemCount() == 1);
        View row = rows(s.resultsRecycler).get(0);
        assertEquals("دانشگاه", text(row.findViewById(R.id.textView_title)));
        click(row);
        AddressFragment dest = pin();
        assertEquals("شاهرود، بلوار دانشگاه", dest.addressView.getText().toString());
        click(dest.okButton);
        fill("Reza", "09350000011");

        PaymentFragment p = payment();
        assertEquals(2, a.mapView.getMarkers().size());
        String price = text(a.findViewById(R.id.PriceFragment_pricetv));
        // The price is a number plus a currency suffix; it is parsed so later checks can compute
        // with it. With no code applied, the final price equals it.
        int full = Integer.parseInt(price.replace(" تومان", ""));
        assertEquals(full + " تومان", text(a.findViewById(R.id.PriceFragment_finalpricetv)));
        ((TextView) a.findViewById(R.id.PriceFragment_offered)).setText("WELCOME");
        click(a.findViewById(R.id.PriceFragment_offerbutton));
        // The offer input hides once the code is accepted. The final price then drops by 5000,
        // e.g. 20000 becomes 15000.
        await(() -> p.offerLayout.getVisibility() == View.GONE);
        assertEquals("5000 تومان", text(a.findViewById(R.id.PriceFragment_offtv)));
        assertEquals(full - 5000 + " تومان", text(a.findViewById(R.id.PriceFragment_finalpricetv)));
        // Index 1 is cash; the gateway test shows that online is the default.
        p.paymentTypeSpinner.setSelection(1);
        await(() -> "cash".equals(p.paymentType));
        click(a.findViewById(R.id.PriceFragment_payment));

        // Source "map" marks the end of an order; leaving by back from the origin pin sends "mm"
        // instead.
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("map", main.getStringExtra("source"));
        assertTrue(a.isFinishing());
        BackendServer.Delivery d = server.user("09120000011").deliveries.get(0);
        assertEquals("REGISTERED", d.state);
        assertEquals("cash", d.paymentType);
        assertEquals("WELCOME", d.discountCode);
        assertEquals(5000, d.discount);
        // The backend keeps the undiscounted price and the discount apart.
        assertEquals(full, d.price);
        assertEquals(2, d.stops.size());
        BackendServer.Stop from = d.stops.get(0), to = d.stops.get(1);
        // The origin is the map's start point, with the address from the first reverse geocode.
        // String concatenation of a double prints 55.00 as 55.0.
        assertEquals("Ali 09120000011 36.421843 54.967873 شاهرود، خیابان بهداشت",
                from.name + " " + from.phone + " " + from.latitude + " " + from.longitude + " " + from.address);
        assertEquals("Reza 09350000011 36.43 55.0 شاهرود، بلوار دانشگاه",
                to.name + " " + to.phone + " " + to.latitude + " " + to.longitude + " " + to.address);
        ordersShownWithoutDialog(main);
    }

    /** MainActivity as the order's end opens it: the Orders tab shows the list, the loading dialog is gone. */
    static void ordersShownWithoutDialog(Intent intent) {
        // The harness builds MainActivity from this Intent; the Orders list must show the one new
        // delivery.
        MainActivity m = main(intent);
        RecyclerView list = m.findViewById(R.id.OrderFragment_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertFalse(m.loadingDialog.isShowing());
    }

    @Test
    public void gatewayReturn_unpaidStays_paidOpensMainFromMap() throws Exception {
        PaymentFragment p = toPayment("09120000012");
        assertEquals("online", p.paymentType);
        assertEquals("پرداخت آنلاین", p.paymentNameView.getText().toString());
        click(p.paymentLayout);
        Intent gate = nextStarted();
        BackendServer.Delivery d = server.user("09120000012").deliveries.get(0);
        assertEquals(Intent.ACTION_VIEW, gate.getAction());
        // The gateway URL carries the delivery's payment id, and the activity keeps the delivery
        // id for the return check.
        assertEquals(server.url() + "/gateway?payment=" + d.paymentId, gate.getDataString());
        assertEquals(d.id, a.deliveryId);

        // The return arrives as a deep link; a progress dialog covers the check, and waiting for
        // it to close means the reply was handled.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("welnodex://payment")));
        await(() -> !a.progressDialog.isShowing());
        settle();
        // The update step stores each Intent in dexter, so close can still end the Dexter screen.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; dexter = i)   // no screen but Dexter's
            assertEquals(DexterActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(a.isFinishing());

        assertTrue(server.markPaid(String.valueOf(a.deliveryId)));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("welnodex://payment")));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("map", main.getStringExtra("source"));
        assertTrue(a.isFinishing());
        ordersShownWithoutDialog(main);
    }

    @Test
    public void serviceArea_insideAndVertexEnableOk_outsideRefused() throws Exception {
        open("09120000013");
        AddressFragment f = pin();
        double[][] points = {{36.43, 55.00, 1}, {36.45, 55.20, 0}, {36.6265118, 55.1628685, 1}, {36.30, 54.99, 0}};
        for (double[] pt : points) {
            // Reset so the wait below sees this point's reply rather than the previous one.
            f.valid = null;
            f.reverseGeocode(new LatLng(pt[0], pt[1]));
            await(() -> f.valid != null);
            assertEquals(pt[0] + "," + pt[1], pt[2] == 1, f.valid);
            assertEquals(pt[2] == 1 ? "انتخاب مبدأ" : OUTSIDE, f.buttonLabel.getText().toString());
        }
        new AddressResponseListener(f, true).onResponse("{}");   // a reply without the address keys
        // Such a reply is still accepted and labelled for the origin.
        assertEquals(true, f.valid);
        assertEquals("انتخاب مبدأ", f.buttonLabel.getText().toString());
        // moving the pin out: waiting label, then refused; OK does nothing
        a.mapView.moveCamera(new LatLng(36.45, 55.20), 0);
        assertEquals(WAITING, f.buttonLabel.getText().toString());
        await(() -> OUTSIDE.equals(f.buttonLabel.getText().toString()));
        // A refused point: OK leaves the pin screen on top and adds no marker.
        click(f.okButton);
        settle();
        assertSame(f, top());
        assertEquals(0, a.mapView.getMarkers().size());
        a.mapView.moveCamera(new LatLng(36.43, 55.00), 0);
        await(() -> Boolean.TRUE.equals(f.valid));
        assertEquals("شاهرود، بلوار دانشگاه", f.addressView.getText().toString());
        click(f.okButton);
        // The detail screen's bundle carries the confirmed latitude exactly (delta 0).
        assertEquals(36.43, screen(AddressDetailFragment.class).bundle.getDouble("latitude"), 0);
    }

    @Test
    public void detailForm_refusesMissingNameOrPhoneAndAnotherStopsPhone() throws Exception {
        open("09120000014");
        click(pin().okButton);
        AddressDetailFragment d0 = screen(AddressDetailFragment.class);
        String[][] missing = {{"", "09120000014"}, {"Ali", ""}};
        for (String[] np : missing) {
            // Reset so the latest toast belongs to this attempt only.
            ShadowToast.reset();
            fill(np[0], np[1]);
            assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
            assertSame(d0, top());
        }
        fill("Ali", "09120000014");
        pick(36.43, 55.00);
        AddressDetailFragment d1 = screen(AddressDetailFragment.class);
        for (String dup : new String[]{"09120000014", "۰۹۱۲۰۰۰۰۰۱۴"}) {   // also typed in Persian digits
            ShadowToast.reset();
            fill("Reza", dup);
            assertEquals(DUPLICATE, ShadowToast.getTextOfLatestToast());
            assertSame(d1, top());
        }
        // The refused destination was not stored; only the origin is.
        assertEquals(1, a.addresses.size());
        fill("Reza", "۰۹۳۵۰۰۰۰۰۱۴");   // Persian digits are stored as ASCII
        payment();
        assertEquals("09350000014", a.addresses.get(1).phone);
    }

    @Test
    public void stops_addUpToFour_deleteOnlyAboveTwo_editReplacesInPlace() throws Exception {
        PaymentFragment p = toPayment("09120000015");
        // With two stops no row shows a delete icon.
        for (View row : rows(p.itemsRecycler))
            assertEquals(View.GONE, row.findViewById(R.id.recyclershowdelivery_deleteiv).getVisibility());
        double[][] more = {{36.4050, 54.9580}, {36.4130, 54.9820}};
        for (int i = 0; i < more.length; i++) {
            assertEquals(View.VISIBLE, p.addDestinationLayout.getVisibility());
            click(p.addDestinationLayout);
            // Adding starts the next free slot, after the stops already stored.
            assertEquals(2 + i, a.selectedIndex);
            pick(more[i][0], more[i][1]);
            fill("N" + i, "0935000010" + i);
            // payment() is called again, because the payment screen shown after each stop may be a
            // new instance.
            p = payment();
        }
        assertEquals(4, a.addresses.size());
        assertEquals(4, a.mapView.getMarkers().size());
        assertEquals(View.GONE, p.addDestinationLayout.getVisibility());

        List<View> rows = rows(p.itemsRecycler);
        assertEquals(4, rows.size());
        // Deleting row 1, the first destination, shifts the later stops down, so N0 moves to index
        // 1.
        click(rows.get(1).findViewById(R.id.recyclershowdelivery_deleteiv));
        // An effectively final copy for the lambda.
        PaymentFragment after = p;
        await(() -> after.shimmerLayout.getVisibility() == View.GONE);
        assertEquals(3, a.addresses.size());
        assertEquals("N0", a.addresses.get(1).name);
        assertEquals(View.VISIBLE, p.addDestinationLayout.getVisibility());
        assertEquals(3, a.mapView.getMarkers().size());
        // Markers stay in the same order as the addresses after the delete.
        for (int i = 0; i < 3; i++)
            assertEquals(a.addresses.get(i).latitude, a.markers.get(i).getLatLng().getLatitude(), 0);

        click(rows(p.itemsRecycler).get(1).findViewById(R.id.recyclershowdelivery_editiv));
        // Editing stop 1 selects it and removes its marker while it is being moved.
        assertEquals(1, a.selectedIndex);
        assertEquals(2, a.mapView.getMarkers().size());
        pick(36.4320, 54.9600);
        fill("E", "09350000100");   // the stop's own phone is accepted
        payment();
        assertEquals(3, a.addresses.size());
        // The edited stop replaces index 1 in place, and 36.4320 prints as 36.432. N1 keeps index
        // 2.
        assertEquals("E 36.432", a.addresses.get(1).name + " " + a.addresses.get(1).latitude);
        assertEquals("N1", a.addresses.get(2).name);
        assertEquals(3, a.mapView.getMarkers().size());
    }

    @Test
    public void back_stepsFromPaymentThroughEachStopToMain() throws Exception {
        open("09120000016");
        pin();
        click(a.findViewById(R.id.MainActivity_searchbutton));
        SearchFragment s = screen(SearchFragment.class);
        a.onBackPressed();
        pin();
        ShadowToast.reset();   // replies that arrive after the search screen is left show nothing
        // Both replies go to the search fragment that has already been left; null call arguments
        // suffice for these callbacks.
        new SearchCallback(s).onFailure(null, new java.io.IOException());
        new SearchCallback(s).onResponse(null, retrofit2.Response.error(403, okhttp3.ResponseBody.create(null, "")));
        assertEquals(0, ShadowToast.shownToastCount());
        PaymentFragment p = route();
        // Back from an added destination's pin returns to payment without storing a stop.
        click(p.addDestinationLayout);
        pin();
        a.onBackPressed();
        payment();
        assertEquals(2, a.addresses.size());

        // Back from payment reopens the last destination's form with its values and selection.
        a.onBackPressed();
        AddressDetailFragment d1 = screen(AddressDetailFragment.class);
        assertEquals("Reza", d1.nameEdit.getText().toString());
        assertEquals(1, a.selectedIndex);
        // Back to that stop's pin removes its marker, leaving the origin's.
        a.onBackPressed();
        pin();
        assertEquals(1, a.mapView.getMarkers().size());
        // Back to the origin form drops the destination from the list.
        a.onBackPressed();
        AddressDetailFragment d0 = screen(AddressDetailFragment.class);
        assertEquals(0, a.selectedIndex);
        assertEquals(1, a.addresses.size());
        assertEquals("Ali", d0.nameEdit.getText().toString());
        a.onBackPressed();
        pin();
        assertEquals(0, a.mapView.getMarkers().size());
        pick(36.4130, 54.9820);   // a new origin replaces the old one
        fill("Ali", "09120000016");
        // After the origin form the flow is on the destination pin again.
        pin();
        assertEquals(1, a.addresses.size());
        // The origin was replaced in place, so the list still holds one stop.
        assertEquals(36.413, a.addresses.get(0).latitude, 0);
        a.onBackPressed();
        screen(AddressDetailFragment.class);
        a.onBackPressed();
        pin();
        a.onBackPressed();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Leaving from the origin pin sends source "mm" to MainActivity.
        assertEquals("mm", main.getStringExtra("source"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreatedBySystem_pinScreenStartsAgain_paymentScreenCloses() throws Exception {
        open("09120000018");
        pin();
        // Records the pending Dexter Intent while a still refers to the first instance, so close
        // can end it.
        takeDexter();
        c.recreate();
        a = c.get();
        // Destination 0 is the origin.
        assertEquals(0, pin().destination);
        route();
        c.recreate();
        a = c.get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void userLocation_oneMarkerAndFabFocusesOnIt() throws Exception {
        open("09120000017");
        pin();
        Location l = new Location("gps");
        l.setLatitude(36.43);
        l.setLongitude(55.0);
        a.userLocation = l;
        // Drawing twice still leaves one marker, the user marker.
        MapActivity.drawUserMarker(a);
        MapActivity.drawUserMarker(a);
        assertEquals(1, a.mapView.getMarkers().size());
        assertSame(a.userMarker, a.mapView.getMarkers().get(0));
        // The location button centres the camera on userLocation, and the pin then shows that
        // point's address.
        click(a.findViewById(R.id.MainActivity_locationbutton));
        assertEquals(36.43, a.mapView.getCameraTargetPosition().getLatitude(), 0);
        assertEquals(55.0, a.mapView.getCameraTargetPosition().getLongitude(), 0);
        AddressFragment f = pin();
        assertEquals("شاهرود، بلوار دانشگاه", f.addressView.getText().toString());
    }

    @Test
    public void locationPermission_deniedOpensAppSettingsOncePerFab_grantedAsksNothing() throws Exception {
        open("09120000019");
        String[] rounds = {"start", "restart", "fab"};
        for (String r : rounds) {
            if (r.equals("restart")) c.pause().stop().start().resume();
            if (r.equals("fab")) click(a.findViewById(R.id.MainActivity_locationbutton));
            ShadowToast.reset();
            deny();
            List<String> opened = new java.util.ArrayList<>();
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
                if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) opened.add(i.getDataString());
            // denied again without the button: no second trip to settings
            assertEquals(r, r.equals("restart") ? List.of() : List.of("package:com.welnodex.user"), opened);
            assertEquals(r.equals("restart") ? null : "لطفا اجازه دهید نرم افزار از موقعیت مکانی گوشی استفاده نماید ",
                    ShadowToast.getTextOfLatestToast());
        }
        // Once the permission is granted, the button asks nothing: no Dexter screen and no toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        ShadowToast.reset();
        click(a.findViewById(R.id.MainActivity_locationbutton));
        settle();
        assertNull(takeDexter());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
