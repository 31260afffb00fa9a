/*
 * Fragment base that picks up its host as a navigation listener when it is attached.
 */
package base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Parent of the tab fragments. The host activity receives their navigation actions.
 */
public class BaseFragment extends Fragment {

    /**
     * The tab the fragments live in; MainActivity keeps it up to date.
     */
    public static String currentTab;

    /**
     * Stays null when the host does not implement OnNavigateListener, so callers must check it
     * before use.
     */
    public OnNavigateListener navigateListener;

    public interface OnNavigateListener {
        void handleAction(Bundle action, Bundle argument);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnNavigateListener) {
            navigateListener = (OnNavigateListener) context;
        }
    }
}
