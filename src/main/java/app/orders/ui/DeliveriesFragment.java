/*
 * Shows the user's deliveries as a paged vertical list, fetching each page with a POST that
 * carries the stored security key, the page number and the page size. loadDeliveries parses each
 * response into DeliveryItem objects, each holding its source address followed by its
 * destinations. It appends them to the deliveries list and then either builds the adapter (first
 * page) or refreshes it (later pages). DeliveriesScrollListener drives paging: it increments page,
 * sets loadingMore and appends a null placeholder row before calling loadDeliveries, which removes
 * that row when the page arrives. onStart and onHiddenChanged reset paging and reload, and a
 * failed request shows an error dialog whose dismissal retries the load.
 */
package app.orders.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import com.welnodex.user.WelnodexApi;
import com.welnodex.user.PageErrorListener;
import com.welnodex.user.PageResponseListener;
import com.welnodex.user.MainActivity;
import com.welnodex.user.PageRequest;
import com.welnodex.user.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import network.RequestManager;

import dialog.ErrorDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveriesFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public LinearLayout shimmerLayout;
    public TextView emptyText;
    public ErrorDialog errorDialog;


    /**
     * Accumulates every delivery fetched since the last reset, across all pages.
     */
    public ArrayList<DeliveryItem> deliveries = new ArrayList<>();
    public String securityKey;
    public DeliveryAdapter adapter;
    /**
     * page starts at 1 and is sent with pageSize on each request; the scroll listener increments
     * it before asking for the next page.
     */
    public int page = 1, pageSize = 15;
    /**
     * hasMore turns false once a page comes back empty. loadingMore stays true from the scroll
     * listener's trigger until a later page is merged, and while it is true no further page is
     * triggered.
     */
    public boolean hasMore = true, loadingMore = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_order, container, false);

        shimmerLayout = root.findViewById(R.id.OrderFragment_shimmer);
        recyclerView = root.findViewById(R.id.OrderFragment_recycler);
        emptyText = root.findViewById(R.id.OrderFragment_emptytv);

        // Read from private preferences each time the view is created; it is null if no key is
        // stored, and every request from loadDeliveries sends this value.
        securityKey = getContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE).getString("securityKey", null);


        errorDialog = new ErrorDialog(getActivity());
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A retry after dismissal asks for the same page, because page and loadingMore are left as
        // they were when the error dialog was shown.
        errorDialog.setOnDismissListener(dialog -> {
            loadDeliveries();
        });

        // Set a scroll listener for load-more functionality
        recyclerView.addOnScrollListener(new DeliveriesScrollListener(this));

        return root;
    }




    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Coming back into view starts over from page 1, with the shimmer shown and the old rows
        // and data dropped.
        if (hidden == false) {
            shimmerLayout.setVisibility(View.VISIBLE);
            recyclerView.removeAllViews();
            deliveries.clear();
            page = 1;
            hasMore = true; // Reset flag
            loadDeliveries();
        }
    }

    public void loadDeliveries() {
        // Shows the list again in case an earlier empty result hid it.
        recyclerView.setVisibility(View.VISIBLE);

        WelnodexApi welnodex = new WelnodexApi(getContext());

        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject rspJson = new JSONObject(response);
                    // The backend reports failure through a string field "Error" equal to "true",
                    // with the text in "ErrorMessage". In that case nothing is parsed and the
                    // shimmer stays visible.
                    if (rspJson.getString("Error").equals("true")) {
                        Toast.makeText(getContext(), rspJson.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                        if (loadingMore) {
                            // the next page keeps its loading row; dismissing the dialog asks for it again
                            errorDialog.show();
                        }
                    } else {

                        shimmerLayout.setVisibility(View.GONE);
                        // the loading dialog that a launch from the map shows over this tab
                        ((MainActivity) getActivity()).loadingDialog.dismiss();
                        if (loadingMore) {
                            Log.e("qaqaqaqa", "5");
                            // Remove the loading placeholder appended by the scroll listener
                            ArrayList<DeliveryItem> items = adapter.deliveries;
                            // The placeholder is always the last element, so removing index size−1
                            // drops exactly that row. The notify call then uses the new size,
                            // which is the removed row's index: with 16 rows including the
                            // placeholder, index 15 is removed and position 15 is notified.
                            items.remove(items.size() - 1);
                            adapter.notifyItemRangeRemoved(adapter.deliveries.size(), 1);
                        }
                        JSONArray jsonArray = rspJson.getJSONArray("deliveries");
                        // An empty page is the only end-of-data signal; a short but non-empty page
                        // still leaves hasMore true, so one more request is made.
                        if (jsonArray.length() == 0) {
                            hasMore = false;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each delivery gets its own address list: index 0 is the source, then
                            // the destinations in the order the server sends them.
                            ArrayList<AddressItem> addresses = new ArrayList<>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            JSONObject addressObject = jsonObject.getJSONObject("source");
                            String address = addressObject.getString("address"),
                                    name = addressObject.getString("name"),
                                    phone = addressObject.getString("phone"),
                                    description = addressObject.getString("description"),
                                    state = addressObject.getString("state");
                            // Coordinates arrive as strings and are parsed here; a non-numeric
                            // value throws and skips the rest of this response through the catch
                            // below.
                            Double latitude = Double.parseDouble(addressObject.getString("latitude")),
                                    longitude = Double.parseDouble(addressObject.getString("longitude"));

                            addresses.add(new AddressItem(address, name, phone, description, state, latitude, longitude));

                            JSONArray destinationArray = jsonObject.getJSONArray("destinations");
                            if (destinationArray != null) {
                                for (int j = 0; j < destinationArray.length(); j++) {
                                    addressObject = destinationArray.getJSONObject(j);
                                    address = addressObject.getString("address");
                                    name = addressObject.getString("name");
                                    phone = addressObject.getString("phone");
                                    description = addressObject.getString("description");
                                    state = addressObject.getString("state");
                                    latitude = Double.parseDouble(addressObject.getString("latitude"));
                                    longitude = Double.parseDouble(addressObject.getString("longitude"));

                                    addresses.add(new AddressItem(address, name, phone, description, state, latitude, longitude));
                                }
                            }

                            // The stored amount is price minus discount; for example, price 50000
                            // and discount 5000 give 45000.
                            deliveries.add(new DeliveryItem(jsonObject.getInt("id"),
                                    jsonObject.getString("createDate"),
                                    jsonObject.getString("driverName"),
                                    jsonObject.getString("driverPhone"),
                                    jsonObject.getString("state"),
                                    jsonObject.getInt("price") - jsonObject.getInt("discount"),
                                    jsonObject.getString("rate"),
                                    jsonObject.getString("paymentType"),
                                    addresses
                            ));
                        }

                        if (deliveries != null) {
                            if (deliveries.size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                // The first page builds a new adapter over the accumulated list.
                                // Later pages refill adapter.deliveries with the whole accumulated list
                                // and refresh every row.
                                if (!loadingMore) {
                                    // Built only when loadingMore is false, i.e. for the first
                                    // page; navigateListener and currentTab come from
                                    // BaseFragment.
                                    adapter = new DeliveryAdapter(deliveries, navigateListener, BaseFragment.currentTab);
                                    // vertical orientation, not reversed
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                                    linearLayoutManager.setStackFromEnd(false);
                                    // Declares that adapter changes do not alter the
                                    // RecyclerView's own size, so it can skip re-measuring itself
                                    // on updates.
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                } else {
                                    adapter.deliveries.clear();
                                    adapter.deliveries.addAll(deliveries);
                                    adapter.notifyDataSetChanged();
                                    Log.e("qaqaqaqa", "3");
                                    // Clearing the flag here lets the scroll listener trigger
                                    // again. After an error response it stays set, so the
                                    // placeholder row remains until a retry succeeds.
                                    loadingMore = false;
                                }
                            } else {
                                // With no deliveries at all, the list itself is hidden and the
                                // empty message shown.
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {
                // Network failures reuse the same dialog, so dismissing it calls loadDeliveries
                // again with page and loadingMore unchanged.
                errorDialog.show();
            }
        };

        Request request = new PageRequest(welnodex,
                Request.Method.POST,
                "https://backend.example/api/get-deliveries",
                new PageResponseListener(welnodex, callback),
                new PageErrorListener(welnodex, callback),
                securityKey,
                String.valueOf(page), String.valueOf(pageSize));

        // Volley retry policy arguments: initial timeout 0 ms, at most 1 retry and a backoff
        // multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Queued on the shared queue from RequestManager's singleton; the outcome arrives through
        // the callback above.
        RequestManager.getInstance(welnodex.context).getRequestQueue().add(request);

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart always reloads, but the reset runs only once an adapter exists, so on the first
        // start page keeps its initial value of 1.
        shimmerLayout.setVisibility(View.VISIBLE);
        if (adapter != null) {
            recyclerView.removeAllViews();
            deliveries.clear();
            page = 1;
            hasMore = true;
        }
        loadDeliveries();
    }
}
