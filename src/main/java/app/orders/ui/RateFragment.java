/*
 * Lets the user rate a delivery's driver. It shows the driver name taken from the fragment
 * arguments, requires a non-zero rating, and posts the rating with the delivery id and the stored
 * security key. A progress dialog covers the request. A server-reported error shows a toast, and a
 * network failure shows an error dialog whose dismissal resubmits. On success, a back action for
 * the current tab is sent through navigateListener.
 */
package app.orders.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnodex.user.WelnodexApi;
import com.welnodex.user.ErrorHandler;
import com.welnodex.user.RateDeliveryRequest;
import com.welnodex.user.R;
import com.welnodex.user.SuccessHandler;

import base.ActionBroadcaster;
import base.BaseFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import network.RequestManager;

import dialog.ErrorDialog;
import dialog.ProgressDialog;

import org.json.JSONObject;

public class RateFragment extends BaseFragment implements View.OnClickListener {
    public TextView driverNameText;
    public RatingBar ratingBar;
    public LinearLayout submitButton;

    public String securityKey;
    public ProgressDialog progressDialog;
    public ErrorDialog errorDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rate, container, false);

        driverNameText = root.findViewById(R.id.FragmentRate_drivernametv);
        ratingBar = root.findViewById(R.id.FragmentRate_ratingbar);
        submitButton = root.findViewById(R.id.FragmentRate_submitbutton);

        // Expects the arguments to hold "drivername" here and "deliveryId" for submitRating.
        driverNameText.setText(new StringBuilder().append("راننده پیک : ").append(getArguments().getString("drivername")).toString());

        securityKey = getContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE).getString("securityKey", null);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        errorDialog = new ErrorDialog(getActivity());
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismissing the error dialog resubmits straight away, using whatever rating the bar shows
        // at that moment.
        errorDialog.setOnDismissListener(dialog -> {
            submitRating();
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is truncated to an int, so any value below 1, such as 0.5, counts as
                // 0 and is rejected with a toast.
                if ((int) ratingBar.getRating() == 0) {
                    Toast.makeText(getContext(),"لطفا امتیاز خود را ثبت نمایید",Toast.LENGTH_SHORT).show();
                } else {
                    submitRating();
                }
            }
        });
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Empty; the submit button has its own anonymous listener instead.
     */
    @Override
    public void onClick(View view) {
    }

    public void submitRating() {
        progressDialog.show();

        // Read each time a request is built, so a retry sends the bar's current value, not the
        // value from the first attempt.
        int rating = (int) ratingBar.getRating();
        WelnodexApi welnodex = new WelnodexApi(getContext());

        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing, so the progress dialog closes even when the response
                // cannot be parsed.
                progressDialog.dismiss();
                try {
                    JSONObject rspJson = new JSONObject(response);
                    if (rspJson.getString("Error").equals("true")) {
                        Toast.makeText(getContext(), rspJson.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                    } else {

                        Bundle bundle = new Bundle();
                        ActionBroadcaster.send("ratefragment.action.back", BaseFragment.currentTab, true, navigateListener, bundle);

                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                errorDialog.show();
            }
        };

        // The request carries the security key, the delivery id from the arguments and the rating
        // as a string, such as "4".
        Request request = new RateDeliveryRequest(welnodex,
                Request.Method.POST,
                "https://backend.example/api/rating",
                new SuccessHandler(welnodex, callback),
                new ErrorHandler(welnodex, callback),
                securityKey,
                getArguments().getString("deliveryId"), String.valueOf(rating));

        // Same Volley retry settings as the deliveries request: initial timeout 0 ms, 1 retry,
        // multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        RequestManager.getInstance(welnodex.context).getRequestQueue().add(request);
    }
}
