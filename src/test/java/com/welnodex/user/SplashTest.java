/*
 * Runs SplashActivity to the end of its video and checks where it goes: login with no stored key,
 * MainActivity after loggedIn, an update dialog when the server reports another version, and an
 * error screen for a result whose return retries. The server address comes from the
 * welnodex.server system property, which one test points at a closed port. restoreServer therefore
 * resets both the address and the version after each test.
 */
package com.welnodex.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welnodex.user.Login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppHarness {

    @After
    public void restoreServer() {
        System.setProperty("welnodex.server", server.url());
        server.setVersion("1.0");
    }

    static SplashActivity videoEnds() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the code that follows the video's end without playing it.
        shadowOf(a.videoView).getOnCompletionListener().onCompletion(null);
        return a;
    }

    /** The screen the splash opened as it closed. */
    static Intent next(Activity a) {
        // Waits for finish first, so the started Intent is already queued when read.
        await(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void videoEndChecksVersionAndOpensLogin() {
        SplashActivity a = videoEnds();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void storedKeyOpensMainAndOtherVersionShowsUpdateDialog() throws Exception {
        loggedIn("09120000001", "Sara");
        SplashActivity a = videoEnds();
        Intent main = next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("splash", main.getStringExtra("source"));

        // With another version the update dialog carries the download link, and nothing is
        // started.
        server.setVersion("2.0");
        SplashActivity b = videoEnds();
        await(() -> b.updateDialog != null && b.updateDialog.isShowing());
        assertEquals(server.url() + "/download", b.updateDialog.link);
        assertNull(shadowOf(b).getNextStartedActivity());
        assertFalse(b.isFinishing());
    }

    @Test
    public void failureOpensErrorScreenWhoseReturnRetries() {
        // Nothing listens on port 1 of the loopback address, so the version request fails.
        System.setProperty("welnodex.server", "http://127.0.0.1:1");
        SplashActivity a = videoEnds();
        IntentForResult[] r = new IntentForResult[1];
        await(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(ErrorConectActivity.class.getName(), r[0].intent.getComponent().getClassName());
        // Started for a result with code 1, so the error screen's result comes back to the splash.
        assertEquals(1, r[0].requestCode);
        assertFalse(a.isFinishing());
        new SplashCallback(a).onSuccess("{\"Error\":\"false\"}");   // a reply without the version fails alike
        // The same error screen opens again.
        assertEquals(r[0].intent.getComponent(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent());

        ErrorConectActivity e = Robolectric.buildActivity(ErrorConectActivity.class, r[0].intent).setup().get();
        e.findViewById(R.id.ErrorConectActivity_retrybutton).performClick();
        assertTrue(e.isFinishing());
        // Retry closes the error screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());

        System.setProperty("welnodex.server", server.url());
        // With the server restored, handing that result back retries the check and opens login.
        shadowOf(a).receiveResult(r[0].intent, Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
