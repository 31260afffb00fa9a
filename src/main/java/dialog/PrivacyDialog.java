/*
 * Dialog showing a fixed layout whose close button dismisses it; it stays cancelable, so Back
 * closes it too.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.welnodex.user.R;

/**
 * Shows the terms of use.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        findViewById(R.id.PrivacyDialog_closebutton).setOnClickListener(v -> dismiss());
    }
}
