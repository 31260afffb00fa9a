/*
 * Shows a list of bills in a RecyclerView, with a spinner row at the end while another page loads.
 * The adapter keeps its own copy of the bills, so callers change what is shown by editing the
 * public bills list and then calling a notify method. A null entry in that list selects the
 * loading row type. Every other entry becomes an invoice row with its title, a colored price, its
 * date and the remaining wallet credit.
 */
package app.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.user.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import base.BaseFragment;

public class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<BillItem> bills;
    /**
     * Each BillViewHolder constructor sets this from its item view, and onBindViewHolder reads it
     * to resolve colors, so it stays null until the first invoice row has been created.
     */
    public Context context;
    public BaseFragment.OnNavigateListener listener;

    public BillAdapter(ArrayList<BillItem> Bills, BaseFragment.OnNavigateListener Listener, String Tag) {
        // Copies the given list, so later changes to the caller's list appear only after they are
        // copied into this one.
        bills = new ArrayList<>();
        bills.addAll(Bills);
        listener = Listener;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    // a null entry stands for the loading row at the end of the list
    @Override
    public int getItemViewType(int position) {
        return bills.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0 is a bill; any other type, which getItemViewType returns as 1 for a null
        // entry, gets the loading layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_show_invoice, parent, false);
            return new BillViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BillViewHolder) {
            BillViewHolder billHolder = (BillViewHolder) holder;
            BillItem item = bills.get(position);
            billHolder.titleText.setText(item.title);
            billHolder.priceText.setText(item.price + " تومان");
            // The price string must parse as an integer or this throws; for example "5000" is
            // drawn in green, while "0" or "-2000" get the primary color.
            if (Integer.parseInt(item.price) > 0) {
                billHolder.priceText.setTextColor(context.getResources().getColor(R.color.Green));
            } else {
                billHolder.priceText.setTextColor(context.getResources().getColor(R.color.primary));
            }
            billHolder.dateText.setText(item.date);
            billHolder.creditText.setText("اعتبار کیف پول : " + item.credit + " تومان");
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).loadingIndicator.show();
        }
    }

    public class BillViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView priceText;
        public TextView dateText;
        public TextView creditText;

        public BillViewHolder(View itemView) {
            super(itemView);
            // Stores the context on the enclosing adapter, which makes it usable in
            // onBindViewHolder.
            context = itemView.getContext();
            titleText = itemView.findViewById(R.id.ShowinvoiceFragment_titletv);
            priceText = itemView.findViewById(R.id.ShowinvoiceFragment_pricetv);
            dateText = itemView.findViewById(R.id.ShowinvoiceFragment_datetv);
            creditText = itemView.findViewById(R.id.ShowinvoiceFragment_credittv);

        }

    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public AVLoadingIndicatorView loadingIndicator;

    public LoadingViewHolder(View itemView) {
            super(itemView);
            // This is the spinner that onBindViewHolder starts each time a loading row is bound.
            loadingIndicator = itemView.findViewById(R.id.itemLoading_WaitIndicator);
        }

    }

}
