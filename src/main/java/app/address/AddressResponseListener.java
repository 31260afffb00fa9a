/*
 * Handles the reverse-geocoding reply for an AddressFragment. It stores the formatted address on
 * the fragment and enables or disables OK from the service-area result fixed when the request was
 * made. It then shows the address or a placeholder text. A parse failure changes only the address
 * text.
 */
package app.address;

import android.util.Log;

import com.welnodex.user.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import com.android.volley.Response;

public final class AddressResponseListener implements Response.Listener<String> {
    public final AddressFragment fragment;
    public final Boolean inService;


    @Override
    public final void onResponse(String resp) {

        try {
            JSONObject response = new JSONObject(resp);
            String neighbourhood = response.optString("neighbourhood", "null");
            fragment.address = response.optString("formatted_address", "null");
            String correctedAddress = null;
            try {
                // Re-reads the ISO-8859-1 bytes as UTF-8, which restores UTF-8 text that was
                // decoded one byte per character; the two bytes of one Persian letter become one
                // char again.
                correctedAddress = new String(fragment.address.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException ex) {

            }
            fragment.address = correctedAddress;

            Log.e("qqqq", correctedAddress);
            // Only inService decides whether OK is enabled; an in-service point whose address is
            // unknown still enables it.
            if (inService) {
                fragment.valid = true;
                fragment.okButton.setBackgroundColor(fragment.getResources().getColor(R.color.primary));
                fragment.updateTitles();
            } else {
                fragment.disableWithMessage("خارج از محدوده سرویس دهی");
            }
            // optString returns a JSON null, and a missing key, as the text "null". Bad JSON lands
            // in the outer catch instead.
            if (neighbourhood.equals("null") || fragment.address.equals("null")) {
                fragment.addressView.setText("آدرس نامشخص");
                Log.e("customerror", "2");
            } else {
                fragment.addressView.setText(fragment.address);
                Log.e("customerror", "1");
            }
        } catch (Exception ex) {
            Log.e("customerror", "3");
            fragment.addressView.setText("آدرس نامشخص2");
        }
    }

    public AddressResponseListener(AddressFragment fragment, Boolean inService) {
        this.fragment = fragment;
        this.inService = inService;
    }
}
