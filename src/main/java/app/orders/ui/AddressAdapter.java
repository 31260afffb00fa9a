/*
 * Shows the stops of one order as a vertical list of rows. Each row has the address text, a title
 * and a coloured circle chosen by the stop's place in the list. The constructor keeps its own copy
 * of the list and every bind reads from that copy, so later changes to the caller's list do not
 * reach the rows.
 */
package app.orders.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import com.welnodex.user.R;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter
{

    public ArrayList<AddressItem> addresses;
    public BaseFragment.OnNavigateListener listener;

    public AddressAdapter (ArrayList<AddressItem> addresses, BaseFragment.OnNavigateListener listener)
    {

        this.addresses = new ArrayList<>();
        this.addresses.addAll (addresses);
        this.listener = listener;
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder
    {

        public TextView titleText;
        public TextView addressText;
        public ImageView shapeImage;

        public AddressViewHolder(View itemView)
        {
            super (itemView);
            itemView.getContext ();

            addressText = itemView.findViewById (R.id.RecyclerShowOrder_addresstv);
            titleText = itemView.findViewById (R.id.RecyclerShowOrder_addresstitletv);
            shapeImage = itemView.findViewById (R.id.RecyclerShowOrder_addressshapeiv);
        }
    }

    @Override
    public int getItemCount()
    {
        return addresses.size ();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View item = LayoutInflater
                .from (parent.getContext ())
                .inflate (R.layout.recycler_show_order_address, parent, false);

        return new AddressViewHolder (item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final AddressViewHolder viewHolder = (AddressViewHolder) holder;
        final AddressItem address = addresses.get (position);

        // indexOf returns the first element equal to this one, so the label matches position
        // unless an earlier element is equal to it.
        int pos = addresses.indexOf (address);

        viewHolder.addressText.setText (address.address);

        // Index 0 is the origin in green, and 1 to 3 are the first, second and third destinations
        // in yellow, orange and the plain circle; an index of 4 or more gets neither title nor
        // image set here.
        if (pos == 0)
        {
            viewHolder.titleText.setText ("مبدأ");
            viewHolder.shapeImage.setImageResource (R.drawable.shape_circle_green);
        }
        else if (pos == 1)
        {
            viewHolder.titleText.setText ("مقصد اول");
            viewHolder.shapeImage.setImageResource (R.drawable.shape_circle_yellow);
        }
        else if (pos == 2)
        {
            viewHolder.titleText.setText ("مقصد دوم");
            viewHolder.shapeImage.setImageResource (R.drawable.shape_circle_orange);
        }
        else if (pos == 3)
        {
            viewHolder.titleText.setText ("مقصد سوم");
            viewHolder.shapeImage.setImageResource (R.drawable.shape_circle);
        }

    }
}
