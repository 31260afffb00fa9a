/*
 * Registration step. It sends the security key saved by the code step, the entered name and an
 * optional introduction to the register endpoint. On success it saves the name in
 * "userpreferences" and moves on. The key is read from preferences when the view is created, and
 * the dialogs and button are wired there too, so submitRegistration depends on onCreateView having
 * run. A failure reported to the callback, or a response that does not parse, shows the error
 * dialog, and dismissing it submits again.
 */
package login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welnodex.user.WelnodexApi;
import com.welnodex.user.ErrorCallback;
import com.welnodex.user.R;
import com.welnodex.user.RegistrationRequest;
import com.welnodex.user.ResponseHandler;

import org.json.JSONObject;

import dialog.ErrorDialog;
import dialog.ProgressDialog;
import network.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class LoginDetailFragment extends Fragment {

    public RelativeLayout nextButton;
    public EditText nameEdit;
    public EditText introEdit;
    public NavigationListener navigator;
    /**
     * Null when no key is stored; it is sent as is.
     */
    public String securityKey;

    public ProgressDialog loadingDialog;
    public ErrorDialog errorDialog;

    /**
     * Called by the next button after its non-empty name check, and by the error dialog on
     * dismissal. The dismissal path skips that check.
     */
    public void submitRegistration() {
        String introduction = introEdit.getText().toString();
        // An empty introduction is sent as the text "null", not as an empty string.
        if (introduction.equals("")) {
            introduction = "null";
        }

        loadingDialog.show();
        WelnodexApi api = new WelnodexApi(getContext());
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing, so an exception that ends in the catch does not leave
                // the dialog showing.
                loadingDialog.dismiss();
                try {
                    // Parse JSON response
                    JSONObject jsonResponse = new JSONObject(response);

                    // On a server error only the message is shown. The user stays on this step and
                    // can press next again.
                    if (jsonResponse.getString("Error").equals("true")) {
                        // Handle specific error cases
                        String errorMessage = jsonResponse.getString("ErrorMessage").toString();

                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                    } else {
                        // Handle success cases (e.g., navigate to the next screen)
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Reads the field again when the response arrives, rather than using the
                        // value captured when the request was built.
                        editor.putString("name", nameEdit.getText().toString());
                        editor.apply();

                        Bundle bundle = new Bundle();
                        bundle.putString("key", "1234");

                        // The "key" entry is the same fixed value the code step passes on.
                        navigator.navigate("LoginDetailFragment.next", bundle);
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
                loadingDialog.dismiss();
                errorDialog.show();
            }
        };

        Request stringRequest = new RegistrationRequest(
                api,
                Request.Method.POST,
                "https://api.example/39a8c86fe0/register",
                new ResponseHandler(api, callback),
                new ErrorCallback(api, callback),
                securityKey, nameEdit.getText().toString(), introduction);

        // Uses the same policy as the other steps: zero initial timeout, at most one retry,
        // multiplier 1.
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
        View view = inflater.inflate(R.layout.fragment_login_detail, container, false);

        nextButton = (RelativeLayout) view.findViewById(R.id.DetailFragment_NextButton);
        nameEdit = (EditText) view.findViewById(R.id.DetailFragment_NameEd);
        introEdit = (EditText) view.findViewById(R.id.DetailFragment_IntroEd);

        // Read once per view creation, so a key saved later is not seen until the view is
        // recreated. The application context opens the same "userpreferences" file the other steps
        // write.
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE); securityKey = sharedPref.getString("securityKey", null);




        loadingDialog = new ProgressDialog(getActivity());

        // Set the background of the Dialog's Window to transparent
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        errorDialog = new ErrorDialog(getActivity());

        // Set the background of the Dialog's Window to transparent
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // submit registration again when error dialog is dismissed
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                submitRegistration();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; the introduction may be left empty.
                if (!nameEdit.getText().toString().equals("")) {

                    submitRegistration();

                } else {
                    Toast.makeText(getContext(), "لطفا نام خود را وارد نمایید", Toast.LENGTH_SHORT).show();

                }

            }
        });

        return view;
    }

}
