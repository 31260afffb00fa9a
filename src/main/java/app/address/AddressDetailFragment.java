/*
 * Collects the contact details for one stop after its map address is chosen. The address and the
 * prefilled name, phone, detail and description come from the arguments Bundle. On OK it requires
 * a name and a phone, converts the phone's digits and rejects a phone another stop already uses. A
 * valid entry is written into the same Bundle and passed to the ActionListener with the
 * showfinalfragment action. The stop list, listener and stop index are set by newInstance as
 * fields, not read from the Bundle.
 */
package app.address;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welnodex.user.R;

import java.util.ArrayList;

public class AddressDetailFragment extends Fragment {
    public ArrayList<AddressItem> addresses;
    public TextView titleView, addressView;
    public EditText nameEdit, phoneEdit, addressDetailEdit, descriptionEdit;
    public LinearLayout okButton;
    /**
     * Index of the stop being edited: 0 is the origin and 1 to 3 are destinations. It picks the
     * title and is the one position the duplicate phone check skips.
     */
    public int destination;
    public ActionListener listener;
    public Bundle bundle;
    public TextView nameLabel, phoneLabel, addressDetailLabel;


    /**
     * argument becomes both the fragment's arguments and the bundle filled on OK, so values saved
     * on OK land in the arguments too. addressItems is kept by reference, not copied.
     */
    public static AddressDetailFragment newInstance(ArrayList<AddressItem> addressItems, Bundle argument, ActionListener actionListener, int id) {
        AddressDetailFragment fragment = new AddressDetailFragment();
        fragment.listener = actionListener;
        fragment.destination = id;
        fragment.bundle = argument;
        fragment.addresses = addressItems;
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_detail, container, false);
        titleView = view.findViewById(R.id.FragmentAddressDetail_addresstitletv);
        addressView = view.findViewById(R.id.FragmentAddressDetail_addresstv);
        nameEdit = view.findViewById(R.id.FragmentAddressDetail_nameed);
        phoneEdit = view.findViewById(R.id.FragmentAddressDetail_phoneed);
        addressDetailEdit = view.findViewById(R.id.FragmentAddressDetail_addressdetailed);
        descriptionEdit = view.findViewById(R.id.FragmentAddressDetail_descriptioned);
        okButton = view.findViewById(R.id.FragmentAddressDetail_okbutton);
        nameLabel = view.findViewById(R.id.FragmentAddressDetail_nametv);
        phoneLabel = view.findViewById(R.id.FragmentAddressDetail_phonetv);
        addressDetailLabel = view.findViewById(R.id.FragmentAddressDetail_addressdetailtv);

        nameEdit.setText(getArguments().getString("name"));
        phoneEdit.setText(getArguments().getString("phone"));
        addressDetailEdit.setText(getArguments().getString("address_detail"));
        descriptionEdit.setText(getArguments().getString("description"));
        addressView.setText(getArguments().getString("address"));

        // Only the origin gets its own field labels; for destinations the labels keep the layout's
        // text, and indexes outside 0 to 3 leave the title unset.
        if (destination == 0) {
            titleView.setText("مبدأ");
            nameLabel.setText("نام و نام خانوادگی فرستنده *");
            phoneLabel.setText("شماره تماس فرستنده *");
            addressDetailLabel.setText("اطلاعات تکمیلی آدرس فرستنده (کوچه ،پلاک ،واحد ، کد پستی)");
        } else if (destination == 1) {
            titleView.setText("مقصد اول");
        } else if (destination == 2) {
            titleView.setText("مقصد دوم");
        } else if (destination == 3) {
            titleView.setText("مقصد سوم");
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone is checked before name, so when both are empty the name field ends up
                // focused with the keyboard shown.
                if (phoneEdit.getText().toString().equals("")) {
                    phoneEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
                }
                if (nameEdit.getText().toString().equals("")) {
                    nameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
                }
                // One toast covers either or both missing fields, and nothing is saved in that
                // case.
                if (phoneEdit.getText().toString().equals("") || nameEdit.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "لطفا فیلد های ضروری را تکمیل بفرمایید", Toast.LENGTH_SHORT).show();
                }
                if (!phoneEdit.getText().toString().equals("") && !nameEdit.getText().toString().equals("")) {
                    // convert Arabic-Indic and Persian digits to ASCII digits
                    String persianNumber = phoneEdit.getText().toString();
                    char[] ch = new char[persianNumber.length()];
                    for (int index = 0; index < persianNumber.length(); index++) {
                        char charc = persianNumber.charAt(index);
                        // Example: Arabic-Indic three, 1635, minus 1584 gives 51, the ASCII '3'.
                        // Extended Arabic-Indic five, 1781, minus 1728 gives 53, '5'. Any other
                        // character, such as '+' or an ASCII digit, is copied unchanged, so the
                        // result keeps the input's length.
                        if (charc >= 1632 && charc <= 1641) {
                            charc -= 1584;
                        } else if (charc >= 1776 && charc <= 1785) {
                            charc -= 1728;
                        }
                        ch[index] = charc;
                    }
                    Boolean duplicate=false;
                    // The entry at index destination is the one being edited and may keep its own
                    // phone. A match at any other index blocks saving. The text is compared after
                    // the digit conversion, as the stored phones are.
                    for(int index=0;index<addresses.size();index++){
                        if(addresses.get(index).phone.equals(new String(ch))&&destination!=index){
                            duplicate=true;
                        }
                    }
                    if(duplicate){
                        Toast.makeText(getContext(), "شماره تلفن وارد شده تکراری می باشد", Toast.LENGTH_SHORT).show();
                    }else {
                        // The id tells the listener which stop these details belong to. Only the
                        // phone is stored converted; name, detail and description are stored as
                        // typed.
                        bundle.putString("action", "addressdetailfragment.action.showfinalfragment");
                        bundle.putInt("id", destination);
                        bundle.putString("name", nameEdit.getText().toString());

                        bundle.putString("phone", new String(ch));

                        bundle.putString("address_detail", addressDetailEdit.getText().toString());
                        bundle.putString("description", descriptionEdit.getText().toString());
                        listener.onAction(bundle);
                    }
                }
            }
        });
        return view;
    }

}
