/*
 * Drives paging for InvoiceFragment. On each scroll it checks whether the last bill is visible. If
 * more pages remain and none is loading, it appends a loading row and asks the fragment for the
 * next page.
 */
package app.billing;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BillScrollListener extends RecyclerView.OnScrollListener {
    public final InvoiceFragment fragment;

    public BillScrollListener(InvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // reached the last bill: request the next page and show a loading row
        if (!fragment.loadingMore && layoutManager != null && layoutManager.findLastVisibleItemPosition() == fragment.bills.size() - 1) {
            if (fragment.hasMore) {
                // Example: with 15 bills and item 14 last visible, page goes from 1 to 2, the null
                // row lands at index 15, and the list scrolls to it.
                fragment.page++;

                // This is set before the request, so later scroll events skip this block until
                // InvoiceFragment clears it.
                fragment.loadingMore = true;

                BillAdapter adapter = fragment.adapter;
                adapter.bills.add(null);
                int scrollPosition = adapter.bills.size() - 1;
                adapter.notifyItemRangeInserted(scrollPosition, 1);


                recyclerView.scrollToPosition(fragment.bills.size());
                fragment.loadBills();
            }
        }
    }
}
