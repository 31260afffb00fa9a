/*
 * When the last loaded delivery row scrolls into view, asks the fragment for the next page,
 * reading and changing the fragment's page, loadingMore, hasMore, adapter and deliveries fields
 * directly.
 */
package app.orders.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DeliveriesScrollListener extends RecyclerView.OnScrollListener {
    public final DeliveriesFragment fragment;

    public DeliveriesScrollListener(DeliveriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Not used
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Fires only when no page is in flight and the last visible index equals the last
        // delivery's index; for example, index 14 with 15 deliveries.
        if (!fragment.loadingMore && layoutManager != null && layoutManager.findLastVisibleItemPosition() == fragment.deliveries.size() - 1) {
            // Trigger loading more items
            if (fragment.hasMore) {
                // page and loadingMore are set before the placeholder is added and the load
                // starts, so loadDeliveries requests the new page and knows to remove the null
                // row.
                fragment.page++;
                fragment.loadingMore = true;
                // Append a loading placeholder
                DeliveryAdapter adapter = fragment.adapter;
                adapter.deliveries.add(null);
                int placeholderPosition = adapter.deliveries.size() - 1;
                adapter.notifyItemRangeInserted(placeholderPosition, 1);
                recyclerView.scrollToPosition(fragment.deliveries.size());
                fragment.loadDeliveries();
            }
        }
    }
}
