/*
 * Stateless helpers. send packs navigation data into a Bundle and hands it to the listener, while
 * the others each build and commit one fragment transaction. addFragment also records the new
 * fragment's tag on a tab's stack.
 */
package base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Map;
import java.util.Stack;

/**
 * Builds the action bundles that MainActivity.handleAction reads, and the fragment transactions
 * MainActivity runs for its tabs.
 */
public class ActionBroadcaster {

    /**
     * ".data_key_1" names the tab whose stack a push goes to, ".data_key_2" whether it is pushed.
     */
    public static void send(String action, String tab, boolean push,
                            BaseFragment.OnNavigateListener listener, Bundle argument) {
        Bundle bundle = new Bundle();
        bundle.putString(".action", action);
        bundle.putString(".data_key_1", tab);
        bundle.putBoolean(".data_key_2", push);
        listener.handleAction(bundle, argument);
    }

    public static void switchTab(FragmentManager manager, Fragment show, Fragment hide) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.show(show);
        // Hiding is skipped when hide is null or is the shown fragment, which would otherwise be
        // hidden again right after being shown.
        if (hide != null && hide != show) {
            transaction.hide(hide);
        }
        transaction.commit();
    }

    public static void navigateBack(FragmentManager manager, Fragment show, Fragment current) {
        FragmentTransaction transaction = manager.beginTransaction();
        // When current and show are the same fragment it is kept, so going back never removes the
        // fragment it then shows.
        if (current != show) {
            transaction.remove(current);
        }
        transaction.show(show);
        transaction.commit();
    }

    public static void addFragment(FragmentManager manager, Map<String, Stack<String>> tabStacks, String tabId,
                                   Fragment fragment, Fragment current, int containerId, boolean push) {
        String tag = fragment.getClass().getName() + ":" + fragment.hashCode();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment, tag);
        transaction.hide(current);
        transaction.commit();
        if (push) {
            // tabStacks must hold a stack for tabId, or get returns null and push throws; the tag
            // is pushed right after commit, which only schedules the transaction.
            tabStacks.get(tabId).push(tag);
        }
    }
}
