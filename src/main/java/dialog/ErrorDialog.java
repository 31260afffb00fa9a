/*
 * Dialog with a single button whose only effect is to close it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.welnodex.user.R;

/**
 * Tells that the connection failed. Its button dismisses it; callers retry in their
 * OnDismissListener.
 */
public class ErrorDialog extends Dialog {

    public ErrorDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error);
        // Back cancels the dialog, and cancel also dismisses it, so an OnDismissListener runs for
        // Back as well as for the button.
        findViewById(R.id.ErrorDialog_retrybutton).setOnClickListener(v -> dismiss());
    }
}
