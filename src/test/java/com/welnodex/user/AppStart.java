/*
 * Runs the app's start path outside the suite's assertions: it builds SplashActivity, ends its
 * video through the completion listener, then builds each activity the previous one started. next
 * polls for that intent, and waitAndPrint idles about 1.5 s so requests can answer before print
 * walks the visible views and prints each non-empty text. The phone, code and name system
 * properties each unlock one more login step, typed into the fields, and each step stops when its
 * property is absent.
 */
package com.welnodex.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): SplashActivity built from the manifest, run to its next screen, which
 * is printed. With -Dphone, -Dcode and -Dname it goes on through the login steps. Not part of the
 * test suite (surefire's name patterns leave it out); run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Shows the welnodex.server setting, or a note that no setting was given.
        System.out.println("server: " + System.getProperty("welnodex.server", "(the hosts in the code)"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        VideoView video = splash.findViewById(R.id.videoView);
        // Calling the completion listener directly ends the splash video without playing it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Activity screen = next(splash);
        String phone = System.getProperty("phone"), code = System.getProperty("code"), name = System.getProperty("name");
        // The login steps run only when a phone is given and the splash led to LoginActivity.
        if (phone != null && screen instanceof com.welnodex.user.Login.LoginActivity) {
            ((EditText) screen.findViewById(R.id.LoginPhoneFragment_phoneed)).setText(phone);
            screen.findViewById(R.id.PhoneFragment_checkbox).performClick();
            screen.findViewById(R.id.PhoneFragment_NextButton).performClick();
            waitAndPrint(screen);
            if (code != null) {
                ((EditText) screen.findViewById(R.id.firstPinView)).setText(code);
                screen.findViewById(R.id.CodeFragment_NextButton).performClick();
                waitAndPrint(screen);
                // The name step runs only when the detail page's name field exists after the code
                // was accepted.
                if (name != null && screen.findViewById(R.id.DetailFragment_NameEd) != null) {
                    ((EditText) screen.findViewById(R.id.DetailFragment_NameEd)).setText(name);
                    screen.findViewById(R.id.DetailFragment_NextButton).performClick();
                    waitAndPrint(screen);
                }
                // A finishing login screen has started the next activity, so that one is built and
                // printed.
                if (screen.isFinishing()) {
                    next(screen);
                }
            }
        }
    }

    /** Builds the activity the given one started, runs it until its requests are answered, prints it. */
    static Activity next(Activity from) {
        Intent intent = null;
        // Polls for up to 15 s; each idle lets replies run, which may start the next activity.
        for (long end = System.currentTimeMillis() + 15_000; intent == null && System.currentTimeMillis() < end; ) {
            idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            System.out.println("(no next screen)");
            // With no intent, the given activity is returned, so the caller's next steps still
            // have a screen to work on.
            return from;
        }
        Class<? extends Activity> type;
        try {
            // The started component's class is loaded by name and must be an Activity subclass.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        waitAndPrint(screen);
        return screen;
    }

    static void waitAndPrint(Activity screen) {
        // Idles for a fixed 1.5 s rather than waiting on a condition, since any screen may be
        // printed.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
            idle();
        }
        print(screen);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        // Hidden or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextViews too, so typed text and button captions are printed as
        // well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
