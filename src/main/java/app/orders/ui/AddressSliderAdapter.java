/*
 * Binds a list of addresses into slider pages, one page per AddressItem, showing the name, the
 * address, an ordinal label, a description and a status button coloured by state. Rows are
 * inflated with the context passed in. Tapping a page passes its position to the navigation
 * listener as the "click" action, and tapping the status button does nothing.
 */
package app.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.user.R;

import login.NavigationListener;

import java.util.List;

public class AddressSliderAdapter extends RecyclerView.Adapter<AddressSliderAdapter.DeliveryViewHolder> {

    /**
     * Only a reference to the caller's list is kept, so getItemCount and onBindViewHolder read
     * whatever that list holds at the time they run.
     */
    public List<AddressItem> items;
    public NavigationListener listener;
    public Context context;

    public AddressSliderAdapter(List<AddressItem> items, NavigationListener listener, Context context) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public DeliveryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's size parameters take effect.
        View itemView = LayoutInflater.from(context).inflate(R.layout.slider_item, parent, false);
        return new DeliveryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DeliveryViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).name);
        holder.addressText.setText(items.get(position).address);

        // The "DELIVERED" state greys the button; any other state shows the layout's colour and text.
        if (items.get(position).state.equals("DELIVERED")) {
            holder.changeStatusButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
            holder.changeStatusText.setText("تحویل داده شده");
        } else {
            holder.changeStatusButton.setBackgroundColor(context.getResources().getColor(R.color.Green));
            holder.changeStatusText.setText(R.string.main_in_progress);
        }
        // Positions 0, 1 and 2 each get a fixed ordinal label; for other positions this method
        // leaves the label text unchanged.
        if (position == 0) {
            holder.addressNameText.setText("مقصد اول");
        } else if (position == 1) {
            holder.addressNameText.setText("مقصد دوم");
        } else if (position == 2) {
            holder.addressNameText.setText("مقصد سوم");
        }

        // A blank description, or the literal text "null" that org.json's getString returns for a
        // JSON null, is replaced by a fixed placeholder label.
        if (items.get(position).description.equals("") || items.get(position).description.equals("null")) {
            holder.descriptionText.setText("ندارد");
        } else {
            holder.descriptionText.setText(items.get(position).description);
        }

        // Listeners are set on every bind because holders are reused; the item listener captures
        // this bind's position, so a tap reports the row the holder is showing now.
        holder.changeStatusButton.setOnClickListener(new NoOpClickListener(this));
        holder.itemView.setOnClickListener(new ItemClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Holder class
    public class DeliveryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, addressNameText, addressText, changeStatusText, descriptionText;
        public LinearLayout changeStatusButton;

        /**
         * Each child view is looked up once per holder, so later binds reuse these references
         * instead of calling findViewById again.
         */
        public DeliveryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.OrderSlider_nametv);
            addressNameText = itemView.findViewById(R.id.OrderSlider_addressnametv);
            addressText = itemView.findViewById(R.id.OrderSlider_addresstv);
            changeStatusButton = itemView.findViewById(R.id.OrderSlider_changestatusbutton);
            changeStatusText = itemView.findViewById(R.id.OrderSlider_changestatustv);
            descriptionText = itemView.findViewById(R.id.OrderSlider_descriptiontv);
        }
    }
}
