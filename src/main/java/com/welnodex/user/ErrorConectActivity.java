/*
 * Screen that only offers a retry and reports back to the activity that started it.
 */
package com.welnodex.user;

import android.os.Bundle;

import base.BaseActivity;

/**
 * Connection error screen, started by the splash for result under request code 1. Its retry
 * button, like Back, closes it with RESULT_CANCELED, and the splash then fetches the version again.
 */
public class ErrorConectActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_conect);
        findViewById(R.id.ErrorConectActivity_retrybutton).setOnClickListener(v -> {
            // The result is set before finish, so the caller's onActivityResult sees it.
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
