/*
 * Reports a delete request for one row by sending action "delete" and the item's current index in
 * the adapter's list to the adapter's listener.
 */
package app.address;

import android.os.Bundle;
import android.view.View;

public class DeleteClickListener implements View.OnClickListener{
    public final AddressAdapter adapter;
    public final AddressItem address;

    public DeleteClickListener(AddressAdapter adapter, AddressItem addressItem){
        this.adapter=adapter;
        this.address=addressItem;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle=new Bundle();
        bundle.putString("action","delete");
        // indexOf gives -1 if the item is no longer in the list.
        bundle.putInt("id",adapter.addresses.indexOf(address));
        adapter.listener.onAction(bundle);
    }
}
