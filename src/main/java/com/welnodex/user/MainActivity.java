/*
 * Hosts three bottom-navigation tabs (home, order, profile) in one frame layout, each with its own
 * stack of fragment tags, and shows or hides fragments instead of replacing them. selectTab,
 * pushFragment, onBackPressed and popToRoot keep currentTab, BaseFragment.currentTab and
 * currentFragment in step with those stacks, while bringTabToFront keeps tabOrder and tabHistory
 * ordered with the most recent tab first. handleAction turns actions sent by fragments into
 * pushes, tab switches or other activities. The activity also watches the whole process's
 * lifecycle and sends the user back to the splash screen when the app returns with appBackgrounded
 * set.
 */
package com.welnodex.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.welnodex.user.Map.MapActivity;
import com.welnodex.user.ui.order.RequestActivity;
import background.ForegroundCheckRunnable;
import dialog.LoadingDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import base.ActionBroadcaster;
import base.BaseFragment;
import app.billing.CreditFragment;
import app.billing.InvoiceFragment;
import app.billing.ProfileFragment;
import app.billing.ProfileSupportFragment;
import app.home.HomeFragment;
import app.orders.ui.DeliveriesFragment;
import app.orders.ui.RateFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MainActivity extends AppCompatActivity implements BaseFragment.OnNavigateListener, LifecycleObserver {

    /**
     * Maps each tab id to the tags of its fragments, with the root at index 0 and the visible
     * fragment on top. Tags are built as class name + ":" + hashCode, and that same string is what
     * findFragmentByTag looks up.
     */
    public Map<String, Stack<String>> tabStacks;

    /**
     * Null until the first selectTab, which onCreate triggers through setSelectedItemId.
     */
    public String currentTab;

    /**
     * tabOrder always holds all three ids, and bringTabToFront moves the chosen one to index 0.
     * tabHistory holds only the tabs visited so far, most recent first; for example, selecting
     * home then order gives [order, home].
     */
    public List<String> tabHistory, tabOrder;

    public BottomNavigationView bottomNav;

    /**
     * currentFragment is the fragment that the next switch or push hides.
     */
    public Fragment homeTab, orderTab, profileTab, currentFragment;

    /**
     * onAppForegrounded reads this flag when the app returns; true sends the user to the splash
     * screen.
     */
    public Boolean appBackgrounded = Boolean.FALSE;

    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("uuuu", "create");
        loadingDialog = new LoadingDialog(this);
        // A transparent window background leaves only the dialog's own layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // registers this activity as a lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The listener is attached before the first setSelectedItemId, so selecting home really
        // runs selectTab and adds the home root fragment.
        bottomNav = findViewById(R.id.nav_view);
        bottomNav.setOnNavigationItemSelectedListener(navSelectedListener);
        homeTab = new HomeFragment();
        Bundle homeArguments = new Bundle();
        // popToRoot stops removing fragments at the first one whose arguments carry this flag as
        // true, so each tab root needs it.
        homeArguments.putBoolean(".extra_is_root_fragment", true);
        homeTab.setArguments(homeArguments);
        Bundle orderArguments = new Bundle();
        orderArguments.putBoolean(".extra_is_root_fragment", true);
        orderTab = new DeliveriesFragment();
        orderTab.setArguments(orderArguments);
        Bundle profileArguments = new Bundle();
        profileArguments.putBoolean(".extra_is_root_fragment", true);
        profileTab = new ProfileFragment();
        profileTab.setArguments(profileArguments);
        // Stacks start empty; selectTab adds a tab's root fragment the first time that tab is
        // chosen.
        tabStacks = new LinkedHashMap<>();
        tabStacks.put("tab_home", new Stack<String>());
        tabStacks.put("tab_order", new Stack<String>());
        tabStacks.put("tab_profile", new Stack<String>());
        tabHistory = new ArrayList<>();
        // History starts with home, so pressing back from another tab's root can return to home.
        tabHistory.add("tab_home");
        tabOrder = new ArrayList<>();
        tabOrder.add("tab_home");
        tabOrder.add("tab_order");
        tabOrder.add("tab_profile");
        bottomNav.setSelectedItemId(R.id.navigation_home);
        Intent intent = getIntent();
        // When the launch came from the map screen, the order tab is selected after home and the
        // loading dialog is shown over it.
        if ((intent.getExtras().getString("source") != null)) {
            if (intent.getExtras().getString("source").equals("map")) {
                bottomNav.setSelectedItemId(R.id.navigation_order);
                loadingDialog.show();
            }
        }
        // The reselect listener is set only after the initial selections, so those calls never
        // reach it.
        bottomNav.setOnNavigationItemReselectedListener(navReselectedListener);
    }


    /**
     * Handles a navigation action sent by a fragment.
     */
    @Override
    public void handleAction(Bundle bundle, Bundle argument) {
        // Fragments put the action name under ".action"; a fragment push also reads its tab id and
        // push flag from this same bundle, while the second bundle is handed to the new fragment
        // or intent.
        String action = bundle.getString(".action");
        Intent intent;
        Fragment fragment;
        if (action == null) {
            return;
        }

        switch (action) {
            case "creditfragment.action.back":
                // Back actions reuse onBackPressed so that tab-stack bookkeeping matches the
                // system back button.
                onBackPressed();
                break;
            case "ratefragment.action.back":
                onBackPressed();
                break;
            case "oderRecycler.action.showdetail":
                intent = new Intent(getApplicationContext(), RequestActivity.class);
                // RequestActivity receives the parcelable address list under the same key it was
                // sent with.
                intent.putExtra("orderaddress_array", argument.getParcelableArrayList("orderaddress_array"));
                startActivity(intent);
                break;
            case "homefragment.action.order":
                // Going through the bottom bar runs selectTab via navSelectedListener, so the
                // order tab's stack and history are updated too.
                bottomNav.setSelectedItemId(R.id.navigation_order);
                break;
            case "homefragment.action.credit":
                fragment = new CreditFragment();
                fragment.setArguments(argument);
                pushFragment(bundle, fragment);
                break;
            case "profilefragment.action.showproduct":
                SharedPreferences userPreferences = getSharedPreferences("userpreferences", MODE_PRIVATE);
                SharedPreferences.Editor editor =
                        userPreferences.edit();
                // Writing null clears the key that SplashActivity reads at creation; finish keeps
                // back from returning to this screen.
                editor.putString("securityKey",null).apply();
                intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                finish();
                break;
            case "profilefragment.action.credit":
                fragment = new CreditFragment();
                fragment.setArguments(argument);
                pushFragment(bundle, fragment);
                break;
            case "profilefragment.action.invoice":
                fragment = new InvoiceFragment();
                fragment.setArguments(argument);
                pushFragment(bundle, fragment);
                break;
            case "homefragment.action.request":
                intent = new Intent(getApplicationContext(), MapActivity.class);
                startActivity(intent);
                // finish removes this activity, so back from MapActivity does not return here.
                finish();
                break;
            case "oderRecycler.action.showrate":
                fragment = new RateFragment();
                fragment.setArguments(argument);
                pushFragment(bundle, fragment);
                break;
            case "profilefragment.action.support":
                fragment = new ProfileSupportFragment();
                fragment.setArguments(argument);
                pushFragment(bundle, fragment);
                break;
            case "profileSupportfragment.action.chat":
                String url = "https://www.goftino.com/c/WIDGET_ID";
                // Opens the support chat page in whichever app handles ACTION_VIEW for that URL.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                break;
            case "profileSupportfragment.action.call":
                // ACTION_DIAL only fills in the dialer and places no call, so no call permission
                // is needed.
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:55501"));
                startActivity(intent);
                break;
        }
    }


    /**
     * Registered through ProcessLifecycleOwner, so ON_STOP means the whole app left the
     * foreground, not just this activity. The delay of 600000 ms is ten minutes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // App in background
        appBackgrounded = Boolean.FALSE;
        new Handler().postDelayed(new ForegroundCheckRunnable(this), 600000);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        if (appBackgrounded) {
            //LOG OUT
            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP together with finishAffinity closes every activity in this
            // task, so the splash screen is left on its own.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {
        // current tab is at its root: go back to a previous tab
        if (tabStacks.get(currentTab).size() == 1) {

            // Looks at the second most recent tab in tabOrder; startSize stays 0 unless that tab
            // has fragments pushed above its root.
            Stack<String> vtabStack = tabStacks.get(tabOrder.get(1));
            int startSize = 0;
            if (vtabStack.size() > 1) {
                startSize = vtabStack.size();
                String first = tabOrder.get(0);
                String firstStackTag = tabOrder.get(1);
                currentTab = firstStackTag;
                BaseFragment.currentTab = firstStackTag;
                bottomNav.setSelectedItemId(tabToMenuId(firstStackTag));
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabStacks.get(currentTab).lastElement());
                ActionBroadcaster.switchTab(getSupportFragmentManager(), fragment, currentFragment);
                currentFragment = fragment;
                // The swaps walk the tab being left to the end of tabOrder. For example, [order,
                // home, profile] leaving home gives [order, profile, home].
                int size = tabOrder.size();
                for (int i = 1; true; i++) {
                    if (tabOrder.indexOf(first) != size - 1) {
                        Collections.swap(tabOrder, i, tabOrder.indexOf(first));
                    } else {
                        break;
                    }

                }
                // selectTab has already put the tab returned to at the front of the history: the
                // tab being left is the one to drop.
                tabHistory.remove(first);
            }
            // Falls back to history when no switch happened: the current tab at index 0 is dropped
            // and the next one is shown. For example, [profile, home] becomes [home]. A single
            // entry finishes the activity.
            if (startSize <= 1) {
                if (tabHistory.size() > 1) {
                    tabHistory.remove(0);
                    String firstStackTag = tabHistory.get(0);
                    currentTab = firstStackTag;
                    BaseFragment.currentTab = firstStackTag;
                    bottomNav.setSelectedItemId(tabToMenuId(firstStackTag));
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabStacks.get(currentTab).lastElement());
                    ActionBroadcaster.switchTab(getSupportFragmentManager(), fragment, currentFragment);
                    currentFragment = fragment;
                } else {
                    finish();
                }
            }
        } else {
            // pop to second last fragment in stack
            String tag = tabStacks.get(currentTab).elementAt(tabStacks.get(currentTab).size() - 2);
            // The target fragment is looked up before pop, while its tag is still second from the
            // top.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            tabStacks.get(currentTab).pop();
            ActionBroadcaster.navigateBack(getSupportFragmentManager(), fragment, currentFragment);
            currentFragment = fragment;
        }
    }

    /**
     * Returning true marks the tapped item as selected; an unknown id returns false, so the
     * selection stays where it was.
     */
    public final BottomNavigationView.OnNavigationItemSelectedListener navSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    selectTab(MainActivity.this, "tab_home");
                    return true;
                case R.id.navigation_profile:
                    selectTab(MainActivity.this, "tab_profile");
                    return true;
                case R.id.navigation_order:
                    selectTab(MainActivity.this, "tab_order");
                    return true;
            }
            return false;
        }
    };

    /**
     * selectTab runs here only when the reselected item's id differs from the bar's selected id;
     * otherwise the reselect does nothing.
     */
    public final BottomNavigationView.OnNavigationItemReselectedListener navReselectedListener = new BottomNavigationView.OnNavigationItemReselectedListener() {
        @Override
        public void onNavigationItemReselected(@NonNull MenuItem item) {
            if (item.getItemId() != bottomNav.getSelectedItemId()) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        selectTab(MainActivity.this, "tab_home");
                        return;
                    case R.id.navigation_profile:
                        selectTab(MainActivity.this, "tab_profile");
                        return;
                    case R.id.navigation_order:
                        selectTab(MainActivity.this, "tab_order");
                }
            }
        }
    };


    /**
     * The tab id comes from ".data_key_1" and the push flag from ".data_key_2". The fragment
     * hidden is the top of currentTab's stack, whichever tab the id names.
     */
    public final void pushFragment(Bundle bundle, Fragment fragment) {
        String tabId = bundle.getString(".data_key_1");
        boolean addToBackStack = bundle.getBoolean(".data_key_2");
        final FragmentManager mgr = getSupportFragmentManager();
        final String mtag = tabStacks.get(currentTab).elementAt(tabStacks.get(currentTab).size() - 1);
        final Fragment fmTransition = getSupportFragmentManager().findFragmentByTag(mtag);
        FragmentTransaction ft = mgr.beginTransaction();
        // The tag given here has the same form as the one pushed below, so later lookups by tag
        // find this fragment.
        ft.add(R.id.frame_layout, fragment,
                fragment.getClass().getName() + ":" + fragment.hashCode());
        // setCustomAnimations applies only to operations added after it, here the show and the
        // hide.
        ft.setCustomAnimations(R.anim.fade_in, 0);
        ft.show(fragment);
        ft.hide(fmTransition);
        ft.commit();
        // A fragment that is added but not pushed stays in the layout without a stack entry, so
        // back never pops it.
        if (addToBackStack) {
            tabStacks.get(tabId).push(fragment.getClass().getName() + ":" +
                    fragment.hashCode());
        }
        Log.e("add", fragment.getClass().getName());
        Log.e("hide", fmTransition.getClass().getName());
        currentFragment = fragment;
    }


    /**
     * A static method that changes the activity's tab state: the first visit adds the tab's root
     * fragment, and later visits show the top of that tab's stack. Both paths then call
     * bringTabToFront and set currentFragment.
     */
    public static void selectTab(MainActivity activity, String tabId) {
        activity.currentTab = tabId;
        BaseFragment.currentTab = tabId;
        // An empty stack means the tab has never been shown.
        if (activity.tabStacks.get(tabId).size() == 0) {
            switch (tabId) {
                case "tab_home":
                    // Home is added with its own transaction and hides nothing; profile and order
                    // go through ActionBroadcaster.addFragment, which is given the stacks and the
                    // current fragment.
                    FragmentManager mgr = activity.getSupportFragmentManager();
                    FragmentTransaction ft = mgr.beginTransaction();
                    ft.add(R.id.frame_layout, activity.homeTab, activity.homeTab.getClass().getName() + ":" + activity.homeTab.hashCode());
                    ft.commit();
                    // Pushes the same tag used in the add above, so back and popToRoot can look up
                    // the home root.
                    activity.tabStacks.get("tab_home").push(activity.homeTab.getClass().getName() + ":" + activity.homeTab.hashCode());
                    Log.e("tabadd-1", activity.homeTab.getClass().getName());
                    activity.bringTabToFront(tabId);
                    activity.currentFragment = activity.homeTab;
                    break;
                case "tab_profile":
                    ActionBroadcaster.addFragment(activity.getSupportFragmentManager(), activity.tabStacks, "tab_profile", activity.profileTab, activity.currentFragment, R.id.frame_layout, true);
                    activity.bringTabToFront(tabId);
                    activity.currentFragment = activity.profileTab;
                    break;
                case "tab_order":
                    ActionBroadcaster.addFragment(activity.getSupportFragmentManager(), activity.tabStacks, "tab_order", activity.orderTab, activity.currentFragment, R.id.frame_layout, true);
                    activity.bringTabToFront(tabId);
                    activity.currentFragment = activity.orderTab;
                    break;
            }
        } else {
            // The top of the stack is the fragment the user last saw in this tab.
            Fragment fr = activity.getSupportFragmentManager().findFragmentByTag(activity.tabStacks.get(tabId).lastElement());
            ActionBroadcaster.switchTab(activity.getSupportFragmentManager(), fr, activity.currentFragment);
            activity.bringTabToFront(tabId);
            activity.currentFragment = fr;
        }
    }

    /**
     * Adjacent swaps move tabId to index 0 and keep the other tabs in the same relative order. For
     * example, [home, order, profile] with profile gives [profile, home, order]. tabHistory gets
     * the same move after the tab is added if it was missing.
     */
    public final void bringTabToFront(String tabId) {

        while (tabOrder.indexOf(tabId) != 0) {
            Collections.swap(tabOrder, tabOrder.indexOf(tabId), tabOrder.indexOf(tabId) - 1);
        }
        if (!tabHistory.contains(tabId)) {
            tabHistory.add(tabId);
        }
        while (tabHistory.indexOf(tabId) != 0) {
            Collections.swap(tabHistory, tabHistory.indexOf(tabId), tabHistory.indexOf(tabId) - 1);
        }
    }


    /**
     * Does nothing when the current tab shows only its root. Otherwise it removes fragments from
     * the top until it reaches one whose arguments have the root flag; for example, [home, credit]
     * loses credit.
     */
    public static void popToRoot(MainActivity activity) {
        if (activity.tabStacks.get(activity.currentTab).size() != 1) {
            while (!activity.tabStacks.get(activity.currentTab).empty()) {
                if (activity.getSupportFragmentManager().findFragmentByTag(activity.tabStacks.get(activity.currentTab).peek()).getArguments().getBoolean(".extra_is_root_fragment")) {
                    break;
                } else {
                    FragmentManager mgr = activity.getSupportFragmentManager();
                    // removes the top fragment
                    Fragment top = activity.getSupportFragmentManager().findFragmentByTag(activity.tabStacks.get(activity.currentTab).peek());
                    mgr.beginTransaction().remove(top).commit();
                    activity.tabStacks.get(activity.currentTab).pop();
                }
            }
            // After the loop the root sits at index 0, so element 0 is the fragment left to show.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(activity.tabStacks.get(activity.currentTab).elementAt(0));
            ActionBroadcaster.navigateBack(activity.getSupportFragmentManager(), fragment, activity.currentFragment);
            activity.currentFragment = fragment;
        }
    }


    /**
     * Reverse of the mapping in navSelectedListener; an unknown tag returns 0, which is not a menu
     * item id.
     */
    public final int tabToMenuId(String tabTag) {
        switch (tabTag) {
            case "tab_home":
                return R.id.navigation_home;
            case "tab_profile":
                return R.id.navigation_profile;
            case "tab_order":
                return R.id.navigation_order;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("uuuu", "destroy");
        // a closed activity no longer reacts to the app leaving or returning to the foreground
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("uuuu", "resume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("uuuu", "stop");
    }
}
