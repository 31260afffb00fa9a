/*
 * Shows the user's profile and wallet balance, and sends its buttons to other screens. Name and
 * phone come from the "userpreferences" store when the view is created. loadCredit fetches the
 * credit from the server when the view is created and again whenever the fragment is shown after
 * being hidden. Navigation goes through ActionBroadcaster with the current tab and the navigate
 * listener. Logout first opens a confirm dialog, whose answer comes back to onConfirm because the
 * fragment passes itself as the listener. A failed credit load shows a dialog whose dismissal
 * calls loadCredit again.
 */
package app.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.ActionBroadcaster;
import base.BaseFragment;

import com.welnodex.user.WelnodexApi;
import com.welnodex.user.R;

import org.json.JSONObject;

import dialog.ConfirmDialog;
import dialog.ConfirmListener;
import dialog.ErrorDialog;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, ConfirmListener {
    public LinearLayout invoiceButton;
    public LinearLayout supportButton;
    public LinearLayout logoutButton;
    public LinearLayout creditButton;
    public LinearLayout shimmerLayout;
    public TextView nameText;
    public TextView phoneText;
    public TextView creditText;
    public static final int DEFAULT_FLAG = 0;
    public ConfirmDialog logoutDialog;
    /**
     * onCreateView sets this to the fragment itself and it is handed to each confirm dialog, so
     * the result arrives in onConfirm.
     */
    public ConfirmListener logoutListener;
    public SharedPreferences preferences;
    public ErrorDialog refreshDialog;
    public String securityKey;

    /**
     * The shimmer placeholder is shown first, and only a successful reply hides it, so it stays up
     * after a server error or a failure.
     */
    public void loadCredit() {
        shimmerLayout.setVisibility(View.VISIBLE);
        WelnodexApi apiClient = new WelnodexApi(getContext());
        apiClient.fetchInfo(new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    if (data.getString("Error").equals("true")) {
                        // A server error only shows a toast; the shimmer stays visible and no
                        // retry dialog appears.
                        Toast.makeText(getContext(), data.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject boxUser = data.getJSONObject("boxUser");
                        // The credit is read from the boxUser object and shown with a currency
                        // suffix.
                        creditText.setText(boxUser.getString("credit") + " تومان");
                        shimmerLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // a fragment already left shows nothing
                    if (isAdded()) {
                        onFailure();
                    }
                }
            }

            @Override
            public void onFailure() {
                refreshDialog.show();
            }
        }, securityKey);
    }


    @Override
    public void onConfirm(String text) {
        // Only the text "ok" sends the showproduct action; any other answer does nothing.
        if (text.equals("ok")) {
            Bundle bundle = new Bundle();
            bundle.putString("key", "1234");
            ActionBroadcaster.send("profilefragment.action.showproduct", BaseFragment.currentTab, true, navigateListener, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ProfileFragment_invoicebutton) {
            Bundle bundle = new Bundle();
            ActionBroadcaster.send("profilefragment.action.invoice", BaseFragment.currentTab, true, navigateListener, bundle);
        }

        if (view.getId() == R.id.ProfileFragment_supportbutton) {
            Bundle bundle = new Bundle();
            ActionBroadcaster.send("profilefragment.action.support", BaseFragment.currentTab, true, navigateListener, bundle);
        }


        if (view.getId() == R.id.ProfileFragment_logoutbutton) {
            // A new dialog is built on each tap and replaces the previous one in logoutDialog.
            logoutDialog = new ConfirmDialog(getActivity(), logoutListener, "خروج از ناحیه کاربری", "آیا تمایل به خروج از ناحیه کاربری را دارید؟");
            logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            logoutDialog.show();
        }


        if (view.getId() == R.id.ProfileFragment_creditbutton) {
            Bundle bundle = new Bundle();
            ActionBroadcaster.send("profilefragment.action.credit", BaseFragment.currentTab, true, navigateListener, bundle);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        logoutListener = this;
        invoiceButton = view.findViewById(R.id.ProfileFragment_invoicebutton);
        supportButton = view.findViewById(R.id.ProfileFragment_supportbutton);
        logoutButton = view.findViewById(R.id.ProfileFragment_logoutbutton);
        creditButton = view.findViewById(R.id.ProfileFragment_creditbutton);
        shimmerLayout = view.findViewById(R.id.ProfileFragment_shimmer);
        nameText = view.findViewById(R.id.ProfileFragment_nametv);
        phoneText = view.findViewById(R.id.ProfileFragment_phonetv);
        creditText = view.findViewById(R.id.ProfileFragment_credittv);
        refreshDialog = new ErrorDialog(getActivity());
        refreshDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Whenever the refresh dialog is dismissed, however it closes, another credit request
        // starts.
        refreshDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadCredit();

            }
        });
        // Uses the application context to open the same "userpreferences" store that the other
        // fragments read for the security key.
        preferences = getActivity().getApplicationContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        securityKey = preferences.getString("securityKey", null);

        // get data
        nameText.setText(preferences.getString("name", null));
        phoneText.setText(preferences.getString("phone", null));

        invoiceButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        creditButton.setOnClickListener(this);
        loadCredit();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The balance reloads only when the fragment becomes visible, so it is refreshed each time
        // the fragment is shown again; hiding it sends no request.
        if (!hidden) {
            loadCredit();
        }
    }
}
