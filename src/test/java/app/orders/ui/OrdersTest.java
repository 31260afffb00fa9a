/*
 * Creates deliveries through the backend's add-delivery route, moves them through states with
 * moveDelivery and opens MainActivity as the map screen opens it, on the order tab. Rows are bound
 * by laying the list out tall or by scrolling, and then read through the row and text helpers. The
 * tests check paging, the labels and the single action button each state shows, cancelling with
 * its error paths, and the rating page.
 */
package app.orders.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.user.AppHarness;
import com.welnodex.user.MainActivity;
import com.welnodex.user.R;
import com.welnodex.user.ui.order.RequestActivity;

import dialog.ErrorDialog;
import dialog.ProgressDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppHarness {
    /**
     * Persian captions shown in a row: the cancelled status and the three texts the row's action
     * button can carry.
     */
    static final String CANCELED = "کنسل شده", CANCEL = "لغو سفر", CALL = "تماس با راننده", RATE = "ثبت نظر";

    /** A two-stop order; cash is REGISTERED at once, online with no credit stays UNPAID. */
    static int order(String key, String payment) throws Exception {
        // The stop fields carry suffixes 0 and 1, so this sends one origin and one destination in
        // city 1 with no discount code. The reply's deliveryId identifies the order on the server.
        return post("add-delivery", "securityKey", key, "cityId", "1", "discountCode", "", "paymentType", payment,
                "x0", "51.40", "y0", "35.70", "name0", "A", "phone0", "09120000002", "address0", "origin st", "description0", "",
                "x1", "51.42", "y1", "35.72", "name1", "B", "phone1", "09120000003", "address1", "dest st", "description1", "")
                .getInt("deliveryId");
    }

    /** MainActivity as the gateway's return opens it, once its list holds n rows. */
    static MainActivity orders(int n) {
        // The source extra "map" makes MainActivity open on the order tab. The method waits until
        // the order list has an adapter holding exactly n rows.
        MainActivity a = main("map");
        assertEquals("tab_order", a.currentTab);
        await(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == n);
        return a;
    }

    static RecyclerView list(MainActivity a) { return a.findViewById(R.id.OrderFragment_recycler); }

    static View row(MainActivity a, int position) {
        layout(list(a), 5000);   // Robolectric lays the list out at window size again after each idle
        // findViewHolderForAdapterPosition gives null for rows that are not bound, so the tall
        // layout above must come first.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * A condition that is true at once makes await idle the main looper exactly once, which runs
     * the click's posted work.
     */
    static void click(View v, int id) { v.findViewById(id).performClick(); await(() -> true); }

    @Test
    public void ordersPageByPageCancelAndShow() throws Exception {
        String key = loggedIn("09120000101", "Ali");
        int newest = 0;
        // Eighteen orders make a first page of 15 and a second page of 3; newest keeps the id of
        // the last one.
        for (int i = 0; i < 18; i++) newest = order(key, "cash");
        MainActivity a = orders(15);
        RecyclerView rv = list(a);
        layout(rv, 600);
        rv.scrollToPosition(14);
        layout(rv, 600);
        // Scrolling to row 14 requests the next page and adds a loading row of type 1 at position
        // 15.
        assertEquals(16, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(15));
        // The second page brings 15 + 3 = 18 rows, and the last row is an order of type 0 again.
        await(() -> rv.getAdapter().getItemCount() == 18);
        assertEquals(0, rv.getAdapter().getItemViewType(17));
        rv.scrollToPosition(0);
        View first = row(a, 0);
        // A REGISTERED row offers cancel. Clicking it cancels on the server, relabels the row and
        // hides the button.
        assertEquals(CANCEL, text(first, R.id.ShowDeliveryRecycler_ratetv));
        click(first, R.id.ShowDeliveryRecycler_ratebutton);
        await(() -> CANCELED.equals(text(first, R.id.ShowDeliveryRecycler_statustv)));
        assertEquals("CANCELED", server.delivery(newest).state);
        assertEquals(View.GONE, first.findViewById(R.id.ShowDeliveryRecycler_ratebutton).getVisibility());
        click(row(a, 1), R.id.ShowDeliveryRecycler_showbutton);
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("cash", show.getStringExtra("paymentType"));
        // The price extra is the server's price minus its discount, passed as a string.
        assertEquals(String.valueOf(server.delivery(newest - 1).price - server.delivery(newest - 1).discount), show.getStringExtra("price"));
        assertEquals(2, ((ArrayList<?>) show.getSerializableExtra("orderaddress_array")).size());
    }

    @Test
    public void labelsAndButtonsByState() throws Exception {
        String key = loggedIn("09120000102", "Ali");
        order(key, "online");                                           // UNPAID
        order(key, "cash");                                             // REGISTERED
        // moveDelivery sets the state and the driver's name and phone on the server side.
        server.moveDelivery(order(key, "cash"), "ACCEPTED", "Reza", "09121111111");
        server.moveDelivery(order(key, "cash"), "TAKEN", "Taha", "09122222222");
        server.moveDelivery(order(key, "cash"), "DELIVERED", "Reza", "09121111111");
        int rated = order(key, "cash");
        server.moveDelivery(rated, "DELIVERED", "Reza", "09121111111");
        // A rating already given on the server leaves that DELIVERED row with no button.
        post("rating", "securityKey", key, "deliveryId", String.valueOf(rated), "rate", "5");
        post("cancel-delivery", "securityKey", key, "deliveryId", String.valueOf(order(key, "cash")));
        MainActivity a = orders(7);
        // newest first: CANCELED, DELIVERED rated, DELIVERED, TAKEN, ACCEPTED, REGISTERED, UNPAID
        String[] status = {CANCELED, "تحویل داده شده", "تحویل داده شده", "دریافت شده", "تایید پیک", "ثبت اولیه", "عدم تکمیل پرداخت بانکی"};
        // Null means the row's action button is hidden. Accepted and taken orders offer a call, an
        // unrated delivery offers a rating and a registered one offers cancel.
        String[] button = {null, null, RATE, CALL, CALL, CANCEL, null};
        String[] driver = {"عدم تعیین راننده", "Reza", "Reza", "Taha", "Reza", "در جستجوی راننده", "عدم تعیین راننده"};
        RecyclerView rv = list(a);
        layout(rv, 500);   // about one row at a time, as on a phone: scrolling reuses the rows' views
        for (int i = 0; i < 7; i++) {
            View r = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(status[i], text(r, R.id.ShowDeliveryRecycler_statustv));
            assertEquals(driver[i], text(r, R.id.ShowDeliveryRecycler_drivernametv));
            assertEquals("row " + i, button[i] == null ? View.GONE : View.VISIBLE, r.findViewById(R.id.ShowDeliveryRecycler_ratebutton).getVisibility());
            if (button[i] != null) assertEquals(button[i], text(r, R.id.ShowDeliveryRecycler_ratetv));
            // Call dials the assigned driver: row 3, the TAKEN order, has Taha's phone and the
            // others have Reza's.
            if (CALL.equals(button[i])) {
                r.findViewById(R.id.ShowDeliveryRecycler_ratebutton).performClick();
                Intent dial = shadowOf(a).getNextStartedActivity();
                assertEquals(Intent.ACTION_DIAL, dial.getAction());
                assertEquals("tel:" + (i == 3 ? "09122222222" : "09121111111"), dial.getData().toString());
            }
            // Scrolling by one row's height brings the next position into view and binds it before
            // the next pass.
            rv.scrollBy(0, r.getHeight());
        }
    }

    @Test
    public void cancelErrorBranches() throws Exception {
        String key = loggedIn("09120000103", "Ali");
        // offline is newer, so it is row 0; late is row 1.
        int late = order(key, "cash"), offline = order(key, "cash");
        MainActivity a = orders(2);
        // any other refusal (here a key the server no longer knows): its message, and the progress dialog closes
        SharedPreferences prefs = a.getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        // A key the server does not know is stored, and row 0 is bound again before its button is
        // clicked.
        prefs.edit().putString("securityKey", "stale").commit();
        list(a).getAdapter().notifyItemChanged(0);
        row(a, 0).findViewById(R.id.ShowDeliveryRecycler_ratebutton).performClick();
        list(a).getAdapter().notifyItemChanged(1);   // a row bound again before the reply comes
        layout(list(a), 5000);
        // The server's refusal message appears as a toast, and the progress dialog opened for the
        // request is dismissed.
        await(() -> "کاربر یافت نشد، دوباره وارد شوید".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refused request must not have cancelled the order.
        assertEquals("REGISTERED", server.delivery(offline).state);
        prefs.edit().putString("securityKey", key).commit();
        // The real key is restored and row 0 is bound again, so the later clicks send it.
        list(a).getAdapter().notifyItemChanged(0);
        // accepted by a driver after the list loaded: the server's refusal still ends as cancelled here
        server.moveDelivery(late, "ACCEPTED", "Reza", "09121111111");
        View lateRow = row(a, 1);
        click(lateRow, R.id.ShowDeliveryRecycler_ratebutton);
        await(() -> CANCELED.equals(text(lateRow, R.id.ShowDeliveryRecycler_statustv)));
        // The row shows cancelled with its button hidden, while the server keeps the delivery
        // ACCEPTED.
        assertEquals(View.GONE, lateRow.findViewById(R.id.ShowDeliveryRecycler_ratebutton).getVisibility());
        assertEquals("ACCEPTED", server.delivery(late).state);
        // network failure: error dialog; dismissing it retries
        String url = System.getProperty("welnodex.server");
        // Nothing listens on port 1 of the loopback address, so requests made while this setting
        // holds fail. The test relies on the app reading the setting for each request.
        System.setProperty("welnodex.server", "http://127.0.0.1:1");
        Dialog error;
        try {
            click(row(a, 0), R.id.ShowDeliveryRecycler_ratebutton);
            await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());
            error = ShadowDialog.getLatestDialog();
            assertEquals("REGISTERED", server.delivery(offline).state);
        } finally {
            // The address is restored in finally so that the retry, and every later test, reaches
            // the server even if a wait above fails.
            System.setProperty("welnodex.server", url);
        }
        // Retry sends the cancel again, now to the live server, which cancels the order; row 0
        // then shows it.
        error.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        await(() -> "CANCELED".equals(server.delivery(offline).state));
        await(() -> CANCELED.equals(text(row(a, 0), R.id.ShowDeliveryRecycler_statustv)));
    }

    @Test
    public void rateDeliveredOrder() throws Exception {
        String key = loggedIn("09120000104", "Ali");
        int id = order(key, "cash");
        server.moveDelivery(id, "DELIVERED", "Reza", "09121111111");
        MainActivity a = orders(1);
        click(row(a, 0), R.id.ShowDeliveryRecycler_ratebutton);
        // The rate button of a delivered row pushes the rating page onto the order tab's stack.
        assertEquals(2, a.tabStacks.get("tab_order").size());
        assertEquals("راننده پیک : Reza", ((TextView) a.findViewById(R.id.FragmentRate_drivernametv)).getText().toString());
        a.findViewById(R.id.FragmentRate_submitbutton).performClick();
        // Submitting without a rating only shows a toast; the server's rate stays the string
        // "null".
        assertEquals("لطفا امتیاز خود را ثبت نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals("null", server.delivery(id).rate);
        ((RatingBar) a.findViewById(R.id.FragmentRate_ratingbar)).setRating(4);
        a.findViewById(R.id.FragmentRate_submitbutton).performClick();
        // After a rating of 4 is submitted, the page pops itself off the tab's stack and the
        // server records "4".
        await(() -> a.tabStacks.get("tab_order").size() == 1);
        assertEquals("4", server.delivery(id).rate);
    }
}
