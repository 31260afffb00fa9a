/*
 * Reports a tap on an address page to the adapter's navigation listener as the "click" action,
 * with the page index under the key "position".
 */
package app.orders.ui;

import android.os.Bundle;
import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final AddressSliderAdapter adapter;
    public final int position;

    public ItemClickListener(AddressSliderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        adapter.listener.navigate("click", bundle);
    }
}
