/*
 * Fills a list of delivery rows and cancels deliveries through a POST request. A null entry
 * becomes a loading row, and any other entry is bound with driver, payment, price, date and status
 * texts plus a nested address list built with AddressAdapter; its two buttons get
 * DeliveryActionListener and RequestClickListener. The fields context, progressDialog, errorDialog
 * and securityKey are shared by all rows: the view holder constructor sets context, and each bind
 * replaces the others, so they hold the last bound row's values. cancelDelivery sets pendingAction
 * and reads these fields, so at least one row must be bound first.
 */
package app.orders.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import dialog.ErrorDialog;
import dialog.ProgressDialog;
import network.RequestManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welnodex.user.WelnodexApi;
import com.welnodex.user.CancelDeliveryRequest;
import com.welnodex.user.MainActivity;
import com.welnodex.user.CancelErrorListener;
import com.welnodex.user.CancelResponseListener;
import com.welnodex.user.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeliveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Null until cancelDelivery sets it to "cancel_delivery"; CancelDismissListener compares it to
     * decide whether closing the error dialog starts another cancel request.
     */
    public String pendingAction;
    /**
     * Taken from the item view by each DeliveryViewHolder constructor, so it is null until the
     * first delivery holder exists; binding, cancelDelivery and both click listeners read it.
     */
    public Context context;
    /**
     * Adapter-owned copy of the caller's list; null entries mark loading rows and are kept in
     * place.
     */
    public ArrayList<DeliveryItem> deliveries;
    /**
     * Rebuilt on each bind for the row being bound, so after several rows are bound it holds the
     * last row's addresses.
     */
    public ArrayList<AddressItem> addressItems;
    public AddressAdapter addressAdapter;
    public BaseFragment.OnNavigateListener listener;
    /**
     * Both dialogs are created anew on every bind, so these fields point at the last bound row's
     * dialogs; cancelDelivery copies them into locals before its request.
     */
    public ProgressDialog progressDialog;
    public ErrorDialog errorDialog;
    /**
     * Read from the private preferences file on each bind, null when no value is saved, and sent
     * with each cancel request.
     */
    public String securityKey;
    /**
     * Scratch label for the row being bound; only its text inside the payment line matters.
     */
    public String paymentType;
    public String userRole;


    /**
     * Copies the deliveries into a new list; context is not set here but by the view holder
     * constructor.
     */
    public DeliveryAdapter(ArrayList<DeliveryItem> deliveries, BaseFragment.OnNavigateListener listener, String userRole)
    {
        this.deliveries = new ArrayList<>();
        this.deliveries.addAll (deliveries);
        this.userRole = userRole;
        this.listener = listener;
    }

    public class DeliveryViewHolder extends RecyclerView.ViewHolder
    {
        public TextView statusText;
        public TextView driverNameText;
        public TextView priceText;
        public TextView createDateText;
        public TextView rateText;
        public TextView paymentTypeText;
        public LinearLayout rateButton;
        public LinearLayout showButton;
        public RecyclerView addressRecycler;
        public AVLoadingIndicatorView waitIndicator;

        public DeliveryViewHolder(View itemView)
        {
            super (itemView);
            // Each new holder overwrites the adapter-wide context with its own view's context.
            context = itemView.getContext ();

            statusText = itemView.findViewById (R.id.ShowDeliveryRecycler_statustv);
            driverNameText = itemView.findViewById (R.id.ShowDeliveryRecycler_drivernametv);
            priceText = itemView.findViewById (R.id.ShowDeliveryRecycler_pricetv);
            rateText = itemView.findViewById (R.id.ShowDeliveryRecycler_ratetv);
            showButton = itemView.findViewById (R.id.ShowDeliveryRecycler_showbutton);
            rateButton = itemView.findViewById (R.id.ShowDeliveryRecycler_ratebutton);
            addressRecycler = itemView.findViewById (R.id.ShowDeliveryRecycler_recycler);
            createDateText = itemView.findViewById (R.id.ShowDeliveryRecycler_createDatetv);
            paymentTypeText = itemView.findViewById (R.id.ShowDeliveryRecycler_paymenttype);
            waitIndicator = itemView.findViewById (R.id.recyclershowdelivery_WaitIndicator);

        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public AVLoadingIndicatorView loadingIndicator;

        public LoadingViewHolder(View itemView)
        {
            super(itemView);

            loadingIndicator = itemView.findViewById (R.id.itemLoading_WaitIndicator);
        }
    }

    @Override
    public int getItemCount() 
    {
        return deliveries.size ();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 is a loading row and 0 a delivery row; for example [delivery, delivery, null]
        // yields 0, 0, 1, so the last row shows the spinner.
        return (deliveries.get (position) == null) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Type 0 inflates the order layout; every other type inflates the loading layout.
        if (viewType == 0)
        {
            View item = LayoutInflater
                    .from (parent.getContext ())
                    .inflate (R.layout.recycler_show_order, parent, false);

            return new DeliveryViewHolder (item);
        }
        else
        {
            View item = LayoutInflater
                    .from (parent.getContext ())
                    .inflate (R.layout.item_loading, parent, false);

            return new LoadingViewHolder (item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos)
    {
        if (holder instanceof DeliveryViewHolder)
        {
            final DeliveryViewHolder viewHolder = (DeliveryViewHolder) holder;
            final DeliveryItem item = deliveries.get (pos);

            // Preferences are read on each bind, so a key saved after the adapter was built is
            // picked up.
            SharedPreferences setting = context.getSharedPreferences ("userpreferences", Context.MODE_PRIVATE);
            securityKey = setting.getString ("securityKey", null);

            // The cast needs the holder's context to be a MainActivity; any other context throws
            // ClassCastException.
            progressDialog = new ProgressDialog ((MainActivity) context);
            progressDialog.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));

            errorDialog = new ErrorDialog ((MainActivity) context);
            errorDialog.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
            // Dismissal is first hooked to this row; cancelDelivery rebinds it to the row being
            // cancelled.
            errorDialog.setOnDismissListener (new CancelDismissListener (this, viewHolder, item));

            // These are reset first because holders are recycled; only a REGISTERED order without a
            // driver shows the indicator, and the states below hide the button where it has no use
            // and recolour the texts.
            viewHolder.waitIndicator.setVisibility (View.GONE);
            viewHolder.rateButton.setVisibility (View.VISIBLE);
            viewHolder.statusText.setTextColor (context.getResources ().getColor (R.color.Green));
            viewHolder.driverNameText.setTextColor (context.getResources ().getColor (R.color.black));

            // A driver name equal to the text "null" means no driver: a REGISTERED order shows the
            // searching-for-driver text with the wait indicator, and any other status shows the
            // no-driver text.
            if (item.driverName.equals ("null"))
            {
                if (item.status.equals ("REGISTERED"))
                {
                    viewHolder.driverNameText.setText ("در جستجوی راننده");
                    viewHolder.waitIndicator.setVisibility (View.VISIBLE);
                    viewHolder.driverNameText.setTextColor (context.getResources ().getColor (R.color.black));
                }
                else
                {
                    viewHolder.driverNameText.setText ("عدم تعیین راننده");
                }

            }
            else
            {
                viewHolder.driverNameText.setText (item.driverName);
            }

            // A type that is neither online nor cash gets no label.
            if (item.paymentType.equals ("online"))
            {
                paymentType = "آنلاین";
            }
            else if (item.paymentType.equals ("cash"))
            {
                paymentType = "نقدی";
            }
            else
            {
                paymentType = "";
            }

            viewHolder.paymentTypeText.setText (new StringBuilder ("شیوه پرداخت : ").append (paymentType).toString ());

            // The price is joined with the currency word after a space.
            viewHolder.priceText.setText (item.price + " تومان");

            String date = item.createDate;
            // Every space becomes " | ", so a value with a date part and a time part separated by
            // one space shows them split by a bar, and two spaces give two bars.
            date = date.replace (" ", " | ");
            viewHolder.createDateText.setText (date);

            // The status picks the status text and the action button's label, and statuses outside
            // these six change neither text. The labels line up with DeliveryActionListener:
            // cancel for REGISTERED, call the driver for ACCEPTED and TAKEN, rate for DELIVERED.
            if (item.status.equals ("REGISTERED"))
            {
                viewHolder.statusText.setText ("ثبت اولیه");
                viewHolder.rateText.setText ("لغو سفر");
            }
            else if (item.status.equals ("ACCEPTED"))
            {
                viewHolder.statusText.setText ("تایید پیک");
                viewHolder.rateText.setText ("تماس با راننده");
            }
            else if (item.status.equals ("TAKEN"))
            {
                viewHolder.statusText.setText ("دریافت شده");
                viewHolder.rateText.setText ("تماس با راننده");
            }
            else if (item.status.equals ("DELIVERED"))
            {
                viewHolder.statusText.setText ("تحویل داده شده");
                viewHolder.rateText.setText ("ثبت نظر");

                // A rate other than the text "null" means the delivery was already rated, so the
                // rate button is hidden.
                if (!item.rate.equals ("null"))
                {
                    viewHolder.rateButton.setVisibility (View.GONE);
                }

                viewHolder.statusText.setTextColor (context.getResources ().getColor (R.color.Gray));
            }
            else if (item.status.equals ("CANCELED"))
            {
                viewHolder.statusText.setText ("کنسل شده");
                // CANCELED and UNPAID rows have no action, so the button is hidden.
                viewHolder.rateButton.setVisibility (View.GONE);
                viewHolder.statusText.setTextColor (context.getResources ().getColor (R.color.primary));
            }
            else if (item.status.equals ("UNPAID"))
            {
                viewHolder.statusText.setText ("عدم تکمیل پرداخت بانکی");
                viewHolder.rateButton.setVisibility (View.GONE);
                viewHolder.statusText.setTextColor (context.getResources ().getColor (R.color.Gray));
            }

            // Each stop is rebuilt as a new AddressItem from its seven fields, in the same order
            // as item.addresses.
            addressItems = new ArrayList<>();
            for (int i = 0; i < item.addresses.size (); i++)
            {
                addressItems.add (
                        new AddressItem
                                (item.addresses.get (i).address,
                                        item.addresses.get (i).latitude,
                                        item.addresses.get (i).longitude,
                                        item.addresses.get (i).description,
                                        item.addresses.get (i).name,
                                        item.addresses.get (i).phone,
                                        item.addresses.get (i).unit)
                );
            }

            // An order with no addresses empties the nested list.
            if (addressItems != null)
                if (addressItems.size () > 0)
                {
                    // A fresh nested adapter and vertical layout manager are set on every bind,
                    // replacing whatever a recycled holder showed.
                    addressAdapter = new AddressAdapter (this.addressItems, listener);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager (context, LinearLayoutManager.VERTICAL, false);
                    // false keeps the stops laid out from the top, origin first.
                    linearLayoutManager.setStackFromEnd (false);
                    viewHolder.addressRecycler.setHasFixedSize (true);
                    viewHolder.addressRecycler.setAdapter (addressAdapter);
                    viewHolder.addressRecycler.setLayoutManager (linearLayoutManager);
                }
                else
                {
                    viewHolder.addressRecycler.setAdapter (null);
                }


            // New listeners on each bind capture this row's delivery and holder, replacing the
            // ones a recycled holder carried for its former delivery.
            viewHolder.rateButton.setOnClickListener (new DeliveryActionListener (this, item, viewHolder));
            viewHolder.showButton.setOnClickListener (new RequestClickListener (this, item));

        }
        else if (holder instanceof LoadingViewHolder)
        {
            ((LoadingViewHolder)holder).loadingIndicator.show ();
        }
    }

    /**
     * A success, or the server reply saying the order can no longer be cancelled, turns the row
     * into CANCELED in place without a notify call. Other server errors show a toast. A network
     * failure or an unreadable reply opens the error dialog, whose dismissal retries.
     */
    public void cancelDelivery(final DeliveryViewHolder holder, final DeliveryItem item)
    {
        // Set before anything else, so that if the request fails, closing the error dialog retries
        // through CancelDismissListener.
        pendingAction = "cancel_delivery";
        // The reply closes and opens this tap's dialogs, even after a later bind replaced the fields.
        final ProgressDialog progressDialog = this.progressDialog;
        final ErrorDialog errorDialog = this.errorDialog;
        progressDialog.show ();
        // The error dialog is shared by all rows; retry the delivery being cancelled, not the last bound one.
        errorDialog.setOnDismissListener (new CancelDismissListener (this, holder, item));

        // A new client is made for each cancel; its context also selects the request queue below.
        final WelnodexApi apiClient = new WelnodexApi (context);
        WelnodexApi.ApiCallback callback = new WelnodexApi.ApiCallback()
        {
            @Override
            public void onSuccess(String response)
            {

                try
                {
                    JSONObject jsonObject = new JSONObject (response);
                    // The Error field is compared as text. A missing field or a non-JSON body
                    // throws, and the catch below turns that into onFailure.
                    if (jsonObject.getString ("Error").equals ("true"))
                    {
                        // Only this exact server message is treated as the order being no longer
                        // cancellable; the row is then updated the same way as on success.
                        if (jsonObject.getString ("ErrorMessage").toString ().equals ("این سفر دیگر قابل کنسل کردن نیست!"))
                        {
                            Log.e ("trtr", "1");
                            progressDialog.dismiss ();
                            // Changing item.status keeps the row cancelled when it is bound again,
                            // since binding reads the status.
                            item.status = "CANCELED";
                            holder.statusText.setText ("کنسل شده");
                            holder.rateButton.setVisibility (View.GONE);
                            holder.statusText.setTextColor (context.getResources ().getColor (R.color.primary));
                            // The driver line is switched to the no-driver text in gray and the
                            // search indicator is hidden, since a cancelled order has no driver.
                            holder.driverNameText.setText ("عدم تعیین راننده");
                            holder.driverNameText.setTextColor (context.getResources ().getColor (R.color.Gray));
                            holder.waitIndicator.setVisibility (View.GONE);
                        }
                        else
                        {
                            // Any other server error leaves the row and the item unchanged and
                            // shows the server's message.
                            progressDialog.dismiss ();
                            Toast.makeText (context, jsonObject.getString ("ErrorMessage").toString (), Toast.LENGTH_SHORT).show ();
                        }
                    }
                    else
                    {
                        Log.e ("trtr", "2");
                        progressDialog.dismiss ();
                        item.status = "CANCELED";
                        holder.statusText.setText ("کنسل شده");
                        holder.rateButton.setVisibility (View.GONE);
                        holder.statusText.setTextColor (context.getResources ().getColor (R.color.primary));
                        holder.driverNameText.setText ("عدم تعیین راننده");
                        holder.driverNameText.setTextColor (context.getResources ().getColor (R.color.Gray));
                        holder.waitIndicator.setVisibility (View.GONE);
                    }

                }
                catch (Exception e)
                {
                    // An unreadable reply is handled as a failed request.
                    onFailure ();
                }
            }

            @Override
            public void onFailure()
            {
                // Closing the error dialog later triggers CancelDismissListener, which calls
                // cancelDelivery again for the same row because pendingAction is still set.
                progressDialog.dismiss ();
                errorDialog.show ();
            }
        };

        String cancelUrl = "https://delivery-api.example/API_PATH_PLACEHOLDER/cancel-delivery";
        // The response and error listeners both wrap the same callback; the security key and the
        // delivery id as text go with the request.
        CancelDeliveryRequest cancelDeliveryRequest =
                new CancelDeliveryRequest (apiClient, Request.Method.POST,
                        cancelUrl,
                        new CancelResponseListener(apiClient, callback),
                        new CancelErrorListener(apiClient, callback),
                            securityKey,
                            String.valueOf (item.id));

        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retry count
        // and the backoff multiplier, so this allows at most one retry with a 0 ms initial
        // timeout.
        cancelDeliveryRequest.setRetryPolicy (new DefaultRetryPolicy (0, 1, 1f));
        // The request is queued on the RequestManager queue for the client's context, and Volley
        // delivers the result to the two listeners above.
        RequestManager.getInstance (apiClient.context).getRequestQueue ().add (cancelDeliveryRequest);
    }

}
