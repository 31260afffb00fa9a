/*
 * Credits accounts through the backend's pay and markPaid routes, opens MainActivity on its
 * profile tab and drives the profile screens with the click, select and text helpers from
 * MainActivityTest and AppHarness. Each test logs in its own phone number first, so its account
 * starts empty, and idles the main looper or waits where a screen fills from a server reply. The
 * tests cover the credit and name display, the logout confirmation, the credit page with its
 * gateway, invoice paging with a failed page that is retried, and the support FAQ with its call
 * and chat links.
 */
package app.billing;

import static com.welnodex.user.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.welnodex.user.AppHarness;
import com.welnodex.user.MainActivity;
import com.welnodex.user.R;
import com.welnodex.user.SplashActivity;
import java.net.URL;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHarness {

    /**
     * Uses the start intent, then selects the profile item, so the profile tab's root fragment
     * becomes currentFragment and loads the user whose key loggedIn stored.
     */
    static MainActivity profile() {
        MainActivity a = start();
        select(a, R.id.navigation_profile);
        return a;
    }

    static void topUp(String key, int amount) throws Exception {
        // The payment id is everything after the first '=' of the gate URL. For example, a URL
        // ending in "/gateway?payment=ID" gives "ID". The assertion requires markPaid to accept
        // that id, which adds the amount to the account's credit.
        String gate = post("pay", "securityKey", key, "amount", String.valueOf(amount)).getString("gateUrl");
        assertTrue(server.markPaid(gate.substring(gate.indexOf('=') + 1)));
    }

    @Test
    public void profileShowsUserAndLogoutNeedsConfirm() throws Exception {
        String key = loggedIn("09120000601", "Neda");
        topUp(key, 12000);
        MainActivity a = profile();
        // The credit label fills only when the info reply arrives, so the test waits for it before
        // it checks the other labels.
        await(() -> text(a, R.id.ProfileFragment_credittv).length() > 0);
        assertEquals("12000 تومان", text(a, R.id.ProfileFragment_credittv));
        assertEquals("Neda", text(a, R.id.ProfileFragment_nametv));
        assertEquals("09120000601", text(a, R.id.ProfileFragment_phonetv));
        assertEquals(View.GONE, v(a, R.id.ProfileFragment_shimmer).getVisibility());
        // Leaving the tab and selecting it again reloads the profile: 12000 plus the 3000 top-up
        // must show as 15000.
        select(a, R.id.navigation_home);
        topUp(key, 3000);
        select(a, R.id.navigation_profile);
        await(() -> text(a, R.id.ProfileFragment_credittv).equals("15000 تومان"));

        click(v(a, R.id.ProfileFragment_logoutbutton));
        // Cancel must leave the stored key in place, start no activity and keep MainActivity open.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ConfirmDialog_cancelbutton));
        assertEquals(key, a.getSharedPreferences("userpreferences", 0).getString("securityKey", null));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        click(v(a, R.id.ProfileFragment_logoutbutton));
        // OK removes the stored key, starts SplashActivity and finishes MainActivity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ConfirmDialog_okbutton));
        assertNull(a.getSharedPreferences("userpreferences", 0).getString("securityKey", null));
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void creditPresetsEmptyRefusedPayOpensGateway() throws Exception {
        loggedIn("09120000602", "Ali");
        MainActivity a = profile();
        click(v(a, R.id.ProfileFragment_creditbutton));
        // The credit button pushes a page onto the profile tab's stack: the root plus the credit
        // page makes 2.
        assertEquals(2, a.tabStacks.get("tab_profile").size());
        EditText price = (EditText) v(a, R.id.FragmentCredit_priceed);
        // With the amount field empty, pay shows a toast and opens no gateway.
        click(v(a, R.id.FragmentCredit_paybutton));
        assertEquals("مبلغ مورد نظر را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Each preset replaces the amount instead of adding to it, so the last press, 50000, is
        // the amount sent.
        click(v(a, R.id.FragmentCredit_200000button));
        assertEquals("200000", price.getText().toString());
        click(v(a, R.id.FragmentCredit_100000button));
        assertEquals("100000", price.getText().toString());
        click(v(a, R.id.FragmentCredit_50000button));
        assertEquals("50000", price.getText().toString());
        click(v(a, R.id.FragmentCredit_paybutton));
        // A one-cell array lets the lambda keep the intent that it polls for.
        Intent[] got = {null};
        await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, got[0].getAction());
        String gate = got[0].getDataString();
        assertTrue(gate, gate.startsWith(server.url() + "/gateway?payment="));
        // The gateway page at that URL is fetched over HTTP and must name the requested amount.
        assertTrue(new String(new URL(gate).openStream().readAllBytes(), "UTF-8").contains("50000"));
        // Back pops the credit page, so the profile root is current again and shown.
        click(v(a, R.id.FragmentCredit_BackButton));
        assertEquals(1, a.tabStacks.get("tab_profile").size());
        assertSame(a.profileTab, a.currentFragment);
        assertFalse(a.profileTab.isHidden());
    }

    @Test
    public void invoicesLoadPageByPageWithLoadingRow() throws Exception {
        String key = loggedIn("09120000603", "Ali");
        // Seventeen top-ups of 1001 to 1017 make two more invoices than the first page of 15
        // holds.
        for (int i = 1; i <= 17; i++) {
            topUp(key, 1000 + i);
        }
        MainActivity a = profile();
        click(v(a, R.id.ProfileFragment_invoicebutton));
        InvoiceFragment f = (InvoiceFragment) a.currentFragment;
        RecyclerView rv = f.recyclerView;
        await(() -> rv.getAdapter() != null);
        assertEquals(15, rv.getAdapter().getItemCount());
        layout(rv, 400);
        // Invoices are listed newest first, so row 0 is the last top-up, 1017.
        assertEquals("1017 تومان", ((TextView) rv.getChildAt(0).findViewById(R.id.ShowinvoiceFragment_pricetv)).getText().toString());
        assertEquals(15, rv.getAdapter().getItemCount());
        f.securityKey = "expired";  // the next page is refused: retrying from the dialog gets it
        // Scrolling to row 14 asks for page two and appends a loading row of view type 1, so the
        // count becomes 16.
        rv.scrollToPosition(14);
        layout(rv, 400);
        assertEquals(16, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(15));
        await(() -> f.errorDialog.isShowing());
        f.securityKey = key;
        // Retry runs only after the real key is back, so the request for page two succeeds.
        click(f.errorDialog.findViewById(R.id.ErrorDialog_retrybutton));
        // The second page adds 2 entries (15 + 2 = 17), and an entry of type 0 takes the loading
        // row's place.
        await(() -> rv.getAdapter().getItemCount() == 17);
        assertEquals(0, rv.getAdapter().getItemViewType(16));
        assertEquals(2, f.page);
        // Scrolling to the end asks for page three, which returns nothing: hasMore turns false,
        // the count stays 17 and page reads 3.
        rv.scrollToPosition(16);
        layout(rv, 400);
        await(() -> !f.hasMore);
        assertEquals(17, rv.getAdapter().getItemCount());
        assertEquals(3, f.page);
    }

    /** Draws the list while time passes, so the row animations run. */
    static void animate(RecyclerView rv) {
        // The bitmap matches the 1080-pixel width that layout uses. Ten rounds of draw, a 50 ms
        // idle and a relayout cover 500 ms of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            rv.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout(rv, 2000);
        }
    }

    @Test
    public void supportFaqExpandsAndCallAndChatLeaveTheApp() throws Exception {
        loggedIn("09120000604", "Ali");
        MainActivity a = profile();
        click(v(a, R.id.ProfileFragment_supportbutton));
        RecyclerView rv = (RecyclerView) v(a, R.id.ProfileSupportFragment_recyclerview);
        // The support list holds 12 FAQ entries, all bound at once in a 2000-pixel-tall layout.
        assertEquals(12, rv.getAdapter().getItemCount());
        layout(rv, 2000);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("از کجا کد تخفیف دریافت کنم؟", ((TextView) row.findViewById(R.id.ExpRecycler_titletv)).getText().toString());
        ExpandableTextView faq = row.findViewById(R.id.expand_text_view);
        assertTrue(faq.getText().toString().startsWith("تخفیفات با توجه"));
        // Entry 11 has no body text, so its expandable view is hidden.
        View empty = rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.expand_text_view);
        assertEquals(View.GONE, empty.getVisibility());
        // the host draws no wrapped lines, so a row gets a text of more lines than it shows collapsed
        faq.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12");
        layout(rv, 2000);
        // The collapsed height is recorded so that collapsing again can be compared with it.
        int collapsed = faq.getHeight();
        assertEquals(View.VISIBLE, faq.expandCollapseButton.getVisibility());
        // The expand button opens the row; a click on the text itself collapses it to the same
        // height.
        click(faq.expandCollapseButton);
        animate(rv);
        assertFalse(faq.collapsed);
        assertTrue(faq.getHeight() > collapsed);
        click(faq.expandableText);
        animate(rv);
        assertTrue(faq.collapsed);
        assertEquals(collapsed, faq.getHeight());

        // Call opens the dialer with the support number; chat opens the chat page in a browser.
        click(v(a, R.id.ProfileSupportFragment_callbutton));
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:55501", call.getDataString());
        click(v(a, R.id.ProfileSupportFragment_chatbutton));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://www.goftino.com/c/WIDGET_ID", chat.getDataString());
        // a view made again lists the entries once
        a.getSupportFragmentManager().beginTransaction().detach(a.currentFragment).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(a.currentFragment).commitNow();
        assertEquals(12, ((RecyclerView) v(a, R.id.ProfileSupportFragment_recyclerview)).getAdapter().getItemCount());
    }
}
