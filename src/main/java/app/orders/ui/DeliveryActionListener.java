/*
 * Handles a tap on a delivery row's action button according to the delivery's status at tap time.
 * A REGISTERED order is cancelled through the adapter, an ACCEPTED or TAKEN order opens the dialer
 * with the driver's phone number, and a DELIVERED order passes the showrate action with the driver
 * name and delivery id to ActionBroadcaster.send. Any other status does nothing.
 */
package app.orders.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import base.ActionBroadcaster;

public class DeliveryActionListener implements View.OnClickListener
{
    public final DeliveryAdapter adapter;
    public final DeliveryItem delivery;
    public final DeliveryAdapter.DeliveryViewHolder holder;

    public DeliveryActionListener(DeliveryAdapter adapter, DeliveryItem delivery, DeliveryAdapter.DeliveryViewHolder holder)
    {
        this.adapter = adapter;
        this.delivery = delivery;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        if (delivery.status.equals ("REGISTERED"))
        {
            adapter.cancelDelivery (holder, delivery);
        }
        else if (delivery.status.equals ("ACCEPTED") ||
                delivery.status.equals ("TAKEN"))
        {
            Intent call_phone = new Intent (Intent.ACTION_DIAL);
            // ACTION_DIAL only fills the number into the dialer; it does not place the call.
            call_phone.setData (Uri.parse (new StringBuilder ("tel:").append (delivery.driverPhone).toString ()));
            adapter.context.startActivity (call_phone);
        }
        else if (delivery.status.equals ("DELIVERED"))
        {
            Bundle bundle = new Bundle ();
            bundle.putString ("drivername", delivery.driverName);
            bundle.putString ("deliveryId", String.valueOf (delivery.id));

            ActionBroadcaster.send ("oderRecycler.action.showrate", adapter.userRole, true, adapter.listener, bundle);
        }
    }
}
