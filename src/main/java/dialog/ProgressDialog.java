/*
 * Dialog with the progress layout that the user cannot close.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.welnodex.user.R;

/**
 * Shown while a request is on its way.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Activity activity) {
        super(activity);
        // Back no longer closes it, so the caller must dismiss it when the request ends.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
    }
}
