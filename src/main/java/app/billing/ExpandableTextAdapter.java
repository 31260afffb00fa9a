/*
 * Fills a RecyclerView with question-and-answer rows. Each FaqItem's title goes into a text view
 * and its description into an expandable text view, and a divider separates the rows except after
 * the last one.
 */
package app.billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.user.R;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;

public class ExpandableTextAdapter extends RecyclerView.Adapter {

    public ArrayList<FaqItem> items;

    /**
     * The list is copied, so later edits to the caller's list do not reach the adapter.
     */
    public ExpandableTextAdapter(ArrayList<FaqItem> Items) {
        items = new ArrayList<>();
        items.addAll(Items);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_exp, parent, false);


        return new ExpandableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableViewHolder faqHolder = (ExpandableViewHolder) holder;
        FaqItem expandableItem = items.get(position);
        faqHolder.description.setText(expandableItem.description);
        faqHolder.title.setText(expandableItem.title);
        // Both branches set visibility because holders are recycled, and a holder that was once
        // the last row would otherwise keep its divider hidden; with four items, only position 3
        // hides it.
        if (position == getItemCount() - 1) {
            faqHolder.divider.setVisibility(View.GONE);
        } else {
            faqHolder.divider.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ExpandableViewHolder extends RecyclerView.ViewHolder {

        public ExpandableTextView description;

        public TextView title;
        public View divider;

        public ExpandableViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.expand_text_view);
            title = itemView.findViewById(R.id.ExpRecycler_titletv);
            divider = itemView.findViewById(R.id.ExpRecycler_view);
        }
    }
}
