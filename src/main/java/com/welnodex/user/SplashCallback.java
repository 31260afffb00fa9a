/*
 * Decides where the splash screen goes once the version reply arrives. If lastVersion in the JSON
 * reply equals the app's version string, it opens the login screen when the activity has no
 * security key and the main screen otherwise, then closes the splash. A different version shows an
 * update dialog built with the reply's link. A failed request or an unreadable reply opens the
 * connection error screen for a result.
 */
package com.welnodex.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.welnodex.user.Login.LoginActivity;

import dialog.UpdateDialog;

import org.json.JSONObject;

public class SplashCallback implements WelnodexApi.ApiCallback {

    public final SplashActivity activity;

    @Override
    public void onSuccess(String response) {
        // Both keys are read before the comparison, so a reply without link fails even when the
        // versions match.
        try {
            JSONObject rs = new JSONObject(response);
            String serverVersion = rs.getString("lastVersion");
            String message = rs.getString("link");
            // This is exact string equality with the version resource, so any difference, newer or
            // older, leads to the update dialog.
            if (serverVersion.equals(activity.getString(R.string.version))) {
                if (activity.securityKey == null) {
                    Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    intent.putExtra("source", "splash");
                    activity.startActivity(intent);
                }
                // finish runs only on the matching path, so on a mismatch the splash stays open
                // beneath the update dialog.
                activity.finish();
            } else {
                activity.updateDialog = new UpdateDialog(activity, message);
                // Making the window background transparent before show keeps the default window
                // frame from being drawn around the dialog's layout.
                activity.updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                activity.updateDialog.show();
            }
        } catch (Exception e) {
            // a malformed response fails like a lost connection
            onFailure();
        }
    }

    @Override
    public void onFailure() {
        Log.e("wwww", "3");
        Intent intent = new Intent(activity, ErrorConectActivity.class);
        // The error screen's result returns to the activity under request code 1.
        activity.startActivityForResult(intent, 1);
    }

    public SplashCallback(SplashActivity activity) {
        this.activity = activity;
    }
}
