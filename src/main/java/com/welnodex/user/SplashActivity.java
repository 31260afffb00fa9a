/*
 * Reads the stored security key once at creation, then plays the raw loading video every time the
 * activity starts. When the video ends, it fetches the version through WelnodexApi with a
 * SplashCallback. The retried flag links onActivityResult and the completion listener, so one
 * return from request 1 does not fetch twice.
 */
package com.welnodex.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import dialog.UpdateDialog;

/**
 * Plays a bundled loading video, then fetches the version through WelnodexApi.
 */
public class SplashActivity extends AppCompatActivity {

    public VideoView videoView;

    /**
     * Null when no key is stored; the profile logout action in MainActivity writes null under the
     * same name.
     */
    public String securityKey;
    public UpdateDialog updateDialog;
    // Set once the error screen's return has fetched the version again.
    public boolean retried;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returning RESULT_CANCELED retries the version fetch.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                retried = true;
                new WelnodexApi(this)
                        .fetchVersion(new SplashCallback(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen decorations, so the video
        // can fill the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        SharedPreferences userPreferences =
                getApplicationContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        // Read only in onCreate, so a key changed while this activity is alive is not picked up.
        securityKey = userPreferences.getString("securityKey", null);

        videoView = findViewById(R.id.videoView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("qrqrqr", "start");


        // An android.resource URI built from the package name and the raw resource id points the
        // VideoView at the bundled file.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.loading_video;

        Uri uri = Uri.parse(uriPath);

        // setAudioFocusRequest exists only from API 26. AUDIOFOCUS_NONE plays the video without
        // taking audio focus from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }

        videoView.setVideoURI(uri);
        // Set again on every onStart, replacing the previous listener, so there is one fetch per
        // completed playback.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The video that onStart replays on that return does not fetch a second time.
                if (retried) {
                    retried = false;
                    return;
                }
                WelnodexApi welnodexApi = new WelnodexApi(SplashActivity.this);
                welnodexApi.fetchVersion(new SplashCallback(SplashActivity.this));
            }
        });
        // setZOrderOnTop puts the video surface above the window's other views.
        videoView.setZOrderOnTop(true);
        videoView.start();

    }

    @Override
    public void onResume() {

        super.onResume();
        Log.e("qrqrqr", "resume");
    }
}
