/*
 * Blocking dialog that keeps the activity so it can start a viewer for the given link.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welnodex.user.R;

/**
 * Tells that a newer version is out; its button opens the download link.
 */
public class UpdateDialog extends Dialog {

    public final Activity activity;
    public final String link;

    public UpdateDialog(Activity activity, String link) {
        super(activity);
        this.activity = activity;
        this.link = link;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_splash_session);
        // The button does not dismiss, so with setCancelable(false) the dialog stays up after the
        // link opens; startActivity throws ActivityNotFoundException when nothing handles the Uri.
        findViewById(R.id.SplashSession_updatebutton).setOnClickListener(
                v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    }
}
