/*
 * Shows the route's address list with its price, discount and payment choice, and places the
 * delivery order. onCreateView binds the views and dialogs, then calls refreshItems, which fills
 * the list and starts loadRoutePricing; buttons start checkDiscount and submitDelivery. Each of
 * the three requests records its name in pendingAction before it goes out, so the retry dialog
 * shown on failure can rerun that same request when dismissed. Row actions from the address
 * adapter arrive through onAction, and results go to the parent through parentListener.
 * PaymentTypeListener shares the fields price, discount and credit and reads them when the payment
 * type changes.
 */
package app.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welnodex.user.AreaRequest;
import com.welnodex.user.DiscountErrorListener;
import com.welnodex.user.DiscountRequest;
import com.welnodex.user.DiscountResponseListener;
import com.welnodex.user.PricingErrorListener;
import com.welnodex.user.PricingResponseListener;
import com.welnodex.user.OrderErrorListener;
import com.welnodex.user.OrderRequest;
import com.welnodex.user.OrderResponseListener;
import com.welnodex.user.R;
import com.welnodex.user.WelnodexApi;

import java.util.ArrayList;

import org.json.JSONObject;

import dialog.ErrorDialog;
import dialog.ProgressDialog;
import network.RequestManager;

public class PaymentFragment extends Fragment implements  ActionListener{

    /**
     * Route addresses, held by reference from the caller of newInstance, so rows deleted here are
     * removed from that same list.
     */
    public ArrayList<AddressItem> items;
    /**
     * Receives every outward action of this screen: add destination, delete, update, pay and
     * finish.
     */
    public ActionListener parentListener;
    public RelativeLayout shimmerLayout,paymentModelLayout,paymentLayout,addDestinationLayout,offerButton
            ,offerLayout;
    public Spinner paymentTypeSpinner;
    public RecyclerView itemsRecycler;
    public AddressAdapter adapter;
    public TextView priceView,finalPriceView,offerPriceView,offPriceView,offTypeView,creditView,paymentNameView;
    /**
     * Set to this fragment in onCreateView, so row callbacks from AddressAdapter land in onAction.
     */
    public ActionListener adapterListener;
    /**
     * pendingAction names the last request sent and is read by the retry dialog; offerCode stays
     * empty until a discount code is accepted, and it is sent with the order.
     */
    public String securityKey,paymentType,pendingAction,offerCode="";
    public EditText offerEditText;
    /**
     * Amounts from route pricing; a discount code's amount can later replace discount, and the
     * payable sum shown is price minus discount.
     */
    public int price,discount;
    /**
     * Guards the pay button against a second submission: cleared on tap, set again when the order
     * request gets a response.
     */
    public Boolean canSubmit=true;
    public ProgressDialog progressDialog;
    public ErrorDialog retryDialog;
    /**
     * Wallet credit from route pricing; checkDiscount and PaymentTypeListener compare it with
     * price minus discount to pick the pay label.
     */
    public int credit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_final,container,false);
        // Spinner entries come from the paymentType array; PaymentTypeListener handles positions 0
        // and 1.
        final ArrayAdapter<CharSequence> paymentTypeAdapter = ArrayAdapter.createFromResource(getContext(),R.array.paymentType,R.layout.spinner_adapter);
        paymentTypeAdapter.setDropDownViewResource(R.layout.spinner_adapter);
        adapterListener=this;
        shimmerLayout=(RelativeLayout) view.findViewById(R.id.PriceFragment_paymentshimmer);
        paymentLayout=(RelativeLayout) view.findViewById(R.id.PriceFragment_payment);
        paymentModelLayout=(RelativeLayout) view.findViewById(R.id.PriceFragment_paymentmodel);
        paymentTypeSpinner=(Spinner) view.findViewById(R.id.PriceFragment_paymenttype_spinner);
        paymentNameView=(TextView) view.findViewById(R.id.PriceFragment_paymentname);
        addDestinationLayout=(RelativeLayout) view.findViewById(R.id.PriceFragment_adddestination);
        offerButton=(RelativeLayout) view.findViewById(R.id.PriceFragment_offerbutton);
        offerLayout=(RelativeLayout) view.findViewById(R.id.PriceFragment_offerlayout);
        offerEditText=(EditText) view.findViewById(R.id.PriceFragment_offered);
        itemsRecycler=(RecyclerView) view.findViewById(R.id.PriceFragment_recycler);
        priceView=(TextView) view.findViewById(R.id.PriceFragment_pricetv);
        finalPriceView=(TextView) view.findViewById(R.id.PriceFragment_finalpricetv);
        offerPriceView=(TextView) view.findViewById(R.id.PriceFragment_offerpricetv);
        offPriceView=(TextView) view.findViewById(R.id.PriceFragment_offtv);
        offTypeView=(TextView) view.findViewById(R.id.PriceFragment_typeofftv);
        creditView=(TextView) view.findViewById(R.id.PriceFragment_credittv);
        // The value stored under securityKey is sent with every request, or null if none was
        // saved.
        SharedPreferences sharedPreferences=getContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        securityKey=sharedPreferences.getString("securityKey",null);
        progressDialog=new ProgressDialog(getActivity());
        // Both dialogs get a transparent window background so only their own layout shows.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog=new ErrorDialog(getActivity());
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // repeat the request that failed once the retry dialog is closed
        retryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(@NonNull DialogInterface dialogInterface) {
                // The request name recorded last decides which of the three requests is sent
                // again.
                if(pendingAction.equals("route_pricing")){
                    loadRoutePricing();
                }else if(pendingAction.equals("check_discount")){
                    checkDiscount();
                }else if(pendingAction.equals("add_delivery")){
                    submitDelivery();
                }
            }
        });
        // Runs only after every view and dialog above is bound, because it touches the layouts and
        // shows the progress dialog.
        refreshItems();
        paymentTypeSpinner.setAdapter(paymentTypeAdapter);
        // Only PaymentTypeListener sets paymentType, and submitDelivery sends whatever value it
        // holds at that moment.
        paymentTypeSpinner.setSelection(0);
        paymentTypeSpinner.setOnItemSelectedListener(new PaymentTypeListener(this));
        addDestinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The parent handles adding a destination; this screen only forwards the request.
                bundle.putString("action", "finalfragment.action.adddestination");
                parentListener.onAction(bundle);
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canSubmit is cleared right after the call, so further taps send nothing until
                // the order response arrives. On failure the retry dialog appears, and dismissing
                // it resends the order.
                if(canSubmit){
                    submitDelivery();
                    canSubmit =false;
                }
            }
        });
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code field only shows a message; no request is sent.
                if(offerEditText.getText().toString().equals("")){
                    Toast.makeText(getContext(),"کد تخفیف را وارد نمایید",Toast.LENGTH_SHORT).show();
                }else{
                    checkDiscount();
                }
            }
        });
        return view;
    }
    @Override
    public void onAction(Bundle bundle) {
        // Handles row actions from AddressAdapter. delete removes the row at the given index,
        // refreshes the list and tells the parent. update only forwards the index to the parent.
        if (bundle.getString("action").equals("delete")){
            int itemId=bundle.getInt("id");
            Log.e("errorrr","fargment 2:"+items.get(itemId).address);
            // id is a list index, so removing it shifts later rows down by one; refreshItems then
            // rebuilds the adapter and prices the new route.
            items.remove(itemId);
            refreshItems();
            Bundle resultBundle = new Bundle();
            resultBundle.putString("action", "finalfragment.action.deletearray");
            parentListener.onAction(resultBundle);
        }else if(bundle.getString("action").equals("update")){
            Bundle resultBundle = new Bundle();
            resultBundle.putString("action", "finalfragment.action.updatearray");
            resultBundle.putInt("id", bundle.getInt("id"));
            parentListener.onAction(resultBundle);
        }
    }
    /**
     * The arguments Bundle stays empty; items and listener live only in fields set here.
     */
    public static PaymentFragment newInstance(ArrayList<AddressItem> routeItems, ActionListener actionListener){
        PaymentFragment paymentFragment = new PaymentFragment();
        Bundle args = new Bundle();
        paymentFragment.items=routeItems;
        paymentFragment.parentListener=actionListener;
        paymentFragment.setArguments(args);
        return paymentFragment;
    }
    /**
     * Resets both optional layouts to visible, hides add-destination at four addresses, rebuilds
     * the list adapter and starts pricing.
     */
    public void refreshItems(){
        addDestinationLayout.setVisibility(View.VISIBLE);
        offerLayout.setVisibility(View.VISIBLE);
        if(items!=null){
            // Only exactly four addresses hides the add button; after a delete from 4 to 3, the
            // reset above shows it again.
            if(items.size()==4)
                addDestinationLayout.setVisibility(View.GONE);
            // With an empty list the previous adapter stays in place, but pricing still runs
            // below.
            if(items.size()>0){
                adapter = new AddressAdapter(items,adapterListener);
                LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
                layoutManager.setStackFromEnd(false);

                itemsRecycler.setHasFixedSize(true);
                itemsRecycler.setAdapter(adapter);
                itemsRecycler.setLayoutManager(layoutManager);
            }
        }else{
            // A fragment the system restored has no items: the screen closes without pricing.
            getActivity().finish();
            return;
        }
        loadRoutePricing();
    }
    /**
     * Posts the route to the pricing endpoint and fills the views from the reply: price, discount,
     * price minus discount and the credit label.
     */
    public void loadRoutePricing(){
        // The shimmer placeholder stays until a successful reply hides it.
        shimmerLayout.setVisibility(View.VISIBLE);
        pendingAction="route_pricing";
        progressDialog.show();
        WelnodexApi api = new WelnodexApi(getContext());
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // Error is compared as the string true; a server error shows its message and
                    // then the retry dialog.
                    if (jsonObject.getString("Error").equals("true")){
                        Toast.makeText(getContext(),jsonObject.getString("ErrorMessage").toString(),Toast.LENGTH_SHORT).show();
                        retryDialog.show();
                    }else{
                        shimmerLayout.setVisibility(View.GONE);
                        price=jsonObject.getInt("price");
                        discount=jsonObject.getInt("discount");
                        credit=jsonObject.getInt("credit");
                        priceView.setText(price+" تومان");
                        offPriceView.setText(discount+" تومان");
                        // Example: price 50000 and discount 5000 show 45000 here and in the final
                        // price view.
                        offerPriceView.setText(price-discount+" تومان");
                        // A route discount hides the code field, so no discount code can be
                        // entered on top of it.
                        if(discount>0){
                            Log.e("mnmnmn","1");
                            offTypeView.setText(jsonObject.getString("discountName"));
                            offerLayout.setVisibility(View.GONE);
                        }
                        // Here the server's hasCredit flag picks the label and colour, not a local
                        // comparison; the final price text is the same in both branches.
                        if (jsonObject.getString("hasCredit").equals("true")){
                            creditView.setText("اعتبار کیف پول");
                            creditView.setTextColor(getContext().getResources().getColor(R.color.Green));
                            finalPriceView.setText(price-discount+" تومان");
                                paymentNameView.setText("ثبت سفر");

                        }else{
                            creditView.setText("درگاه بانکی");
                            creditView.setTextColor(getContext().getResources().getColor(R.color.primary));
                            finalPriceView.setText(price-discount+" تومان");
                                paymentNameView.setText("پرداخت آنلاین");

                        }
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure() {
                progressDialog.dismiss();
                retryDialog.show();
            }
        };
        Request request = new AreaRequest(api, Request.Method.POST, "https://api.delivery.example/39a8c86fe0/route-pricing",
                new PricingResponseListener(api, callback), new PricingErrorListener(api, callback), securityKey, items, items.size());
        // Volley gets an initial timeout of 0 ms, one retry and a backoff multiplier of 1; all
        // three requests use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Queued on the shared RequestManager queue; the reply reaches callback through the
        // pricing response and error listeners.
        RequestManager.getInstance(api.context).getRequestQueue().add(request);
    }
    /**
     * Sends the typed code for checking. On success the code's amount replaces discount, and the
     * code is kept in offerCode for the order.
     */
    public void checkDiscount(){
        pendingAction="check_discount";
        progressDialog.show();
        WelnodexApi api = new WelnodexApi(getContext());
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // A rejected code only shows the server's message; unlike a network failure,
                    // it brings no retry dialog.
                    if (jsonObject.getString("Error").equals("true")){
                        Toast.makeText(getContext(),jsonObject.getString("ErrorMessage").toString(),Toast.LENGTH_SHORT).show();
                    }else{
                        // The code's amount replaces any earlier discount rather than adding to
                        // it.
                        discount=jsonObject.getInt("amount");
                        offPriceView.setText(discount+" تومان");
                        offerPriceView.setText(price-discount+" تومان");
                        offTypeView.setText("کد تخفیف");
                        // Captured only after the server accepts the code, and the field is hidden
                        // just after, so the accepted text is what the order sends.
                        offerCode=offerEditText.getText().toString();
                        offerLayout.setVisibility(View.GONE);
                        // Unlike pricing, a local test picks the label. Example: price 50000,
                        // discount 10000 and credit 30000 give 40000 > 30000, so the first branch
                        // runs, with the same label as hasCredit false.
                        if(price-discount>credit){
                            creditView.setText("درگاه بانکی");
                            creditView.setTextColor(getContext().getResources().getColor(R.color.primary));
                            finalPriceView.setText(price-discount+" تومان");
                                paymentNameView.setText("پرداخت آنلاین");
                        }else{
                            creditView.setText("اعتبار کیف پول");
                            creditView.setTextColor(getContext().getResources().getColor(R.color.Green));
                            finalPriceView.setText(price-discount+" تومان");
                                paymentNameView.setText("ثبت سفر");
                        }
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure() {
                progressDialog.dismiss();
                retryDialog.show();
            }
        };
        Request request = new DiscountRequest(api, Request.Method.POST, "https://api.delivery.example/39a8c86fe0/check-discount",
                new DiscountResponseListener(api, callback), new DiscountErrorListener(api, callback), securityKey,
                offerEditText.getText().toString());
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        RequestManager.getInstance(api.context).getRequestQueue().add(request);
    }
    /**
     * Places the order with the saved code, payment type and addresses. It then sends the parent
     * either a finish action or a pay action.
     */
    public void submitDelivery(){
        pendingAction="add_delivery";
        progressDialog.show();
        WelnodexApi api = new WelnodexApi(getContext());
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String json) {
                // Re-enabled on any response, including a server error, so the pay button works
                // again.
                canSubmit=true;
                progressDialog.dismiss();
                try {
                    Bundle resultBundle;
                    JSONObject jsonObject=new JSONObject(json);
                    if (jsonObject.getString("Error").equals("true")){
                        Toast.makeText(getContext(),jsonObject.getString("ErrorMessage").toString(),Toast.LENGTH_SHORT).show();
                    }else{
                        // A gateUrl equal to the string null sends the parent a finish action; any
                        // other value sends a pay action with that URL and the deliveryId.
                        if(jsonObject.getString("gateUrl").equals("null")){
                            resultBundle = new Bundle();
                            resultBundle.putString("action", "finalfragment.action.finish");
                        }else{
                            resultBundle = new Bundle();
                            resultBundle.putString("action", "finalfragment.action.pay");
                            resultBundle.putString("gateUrl", jsonObject.getString("gateUrl"));
                            resultBundle.putInt("deliveryId", jsonObject.getInt("deliveryId"));
                            }
                        parentListener.onAction(resultBundle);
                        }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure() {
                progressDialog.dismiss();
                retryDialog.show();
            }
        };
        // offerCode is empty unless checkDiscount succeeded; paymentType comes from
        // PaymentTypeListener.
        Request request = new OrderRequest(api, Request.Method.POST, "https://api.delivery.example/39a8c86fe0/add-delivery",
                new OrderResponseListener(api, callback), new OrderErrorListener(api, callback), securityKey, offerCode,
                paymentType, items, items.size());
        Log.e("volleytest", "1");
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        RequestManager.getInstance(api.context).getRequestQueue().add(request);
    }
}
