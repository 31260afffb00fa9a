/*
 * Lets the user pick a wallet top-up amount and starts a payment for it. Preset buttons fill the
 * amount field, and the pay button posts that amount with the stored security key. A successful
 * reply opens the returned gateway address in another app. The progress and error dialogs are
 * created in onCreateView and used by startPayment, so onCreateView must run before any payment
 * starts. Each dismissal of the error dialog calls startPayment again.
 */
package app.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import base.ActionBroadcaster;
import base.BaseFragment;

import com.welnodex.user.AmountRequest;
import com.welnodex.user.WelnodexApi;
import com.welnodex.user.ConnectionErrorHandler;
import com.welnodex.user.R;
import com.welnodex.user.StringResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import network.RequestManager;
import dialog.ErrorDialog;
import dialog.ProgressDialog;

public class CreditFragment extends BaseFragment implements View.OnClickListener {


    public RelativeLayout backButton;


    public LinearLayout button50000;
    public LinearLayout button100000;
    public LinearLayout button200000;
    public LinearLayout payButton;
    public EditText priceInput;
    public static final int DEFAULT_FLAG = 0;
    /**
     * This key is read from the "userpreferences" store in onCreateView and may be null if none
     * was saved; it is sent as-is with the payment request.
     */
    public String securityKey;
    public ProgressDialog progressDialog;
    public ErrorDialog errorDialog;


    /**
     * The progress dialog stays up until the callback runs, and both the success and failure paths
     * dismiss it.
     */
    public void startPayment() {
        progressDialog.show();
        WelnodexApi apiClient = new WelnodexApi(getContext());
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                // Any other exception in this block, including one from startActivity, is caught
                // and ignored; only a JSON error on an attached fragment leads to the error
                // dialog.
                try {
                    JSONObject data = new JSONObject(response);
                    // A reply flagged as an error only shows its message, and no retry is offered
                    // in that case.
                    if (data.getString("Error").equals("true")) {
                        Toast.makeText(getContext(), data.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW with the reply's gateUrl lets the system choose an app, such
                        // as a browser, to open the payment page.
                        intent.setData(Uri.parse(data.getString("gateUrl")));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // a reply without the gateway address fails like a lost connection
                    if (isAdded() && e instanceof JSONException) {
                        onFailure();
                    }
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                errorDialog.show();
            }
        };
        // The amount is sent as the exact text in the field, after onClick has checked that it is
        // not empty.
        Request request = new AmountRequest(apiClient, Request.Method.POST, "https://service.example/39a8c86fe0/pay",
                new StringResponseHandler(apiClient, callback), new ConnectionErrorHandler(apiClient, callback),
                securityKey, priceInput.getText().toString());
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        RequestManager.getInstance(apiClient.context).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View view) {
        // Each preset button only writes its amount into the field; the payment still starts from
        // the pay button.
        if (view.getId() == R.id.FragmentCredit_50000button) {
            priceInput.setText("50000");
        }

        if (view.getId() == R.id.FragmentCredit_100000button) {
            priceInput.setText("100000");
        }


        if (view.getId() == R.id.FragmentCredit_200000button) {
            priceInput.setText("200000");
        }

        if (view.getId() == R.id.FragmentCredit_BackButton) {
            Bundle data = new Bundle();
            // Sends a back action for the current tab through the navigate listener, with an empty
            // bundle.
            ActionBroadcaster.send("creditfragment.action.back", BaseFragment.currentTab, true, navigateListener, data);
        }
        if (view.getId() == R.id.FragmentCredit_paybutton) {
            // An empty field shows a toast asking for an amount and sends no request.
            if (!priceInput.getText().toString().equals("")) {
                startPayment();
            } else {
                Toast.makeText(getContext(), "مبلغ مورد نظر را وارد نمایید", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit, container, false);


        backButton = view.findViewById(R.id.FragmentCredit_BackButton);


        button50000 = view.findViewById(R.id.FragmentCredit_50000button);
        button100000 = view.findViewById(R.id.FragmentCredit_100000button);
        button200000 = view.findViewById(R.id.FragmentCredit_200000button);
        payButton = view.findViewById(R.id.FragmentCredit_paybutton);
        priceInput = view.findViewById(R.id.FragmentCredit_priceed);
        SharedPreferences sh = getContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        securityKey = sh.getString("securityKey", null);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorDialog = new ErrorDialog(getActivity());
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Whenever the error dialog is dismissed, however it is closed, a new payment attempt
        // starts.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startPayment();
            }
        });
        button50000.setOnClickListener(this);
        button100000.setOnClickListener(this);
        button200000.setOnClickListener(this);
        payButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
