/*
 * Binds search result items to rows showing title and address, and turns a tapped row into a
 * showsearchresult action carrying that item's coordinates. SearchCallback replaces the list field
 * from outside, so rows are read from it at bind time and tap time. The action goes to the
 * listener of the fragment that owns the adapter.
 */
package app.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.user.R;

import java.util.List;

import org.neshan.common.model.LatLng;
import org.neshan.servicessdk.search.model.Item;
import org.neshan.servicessdk.search.model.Location;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {
    public List<Item> items;
    public SearchResultListener listener;

    public SearchResultAdapter(List<Item> items, SearchResultListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_search, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.addressView.setText(items.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        // Follows whichever list is current; an empty list shows no rows.
        return items.size();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView, addressView;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textView_title);
            addressView = itemView.findViewById(R.id.textView_address);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads from the current list at the moment of the tap. A row whose list is being
            // replaced has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Location location = items.get(getAdapterPosition()).getLocation();
            // Coordinates are copied into a LatLng and sent as separate latitude and longitude
            // doubles.
            LatLng itemLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // SearchResultListener declares no methods, so the fragment's listener field is
            // reached through this cast; the adapter's listener has to be a SearchFragment.
            SearchFragment searchFragment = (SearchFragment) listener;
            Bundle bundle= new Bundle();
            bundle.putString("action", "searchfragment.action.showsearchresult");
            bundle.putDouble("latitude", itemLocation.getLatitude());
            bundle.putDouble("longitude", itemLocation.getLongitude());
            searchFragment.listener.onAction(bundle);
        }

    }

    /**
     * Marker type with no methods, used only to type the adapter's listener.
     */
    public interface SearchResultListener {
    }
}
