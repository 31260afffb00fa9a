/*
 * First login step. It checks that a phone number is entered and the terms box is ticked, converts
 * any Arabic-Indic or Persian digits to ASCII, and posts the number to the send-verify-code
 * endpoint. On success it passes the converted number in a "phone" argument to the next step
 * through the navigator. A server error shows a fixed toast. A failure reported to the callback,
 * or a body that does not parse, opens the error dialog, whose dismissal sends again. Creating the
 * view also asks for the SMS receive permission when it is not yet granted, and tapping the
 * privacy text opens the terms dialog.
 */
package login;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welnodex.user.WelnodexApi;
import com.welnodex.user.FailureListener;
import com.welnodex.user.PhoneRequest;
import com.welnodex.user.R;
import com.welnodex.user.TextResponseHandler;

import org.json.JSONObject;

import dialog.ErrorDialog;
import dialog.PrivacyDialog;
import dialog.ProgressDialog;
import network.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class LoginPhoneFragment extends Fragment {
    public RelativeLayout nextButton;
    public EditText phoneEdit;
    public CheckBox termsCheckbox;
    public TextView privacyText;
    public PrivacyDialog termsDialog;
    /**
     * Assigned from outside and used only in the success callback, so it must be set before a
     * response can arrive.
     */
    public NavigationListener navigator;

    public ProgressDialog loadingDialog;
    public ErrorDialog errorDialog;
    /**
     * Written by sendVerifyCode before the request is queued, and read by the success callback.
     */
    public String phone;

    public static final int INITIAL_VALUE = 0;

    /**
     * Called from the next button once both checks pass, and from the error dialog's dismiss
     * listener, which skips those checks.
     */
    public void sendVerifyCode() {
        loadingDialog.show();
        WelnodexApi api = new WelnodexApi(getContext());
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    // Parse JSON response
                    JSONObject jsonResponse = new JSONObject(response);

                    // The server's ErrorMessage is not shown here. Every server error gives the
                    // same fixed toast, and the user stays on this step.
                    if (jsonResponse.getString("Error").equals("true")) {
                        // Handle specific error cases
                        Toast.makeText(getContext(), "لطفا مجدداً تلاش نمائید", Toast.LENGTH_SHORT).show();
                    } else {

                        Bundle bundle = new Bundle();
                        // The bundle carries the phone as sent, its digits already ASCII.
                        // LoginCodeFragment reads it under the same "phone" key.
                        bundle.putString("phone", phone);

                        // Navigate using the listener
                        navigator.navigate("LoginPhoneFragment.next", bundle);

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
                // Also reached from the catch above when the body does not parse.
                loadingDialog.dismiss();
                errorDialog.show();
            }
        };

        // Assigned after the callback is built but before the request is queued. The callback
        // reads the field only when the response returns, so it sees this converted value.
        phone = phoneEdit.getText().toString();

        char[] chars = new char[phone.length()];
        for (int i = 0; i < phone.length(); i++) {
            char persianChar = phone.charAt(i);
            char englishChar;
            if (persianChar >= 1632 && persianChar <= 1641) {
                // For example, '٠' is 1632, and 1632 - 1584 = 48, the code of '0'.
                englishChar = (char) (persianChar - 1584); // Arabic-Indic digits
            } else if (persianChar >= 1776 && persianChar <= 1785) {
                // For example, '۹' is 1785, and 1785 - 1728 = 57, the code of '9'.
                englishChar = (char) (persianChar - 1728); // Persian (extended Arabic-Indic) digits
            } else {
                // Characters such as '+' or spaces are kept, so only the digits are converted.
                englishChar = persianChar; // Keep other characters as they are
            }
            chars[i] = englishChar;
        }
        phone = new String(chars);


        Request stringRequest = new PhoneRequest(
                api,
                Request.Method.POST,
                "https://api.example/39a8c86fe0/send-verify-code",
                new TextResponseHandler(api, callback),
                new FailureListener(api, callback),
                phone);

        // Zero initial timeout, at most one retry, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));

        RequestManager.getInstance(api.context)
                .getRequestQueue()
                .add(stringRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_phone, container, false);

        privacyText = (TextView) view.findViewById(R.id.PhoneFragment_PrivacyTv);
        nextButton = (RelativeLayout) view.findViewById(R.id.PhoneFragment_NextButton);
        phoneEdit = (EditText) view.findViewById(R.id.LoginPhoneFragment_phoneed);
        termsCheckbox = (CheckBox) view.findViewById(R.id.PhoneFragment_checkbox);

        // highlight and underline part of the privacy text
        SpannableString clickableText = new SpannableString(getResources().getString(R.string.privacy));
        // Characters 21 up to 35 of the privacy string get the primary colour. setSpan throws if
        // the resource is shorter than 35 characters.
        clickableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 21, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan underlineSpan = new UnderlineSpan();
        clickableText.setSpan(underlineSpan, 21, 35, 0);
        privacyText.setText(clickableText);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap rather than reused.
                termsDialog = new PrivacyDialog(getActivity());
                termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                termsDialog.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The empty-number check comes first, so with both inputs missing only the phone
                // message appears.
                if (!phoneEdit.getText().toString().equals("")) {
                    if (termsCheckbox.isChecked()) {
                        sendVerifyCode();
                    } else {
                        Toast.makeText(getContext(), "لطفا قوانین و مقررات را مطالعه و تیک تایید را بزنید", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getContext(), "لطفا شماره موبایل خود را وارد نمایید", Toast.LENGTH_SHORT).show();

                }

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
            // Every dismissal of the error dialog sends the code request again.
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendVerifyCode();
            }
        });

        // Checked each time the view is created. When not granted, the request goes through the
        // activity with code 43391, the value matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(),
                "android.permission.RECEIVE_SMS")
                != PackageManager.PERMISSION_GRANTED) {

            Log.d("devlog", "checkForSmsReceivePermissions: Denied");

            // Permission is not granted; request it from the activity
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] { android.Manifest.permission.RECEIVE_SMS },
                    43391);

        }else {

            Log.d("devlog", "checkForSmsReceivePermissions: Allowed");

        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 43391: {
                // An empty grantResults array counts as denied. In both cases the result is only
                // logged.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("devlog", "Sms Receive Permissions granted");

                } else {

                    Log.d("devlog", "Sms Receive Permissions denied");
                }
            }
        }
    }
}
