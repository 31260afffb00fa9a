/*
 * Opens RequestActivity for one delivery when its show button is tapped. The address list, the
 * price as text and the payment type go as extras under the keys orderaddress_array, price and
 * paymentType, and the adapter's context starts the activity.
 */
package app.orders.ui;

import android.content.Intent;
import android.view.View;

import com.welnodex.user.ui.order.RequestActivity;

public class RequestClickListener implements View.OnClickListener
{
    public final DeliveryAdapter adapter;
    public final DeliveryItem delivery;

    public RequestClickListener(DeliveryAdapter adapter, DeliveryItem delivery)
    {
        this.adapter = adapter;
        this.delivery = delivery;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent (adapter.context, RequestActivity.class);
        intent.putExtra ("orderaddress_array", delivery.addresses);
        intent.putExtra ("price", String.valueOf (delivery.price));
        intent.putExtra ("paymentType", delivery.paymentType);
        adapter.context.startActivity (intent);
    }
}
