/*
 * Shows the delivery stops as RecyclerView rows, each with its address, a title chosen by list
 * position, and edit and delete icons. Each bind attaches a DeleteClickListener and an
 * UpdateClickListener. These report the row's current index to the shared ActionListener, and the
 * adapter's own code does not change its list.
 */
package app.address;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.user.R;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
    public ArrayList<AddressItem> addresses;
    public ActionListener listener;

    public AddressAdapter(ArrayList<AddressItem> addresses, ActionListener actionListener) {
        // The caller's items are copied into a new list, so later adds or removals on the caller's
        // list do not change what is shown.
        this.addresses = new ArrayList<AddressItem>();
        this.addresses.addAll(addresses);
        listener=actionListener;
    }

    @NonNull
    @Override
    public AddressAdapter.AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycler_show_delivery_address, parent, false);
        return new AddressAdapter.AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressAdapter.AddressViewHolder holder, int position) {
        AddressItem addressItem = addresses.get(position);
        // indexOf returns the first position holding an equal item, which matches position unless
        // the list holds equal items. Rows at index 4 or beyond keep whatever title the view
        // already had.
        int index=addresses.indexOf(addressItem);
        holder.addressText.setText(addressItem.address);

        if(index==0){
            holder.titleText.setText("مبدأ");
        }else if(index==1){
            holder.titleText.setText("مقصد اول");
        }else if(index==2){
            holder.titleText.setText("مقصد دوم");
        }else if(index==3){
            holder.titleText.setText("مقصد سوم");
        }

        // With two or fewer items, such as an origin and one destination, the delete icon is
        // hidden.
        if(addresses.size()<=2){
            holder.deleteButton.setVisibility(View.GONE);
        }

        // The listeners hold the item rather than the position, so the index they report is looked
        // up at click time.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,addressItem));
        holder.editButton.setOnClickListener(new UpdateClickListener(this,addressItem));

    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView addressText,titleText;
        public ImageView editButton,deleteButton ;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.getContext();

            addressText = itemView.findViewById(R.id.recyclershowdelivery_addresstv);
            titleText=itemView.findViewById(R.id.recyclershowdelivery_addresstitletv);
            editButton=itemView.findViewById(R.id.recyclershowdelivery_editiv);
            deleteButton=itemView.findViewById(R.id.recyclershowdelivery_deleteiv);


        }
    }
}
