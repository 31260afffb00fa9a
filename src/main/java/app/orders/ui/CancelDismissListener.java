/*
 * Retries cancelling one delivery when the error dialog closes, but only once the adapter's
 * pendingAction holds "cancel_delivery", which cancelDelivery sets before its request. It keeps
 * the row holder and the delivery so the retry targets the same row.
 */
package app.orders.ui;

import android.content.DialogInterface;

public class CancelDismissListener implements DialogInterface.OnDismissListener
{
    public final DeliveryAdapter adapter;
    public final DeliveryAdapter.DeliveryViewHolder holder;
    public final DeliveryItem delivery;

    public CancelDismissListener(DeliveryAdapter adapter, DeliveryAdapter.DeliveryViewHolder holder, DeliveryItem delivery)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.delivery = delivery;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (adapter.pendingAction.equals ("cancel_delivery"))
        {
            adapter.cancelDelivery (holder, delivery);
        }
    }
}
