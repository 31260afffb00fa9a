/*
 * Applies the spinner's payment type to PaymentFragment. Position 0 sets online, shows the payment
 * model layout and picks the pay label by comparing price minus discount with credit. Position 1
 * sets cash, hides that layout and uses the label of the credit-covered case.
 */
package app.address;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public class PaymentTypeListener  implements AdapterView.OnItemSelectedListener{
    public final PaymentFragment paymentFragment;

    public PaymentTypeListener(PaymentFragment paymentFragment) {
        this.paymentFragment = paymentFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(i==0){
            paymentFragment.paymentModelLayout.setVisibility(View.VISIBLE);
            paymentFragment.paymentType="online";
            // Example: a payable 40000 with credit 40000 is not greater, so the second label is
            // shown.
            if(paymentFragment.price-paymentFragment.discount>paymentFragment.credit){
                paymentFragment.paymentNameView.setText("پرداخت آنلاین");
            }else{
                paymentFragment.paymentNameView.setText("ثبت سفر");
            }
        }
        if(i==1){
            paymentFragment.paymentModelLayout.setVisibility(View.GONE);
            paymentFragment.paymentType="cash";
            paymentFragment.paymentNameView.setText("ثبت سفر");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
