/*
 * Loads the user's bills one page at a time and shows them through BillAdapter. loadBills posts
 * the page number and page size with the security key, and each reply's bills are appended to the
 * fragment's bills list. The first filled page creates the adapter, and later pages refill it from
 * that list. BillScrollListener raises page and loadingMore and adds a loading row before calling
 * loadBills, and a successful reply clears loadingMore. The error dialog's dismiss handler calls
 * loadBills, so a dismissed failure asks for the same page again.
 */
package app.billing;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import com.welnodex.user.WelnodexApi;
import com.welnodex.user.PageListRequest;
import com.welnodex.user.R;
import com.welnodex.user.PageErrorListener;
import com.welnodex.user.PageResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import network.RequestManager;
import dialog.ErrorDialog;

public class InvoiceFragment extends BaseFragment implements View.OnClickListener {

    public static final int DEFAULT_FLAG = 0;

    public String securityKey;

    /**
     * Holds every bill received so far across pages; the adapter keeps a separate copy that is
     * refilled from this list after each extra page.
     */
    public ArrayList<BillItem> bills = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayout shimmerLayout;

    public BillAdapter adapter;

    /**
     * This one-based page number is sent with each request, and only BillScrollListener raises it.
     */
    public int page = 1;
    public int pageSize = 15;
    /**
     * Cleared once a page comes back empty, after which the scroll listener stops asking for more.
     */
    public boolean hasMore = true;
    /**
     * True from the moment the scroll listener adds a loading row until the page that row waits
     * for has been merged.
     */
    public boolean loadingMore = false;
    public ErrorDialog errorDialog;

    public void loadBills() {
        recyclerView.setVisibility(View.VISIBLE);
        WelnodexApi apiClient = new WelnodexApi(getContext());
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Any exception while parsing or binding is caught and dropped, so a malformed
                // reply leaves the screen as it was, including any loading row already added.
                try {
                    JSONObject data = new JSONObject(response);
                    // During the first load a server error only shows a toast and nothing retries;
                    // during paging the dialog also appears.
                    if (data.getString("Error").equals("true")) {
                        Toast.makeText(getContext(), data.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                        if (loadingMore) {
                            // the next page keeps its loading row; dismissing the dialog asks for it again
                            errorDialog.show();
                        }
                    } else {
                        shimmerLayout.setVisibility(View.GONE);
                        if (loadingMore) {
                            // drop the loading row added by the scroll listener
                            Log.e("qaqaqaqa", "5");
                            // With 15 bills plus the loading row, adapter.bills has 16 entries, so
                            // index 15 is removed and reported as removed at that same index.
                            adapter.bills.remove(adapter.bills.size() - 1);
                            int scrollPosition = adapter.bills.size();
                            adapter.notifyItemRangeRemoved(scrollPosition, 1);
                        }
                        JSONArray boxBills = data.getJSONArray("bills");
                        // An empty page ends paging, but the code below still runs so that
                        // loadingMore is reset.
                        if (boxBills.length() == 0) {
                            hasMore = false;
                        }

                        for (int i = 0; i < boxBills.length(); i++) {
                            JSONObject temp = boxBills.getJSONObject(i);
                            bills.add(new BillItem(temp.getString("title"), temp.getString("createDate"), temp.getString("price"), temp.getString("remindCredit")));
                        }
                        if (bills != null) {


                            if (bills.size() > 0) {
                                // The first filled page builds a new adapter and a vertical layout
                                // manager; later pages reuse the adapter and redraw it from the
                                // full list.
                                if (!loadingMore) {
                                    adapter = new BillAdapter(bills, navigateListener, BaseFragment.currentTab);
                                    LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                                    manager.setStackFromEnd(false);
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(manager);
                                } else {
                                    adapter.bills.clear();
                                    adapter.bills.addAll(bills);
                                    adapter.notifyDataSetChanged();

                                    Log.e("qaqaqaqa", "3");

                                    loadingMore = false;
                                }

                            } else {
                                // With no bills at all the list is hidden, and the shimmer was
                                // already hidden above.
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure() {
                // On failure it only shows the dialog; the dismiss handler then runs loadBills
                // again with the same page and state.
                errorDialog.show();
            }
        };
        Request request = new PageListRequest(apiClient, Request.Method.POST, "https://service.example/39a8c86fe0/get-bills",
                new PageResponseListener(apiClient, callback), new PageErrorListener(apiClient, callback),
                securityKey, String.valueOf(page), String.valueOf(pageSize));
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        RequestManager.getInstance(apiClient.context).getRequestQueue().add(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_invoice, container, false);
        shimmerLayout = view.findViewById(R.id.ProfileInvoiceFragment_shimmer);
        recyclerView = view.findViewById(R.id.ProfileInvoiceFragment_recycler);
        SharedPreferences sh = getContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        securityKey = sh.getString("securityKey", null);
        errorDialog = new ErrorDialog(getActivity());
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadBills();
            }
        });
        // The first page is requested with page 1 and loadingMore false, before the scroll
        // listener is attached.
        loadBills();
        recyclerView.addOnScrollListener(new BillScrollListener(this));
        return view;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
