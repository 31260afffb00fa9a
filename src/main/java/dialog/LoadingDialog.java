/*
 * Dialog with the same progress layout as ProgressDialog but left cancelable, so Back can close
 * it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.welnodex.user.R;

/**
 * Shown while the orders tab loads after a new order.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
    }
}
