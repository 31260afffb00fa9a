/*
 * Dialog that fills its title and message from the constructor and maps its two buttons to
 * answers.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.welnodex.user.R;

/**
 * Asks a yes/no question and hands the answer to its listener.
 */
public class ConfirmDialog extends Dialog {

    public final ConfirmListener listener;
    public final String title, message;

    public ConfirmDialog(Activity activity, ConfirmListener listener, String title, String message) {
        super(activity);
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.ConfirmDialog_titletv)).setText(title);
        ((TextView) findViewById(R.id.ConfirmDialog_messagetv)).setText(message);
        findViewById(R.id.ConfirmDialog_okbutton).setOnClickListener(v -> answer("ok"));
        findViewById(R.id.ConfirmDialog_cancelbutton).setOnClickListener(v -> answer("cancel"));
    }

    /**
     * dismiss runs before the listener. Back still cancels the dialog, since it stays cancelable,
     * and that path never reaches answer, so the listener is not called.
     */
    public void answer(String answer) {
        dismiss();
        // A null listener throws here, after the dialog is already dismissed.
        listener.onConfirm(answer);
    }
}
