/*
 * Shows a home screen with the user's name, today's deliveries, credit and a plan label, plus
 * three buttons that broadcast navigation actions. onCreateView binds the views, reads the stored
 * key and name from the private "userpreferences" store and starts loadSummary. loadSummary runs
 * again whenever the fragment is shown after being hidden and whenever the error dialog is
 * dismissed. A successful response fills the texts and hides the three loading placeholders, while
 * a failed or unparsable one shows the error dialog, and dismissing that dialog retries the load.
 */
package app.home;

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

import dialog.ErrorDialog;

public class HomeFragment extends BaseFragment
		implements View.OnClickListener {
	public TextView nameText;
	public TextView orderText;
	public TextView creditText;
	public LinearLayout creditButton;
	public LinearLayout orderButton;
	public LinearLayout requestButton;
	public LinearLayout shimmer1;
	public LinearLayout shimmer2;
	public LinearLayout shimmer3;
	public TextView planText;

	/**
	 * Read once in onCreateView and passed to every summary request; null if no key was stored.
	 */
	public String securityKey;
	public SharedPreferences prefs;
	public ErrorDialog errorDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle savedInstanceState) {
		final View rootView = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);

		nameText = rootView.findViewById(R.id.FragmentHome_nametv);
		orderText = rootView.findViewById(R.id.FragmentHome_ordertv);
		this.planText = rootView.findViewById(R.id.FragmentHome_plantv);
		creditText = rootView.findViewById(R.id.FragmentHome_credittv);
		creditButton = rootView.findViewById(R.id.FragmentHome_creditbutton);
		orderButton = rootView.findViewById(R.id.FragmentHome_orderbutton);
		requestButton = rootView.findViewById(R.id.FragmentHome_requestbutton);
		shimmer1 = rootView.findViewById(R.id.HomeFragment_shimmer1);
		shimmer2 = rootView.findViewById(R.id.HomeFragment_shimmer2);
		shimmer3 = rootView.findViewById(R.id.HomeFragment_shimmer3);

		requestButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		creditButton.setOnClickListener(this);

		prefs = getActivity().getApplicationContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
		securityKey = prefs.getString("securityKey", null);
		nameText.setText(prefs.getString("name", null));

		errorDialog = new ErrorDialog(getActivity());
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Dismissing the dialog starts another load, so closing it after a failure retries the
		// request.
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				loadSummary();
			}
		});

		loadSummary();

		return rootView;
	}

	public void loadSummary() {
		WelnodexApi api = new WelnodexApi(getContext());
		api.fetchInfo(new WelnodexApi.ApiCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// A response whose Error field is "true" only shows its message in a toast;
					// the placeholders stay visible and no dialog appears.
					if (object.getString("Error").equals("true")) {
						Toast.makeText(getContext(), object.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
					} else {
						JSONObject jsonObject = object.getJSONObject("boxUser");
						orderText.setText(object.getString("todayDeliveries"));
						creditText.setText(jsonObject.getString("credit") + " \u062a\u0648\u0645\u0627\u0646");

						// The delivery count picks the plan label: below 5, 5 to 9, 10 to 14 and
						// above 14 each get their own fixed text. For example, "7" gives the
						// second label, and a non-numeric value throws NumberFormatException into
						// the catch below.
						int userPlan = Integer.parseInt(object.getString("todayDeliveries"));
						if(userPlan < 5){
							planText.setText("\u067e\u0644\u0646 \u062a\u062e\u0641\u06cc\u0641 \u0641\u0639\u0627\u0644\u06cc \u0646\u062f\u0627\u0631\u06cc\u062f");
						}else if(userPlan > 4 && userPlan < 10 ){
							planText.setText("\u067e\u0644\u0646 \u062a\u062e\u0641\u06cc\u0641 \u0628\u0631\u0646\u0632\u06cc");
						}else if(userPlan > 9 && userPlan < 15){
							planText.setText("\u067e\u0644\u0646 \u062a\u062e\u0641\u06cc\u0641 \u0646\u0642\u0631\u0647 \u0627\u06cc");
						} else if(userPlan > 14) {
							planText.setText("\u067e\u0644\u0646 \u062a\u062e\u0641\u06cc\u0641 \u0637\u0644\u0627\u06cc\u06cc");
						}

						// Reached only after a full parse; any exception above skips this, leaves
						// the placeholders showing and fails like a lost connection.
						shimmer1.setVisibility(View.GONE);
						shimmer2.setVisibility(View.GONE);
						shimmer3.setVisibility(View.GONE);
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
				// Shows the dialog built in onCreateView, whose dismiss listener then calls
				// loadSummary again.
				errorDialog.show();
			}
		}, securityKey);
	}


	@Override
	public void onClick(View view) {
		// Each button sends its own action name with the current tab and a fresh empty bundle; the
		// flag and navigateListener are passed through as they are.
		if (view.getId() == R.id.FragmentHome_requestbutton) {
			ActionBroadcaster.send("homefragment.action.request", BaseFragment.currentTab, true, navigateListener, new Bundle());
		}
		if (view.getId() == R.id.FragmentHome_orderbutton) {
			ActionBroadcaster.send("homefragment.action.order", BaseFragment.currentTab, true, navigateListener, new Bundle());
		}
		if (view.getId() == R.id.FragmentHome_creditbutton) {
			ActionBroadcaster.send("homefragment.action.credit", BaseFragment.currentTab, true, navigateListener, new Bundle());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Only becoming visible reloads; hiding the fragment starts no request.
		if (!hidden) {
			loadSummary();
		}
	}
}
