/*
 * Second login step. It takes the code the user typed, or one delivered by an SMS event, and
 * converts any Arabic-Indic or Persian digits to ASCII. It then posts the code, together with the
 * phone number from the fragment arguments, to the verify endpoint. On success the callback stores
 * the returned security key, the name and the phone in the "userpreferences" file, then navigates
 * to the home step or the detail step depending on whether a name came back. A failure reported to
 * the callback, or a body that does not parse, shows the error dialog, and dismissing that dialog
 * posts the check again. Views, dialogs and the EventBus subscription are all set up in
 * onCreateView, so checkVerifyCode relies on that having run.
 */
package login;

import app.address.ActionEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.chaos.view.PinView;
import com.welnodex.user.WelnodexApi;
import com.welnodex.user.VerifyCodeErrorListener;
import com.welnodex.user.R;
import com.welnodex.user.VerifyCodeRequest;
import com.welnodex.user.VerifyCodeResponseListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import dialog.ErrorDialog;
import dialog.ProgressDialog;
import network.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class LoginCodeFragment extends Fragment {
    public RelativeLayout nextButton;
    public PinView pinView;
    public TextView wrongNumberText;
    /**
     * Set from outside the fragment and read only inside callbacks and click handlers, so it must
     * be assigned before the user can act.
     */
    public NavigationListener navigator;

    /**
     * Both dialogs are created in onCreateView; checkVerifyCode uses them at once, so it cannot
     * run before the view exists.
     */
    public ProgressDialog loadingDialog;
    public ErrorDialog errorDialog;

    /**
     * Called from the next button, the SMS event and the error dialog's dismiss listener. The
     * loading dialog shown here stays up until onSuccess or onFailure dismisses it.
     */
    public void checkVerifyCode() {

        loadingDialog.show();
        WelnodexApi api = new WelnodexApi(getContext());
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing, so a malformed body that ends in the catch does not
                // leave the dialog on screen.
                loadingDialog.dismiss();
                try {
                    // Parse JSON response
                    JSONObject jsonResponse = new JSONObject(response);

                    // "Error" and "retry" arrive as the strings "true" or "false". A missing key
                    // throws, and the catch fails like a lost connection.
                    if (jsonResponse.getString("Error").equals("true")) {
                        // Handle specific error cases
                        String errorMessage = jsonResponse.getString("ErrorMessage").toString();

                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        // With "retry" set to "true" the toast is shown and the activity steps
                        // back. Otherwise the user stays here to type the code again.
                        if (jsonResponse.getString("retry").equals("true")) {
                            getActivity().onBackPressed();

                        }
                    } else {
                        // getString turns a JSON null into the text "null". So {"name":null}, or a
                        // literal "null" string, takes the nextdetail branch, and any other name
                        // takes nexthome.
                        if (!jsonResponse.getString("name").equals("null")) {
                            // Handle success cases (e.g., navigate to the next screen)
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("securityKey", jsonResponse.getString("securityKey"));
                            editor.putString("name", jsonResponse.getString("name"));
                            // The stored phone is the argument value, the same one that was sent
                            // with the code.
                            editor.putString("phone", getArguments().getString("phone"));
                            // apply writes to disk in the background, but the new values are
                            // visible at once to later readers of this preferences file, such as
                            // the detail step reading securityKey.
                            editor.apply();

                            Bundle bundle = new Bundle();
                            bundle.putString("key", "1234");

                            navigator.navigate("LoginCodeFragment.nexthome", bundle);
                        } else {

                            // Handle success cases (e.g., navigate to the next screen)
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("securityKey", jsonResponse.getString("securityKey"));
                            // With no name from the server, a fixed placeholder is stored so that
                            // "name" is never absent.
                            editor.putString("name", "بدون نام");
                            editor.putString("phone", getArguments().getString("phone"));
                            editor.apply();

                            Bundle bundle = new Bundle();
                            bundle.putString("key", "1234");

                            navigator.navigate("LoginCodeFragment.nextdetail", bundle);

                        }
                    }
                } catch (Exception e) {
                    // a fragment already left shows nothing
                    if (isAdded()) {
                        onFailure();
                    }
                }
            }

            // Also reached from the catch above. The error dialog it shows re-sends the check when
            // dismissed, so each failure leads to another attempt.
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                errorDialog.show();
            }
        };

        // Read at call time. If the fragment was created without arguments, getArguments() returns
        // null and this line throws.
        String phone = getArguments().getString("phone");
        String code = pinView.getText().toString();

        char[] chars = new char[code.length()];
        for (int i = 0; i < code.length(); i++) {
            char persianChar = code.charAt(i);
            char englishChar;
            // The range 1632..1641 maps onto '0'..'9'. For example, '٣' is 1635, and 1635 - 1584 =
            // 51, the code of '3'.
            if (persianChar >= 1632 && persianChar <= 1641) {
                englishChar = (char) (persianChar - 1584); // Arabic-Indic digits
            } else if (persianChar >= 1776 && persianChar <= 1785) {
                // For example, '۵' is 1781, and 1781 - 1728 = 53, the code of '5'.
                englishChar = (char) (persianChar - 1728); // Persian (extended Arabic-Indic) digits
            } else {
                // Latin digits and any other characters pass through unchanged, so the length of
                // the code is preserved.
                englishChar = persianChar; // Keep other characters as they are
            }
            chars[i] = englishChar;
        }
        code = new String(chars);

        Request stringRequest = new VerifyCodeRequest(
                api,
                Request.Method.POST,
                "https://api.example/39a8c86fe0/check-verify-code",
                new VerifyCodeResponseListener(api, callback),
                new VerifyCodeErrorListener(api, callback),
                phone, code);

        // Sets a zero initial timeout, at most one retry and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));

        // The callback runs later on the main thread, and by then the fragment may already have
        // been left.
        RequestManager.getInstance(api.context)
                .getRequestQueue()
                .add(stringRequest);
    }

    /**
     * Delivered on the main thread, so it can update the PinView directly. It fires only while the
     * fragment is registered, between onCreateView and onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        // Fill in and submit the code received by SMS
        if (event.bundle.getString("action").equals("getSms")) {
            String code = event.bundle.getString("code");
            // The text is set first so that checkVerifyCode reads the SMS code from the PinView,
            // the same path a typed code takes.
            pinView.setText(code);
            checkVerifyCode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDestroyView() {
        // A step left by "wrong number" must not check the code of the next SMS as well.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_code, container, false);
        // Registered once per view, matching the unregister in onDestroyView. EventBus refuses to
        // register the same subscriber twice, so the pair must stay balanced.
        EventBus.getDefault().register(this);

        wrongNumberText = (TextView) view.findViewById(R.id.CodeFragment_WrongNumberTv);
        nextButton = (RelativeLayout) view.findViewById(R.id.CodeFragment_NextButton);
        pinView = (PinView) view.findViewById(R.id.firstPinView);
        pinView.requestFocus();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected. A code of any other length is still sent and
                // left to the server to judge.
                if (!pinView.getText().toString().equals("")) {
                    checkVerifyCode();

                } else {
                    Toast.makeText(getContext(), "لطفا کد فعالسازی را وارد نمایید", Toast.LENGTH_SHORT).show();

                }

            }
        });


        // make wrong number text clickable
        SpannableString clickableText = new SpannableString(getResources().getString(R.string.wrong_number));
        // Characters 42 up to 60 of the string resource get the primary colour. setSpan throws if
        // the resource is shorter than 60 characters.
        clickableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 42, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline covers the same range as the colour.
        clickableText.setSpan(underlineSpan, 42, 60, 0);
        wrongNumberText.setText(clickableText);
        // The whole TextView responds to taps, not only the highlighted range.
        wrongNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                // Navigate using the listener
                navigator.navigate("LoginCodeFragment.wrongnumber", bundle);

            }
        });


        loadingDialog = new ProgressDialog(getActivity());

        // Set the background of the Dialog's Window to transparent
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        errorDialog = new ErrorDialog(getActivity());

        // Set the background of the Dialog's Window to transparent
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // send verify code again when error dialog is dismissed
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkVerifyCode();
            }
        });

        return view;
    }

}
