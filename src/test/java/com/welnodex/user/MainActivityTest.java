/*
 * Covers MainActivity's per-tab fragment stacks, back navigation by tab history, the home summary
 * with its buttons, the plan label by delivery count, the error dialog with retry, and the return
 * to SplashActivity after a long absence. Its static helpers (start, v, text, click, select, back,
 * addDeliveries) are shared with other test classes by static import. Each helper idles the main
 * looper after acting, so fragment transactions and posted work finish before the next assertion.
 * away moves ProcessLifecycleOwner's lifecycle and the looper clock to stand for time spent in the
 * background.
 */
package com.welnodex.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.billing.CreditFragment;
import app.billing.ProfileSupportFragment;
import app.home.HomeFragment;
import base.ActionBroadcaster;
import base.BaseFragment;
import com.welnodex.user.Map.MapActivity;
import dialog.ErrorDialog;
import java.net.ServerSocket;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    /**
     * The source extra "splash" opens MainActivity the way SplashActivity starts it, on the home
     * tab.
     */
    public static MainActivity start() {
        return main("splash");
    }

    /** The app leaves the foreground for some minutes and comes back, as ProcessLifecycleOwner reports it. */
    static void away(int minutes) {
        // The lifecycle is cast to LifecycleRegistry so that ON_STOP and ON_START can be sent by
        // hand around the clock advance.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    static int splashStarts(MainActivity a) {
        int n = 0;
        // Each getNextStartedActivity call consumes an intent, so a later call counts only the
        // splash starts made since this one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            n += i.getComponent().getClassName().equals(SplashActivity.class.getName()) ? 1 : 0;
        }
        return n;
    }

    /** A view of the fragment now shown. */
    public static View v(MainActivity a, int id) {
        // requireView throws if the current fragment has no view yet.
        return a.currentFragment.requireView().findViewById(id);
    }

    public static String text(MainActivity a, int id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void select(MainActivity a, int item) {
        a.bottomNav.setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void back(MainActivity a) {
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void addDeliveries(String key, int n) throws Exception {
        // These are the same two-stop cash orders as OrdersTest.order; ids are not returned.
        for (int i = 0; i < n; i++) {
            post("add-delivery", "securityKey", key, "cityId", "1", "discountCode", "", "paymentType", "cash",
                    "x0", "51.40", "y0", "35.70", "name0", "A", "phone0", "09120000002", "address0", "a", "description0", "",
                    "x1", "51.42", "y1", "35.72", "name1", "B", "phone1", "09120000003", "address1", "b", "description1", "");
        }
    }

    @Test
    public void tabsKeepTheirStacksAndTenMinutesAwayRestartsAtSplash() throws Exception {
        loggedIn("09120000501", "Ali");
        MainActivity a = start();
        assertEquals("tab_home", a.currentTab);
        // Clicking the profile item changes both the activity's current tab and BaseFragment's
        // static copy, and hides the home root.
        click(a.findViewById(R.id.navigation_profile));
        assertEquals("tab_profile", a.currentTab);
        assertEquals("tab_profile", BaseFragment.currentTab);
        assertTrue(a.homeTab.isHidden());
        assertFalse(a.profileTab.isHidden());
        click(v(a, R.id.ProfileFragment_supportbutton));
        // The support page is pushed onto the profile stack (root plus one), and the profile root
        // is hidden beneath it.
        assertEquals(2, a.tabStacks.get("tab_profile").size());
        assertTrue(a.currentFragment instanceof ProfileSupportFragment);
        assertTrue(a.profileTab.isHidden());
        select(a, R.id.navigation_home);
        assertFalse(a.homeTab.isHidden());
        select(a, R.id.navigation_profile);
        assertTrue(a.currentFragment instanceof ProfileSupportFragment);   // the tab's stack kept its top
        back(a);
        assertEquals(1, a.tabStacks.get("tab_profile").size());
        assertSame(a.profileTab, a.currentFragment);
        assertFalse(a.profileTab.isHidden());
        click(v(a, R.id.ProfileFragment_supportbutton));
        Fragment support = a.currentFragment;
        // The broadcast pushes the credit page above the support page; popToRoot then removes both
        // pages.
        ActionBroadcaster.send("profilefragment.action.credit", "tab_profile", true, a, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.popToRoot(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(support.isAdded());   // every page above the root leaves the manager
        assertEquals(1, a.tabStacks.get("tab_profile").size());
        assertSame(a.profileTab, a.currentFragment);
        assertFalse(a.profileTab.isHidden());

        // Absences of 4 and then 7 minutes do not restart the app.
        away(4);
        away(7);   // the first absence's check runs out during the second one
        assertEquals(0, splashStarts(a));
        // A 10-minute absence starts SplashActivity and finishes MainActivity.
        away(10);
        assertEquals(1, splashStarts(a));
        assertTrue(a.isFinishing());
        // a closed MainActivity no longer acts: only the one opened after it goes back to the splash
        mains.get(0).pause().stop().destroy();
        MainActivity next = start();
        away(10);
        assertEquals(1, splashStarts(next));
        assertTrue(next.isFinishing());
    }

    @Test
    public void backStepsThroughTabsByOrderAndHistory() throws Exception {
        loggedIn("09120000502", "Ali");
        MainActivity a = start();
        select(a, R.id.navigation_order);
        select(a, R.id.navigation_profile);
        // tabOrder lists the most recently selected tab first.
        assertEquals(java.util.Arrays.asList("tab_profile", "tab_order", "tab_home"), a.tabOrder);
        // Back leaves the current tab for the previous one in tabOrder, and the bottom navigation
        // selection follows.
        back(a);
        assertEquals("tab_order", a.currentTab);
        assertEquals(R.id.navigation_order, a.bottomNav.getSelectedItemId());
        assertSame(a.orderTab, a.currentFragment);
        back(a);
        assertEquals("tab_home", a.currentTab);
        assertEquals(R.id.navigation_home, a.bottomNav.getSelectedItemId());
        assertFalse(a.homeTab.isHidden());
        // a tab left with a page on its stack is returned to first, on that page
        click(v(a, R.id.FragmentHome_creditbutton));
        select(a, R.id.navigation_profile);
        back(a);
        assertEquals("tab_home", a.currentTab);
        assertTrue(a.currentFragment instanceof CreditFragment);
        assertFalse(a.currentFragment.isHidden());
        assertEquals("tab_profile", a.tabOrder.get(2));
        // Back first pops the credit page without finishing; back on the home root, once no other
        // tab is left, finishes the activity.
        back(a);
        assertSame(a.homeTab, a.currentFragment);
        assertFalse(a.isFinishing());
        select(a, R.id.navigation_profile);
        back(a);
        assertEquals("tab_home", a.currentTab);
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeShowsSummaryAndItsButtonsNavigate() throws Exception {
        String key = loggedIn("09120000503", "Sara");
        addDeliveries(key, 2);
        // The gateway is marked paid directly, as in ProfileTest.topUp, so the account holds 7000.
        String gate = post("pay", "securityKey", key, "amount", "7000").getString("gateUrl");
        assertTrue(server.markPaid(gate.substring(gate.indexOf('=') + 1)));
        MainActivity a = start();
        await(() -> text(a, R.id.FragmentHome_credittv).length() > 0);
        assertEquals("Sara", text(a, R.id.FragmentHome_nametv));
        // Two deliveries give an order count of 2 and the label for having no plan.
        assertEquals("2", text(a, R.id.FragmentHome_ordertv));
        assertEquals("7000 تومان", text(a, R.id.FragmentHome_credittv));
        assertEquals("پلن تخفیف فعالی ندارید", text(a, R.id.FragmentHome_plantv));
        assertEquals(View.GONE, v(a, R.id.HomeFragment_shimmer1).getVisibility());

        // The order button switches to the order tab and selects its navigation item.
        click(v(a, R.id.FragmentHome_orderbutton));
        assertEquals("tab_order", a.currentTab);
        assertEquals(R.id.navigation_order, a.bottomNav.getSelectedItemId());
        select(a, R.id.navigation_home);
        click(v(a, R.id.FragmentHome_creditbutton));
        assertEquals(2, a.tabStacks.get("tab_home").size());
        assertTrue(a.currentFragment instanceof CreditFragment);
        back(a);
        // The request button starts MapActivity and finishes MainActivity.
        click(v(a, R.id.FragmentHome_requestbutton));
        assertEquals(MapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void planLabelFollowsTodaysDeliveries() throws Exception {
        String key = loggedIn("09120000504", "Ali");
        MainActivity a = start();
        HomeFragment home = (HomeFragment) a.homeTab;
        // Each count gets its own plan label. Only the difference from the previous count is
        // added, so the totals run 4, 5, 10, 15 after adding 4, 1, 5 and 5.
        int[] counts = {4, 5, 10, 15};
        String[] labels = {"پلن تخفیف فعالی ندارید", "پلن تخفیف برنزی", "پلن تخفیف نقره ای", "پلن تخفیف طلایی"};
        int made = 0;
        for (int i = 0; i < counts.length; i++) {
            select(a, R.id.navigation_profile);
            addDeliveries(key, counts[i] - made);
            made = counts[i];
            // Selecting home again reloads its data; the wait on the order count ensures the label
            // is read only after the reply.
            select(a, R.id.navigation_home);   // shown again: reloads
            String n = String.valueOf(made);
            await(() -> home.orderText.getText().toString().equals(n));
            assertEquals("at " + n, labels[i], home.planText.getText().toString());
        }
    }

    @Test
    public void failedInfoShowsErrorDialogAndDismissRetries() throws Exception {
        loggedIn("09120000505", "Ali");
        int dead;
        // ServerSocket(0) takes a free port and then closes it, so connections there are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        System.setProperty("welnodex.server", "http://127.0.0.1:" + dead);
        MainActivity a;
        try {
            a = start();
            await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The live server's URL is restored in finally so the retry and later tests reach it.
            System.setProperty("welnodex.server", server.url());
        }
        // The failed load leaves the credit label empty.
        assertEquals("", text(a, R.id.FragmentHome_credittv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialog_retrybutton));
        // Retry reloads from the live server, and the new account's credit shows as zero while the
        // dialog closes.
        await(() -> text(a, R.id.FragmentHome_credittv).equals("0 تومان"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
