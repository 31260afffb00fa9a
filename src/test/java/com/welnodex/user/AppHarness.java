/*
 * Test base that runs a BackendServer once per test class and publishes its URL in the
 * welnodex.server property, which the app and post read. Per test, it initialises
 * ProcessLifecycleOwner, opens MainActivity through main so the controller is tracked, and
 * afterwards destroys those activities and stops and clears RequestManager's queue. Tests then
 * drive the UI and use await to spin the main looper until an asynchronous reply has shown up,
 * with post and loggedIn preparing server data directly over HTTP.
 */
package com.welnodex.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.RequestManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import welnodex.BackendServer;

/**
 * Starts the backend stand-in for a test class and points the app's requests at it
 * (the welnodex.server setting); helpers to wait for replies and to log a user in.
 */
public abstract class AppHarness {

    /**
     * Shared by every test of a class; set by startBackend and read by post, loggedIn and the
     * tests' server assertions.
     */
    public static BackendServer server;

    /** The MainActivities a test opened: closed at its end, as the host closes finished screens. */
    public static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the server take any free port, so its URL is only known after start.
        server = BackendServer.start(0);
        System.setProperty("welnodex.server", server.url());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void startHost() {
        // Sets ProcessLifecycleOwner up in each test's application; MainActivityTest's away drives
        // the lifecycle it provides.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** Opens MainActivity with the intent that the app starts it with. */
    public static MainActivity main(Intent intent) {
        // setup runs create, start and resume. Keeping the controller lets dropQueue close the
        // activity after the test.
        mains.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return mains.get(mains.size() - 1).get();
    }

    public static MainActivity main(String source) {
        return main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("source", source));
    }

    /** Lays a view out 1080 pixels wide and the given height, as a screen would. */
    public static void layout(View view, int height) {
        // EXACTLY specs force the view to 1080 by height, whatever its layout parameters ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    @After
    public void dropQueue() {
        for (ActivityController<MainActivity> main : mains) {
            // A test may already have destroyed one of its activities; destroying it again is
            // skipped.
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
        mains.clear();
        // the queue belongs to this test's application: the next test makes its own
        if (RequestManager.instance != null) {
            RequestManager.instance.getRequestQueue().stop();
            RequestManager.instance = null;
        }
    }

    /** Runs the main looper, where Volley hands its answers, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The condition is checked after each idle. At i = 1000 the assertion fails after 1001
        // idles and about 10 s of sleeps, the time Volley's threads get to answer.
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", i < 1000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets requests in flight finish and their answers run. */
    public static void settle() {
        int[] rounds = {0};
        // The counter makes the condition true on its 31st check, so settle runs 31 idles with 30
        // sleeps of 10 ms between them.
        await(() -> ++rounds[0] > 30);
    }

    /** POSTs a form to the backend stand-in and returns the JSON reply. */
    public static JSONObject post(String route, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // pairs holds name, value, name, value; only the values are URL-encoded. For example,
        // ("amount", "7000", "securityKey", "k") becomes "amount=7000&securityKey=k". An odd count
        // throws at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/" + route).openConnection();
        // Enabling output turns the request into a POST carrying the form body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Status codes of 400 and up are read from the error stream, so a refusal's JSON body is
        // still returned.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Registers a user with the backend and stores its key as the login does; returns the key. */
    public static String loggedIn(String phone, String name) throws Exception {
        post("send-verify-code", "phone", phone);
        // lastCode gives the verification code the server issued for this phone, which avoids any
        // SMS step.
        String key = post("check-verify-code", "phone", phone, "verifyCode", server.lastCode(phone))
                .getString("securityKey");
        post("register", "securityKey", key, "name", name, "presenterPhone", "");
        // commit writes at once, before an activity opened afterwards reads the key, name and
        // phone.
        RuntimeEnvironment.getApplication().getSharedPreferences("userpreferences", Context.MODE_PRIVATE).edit()
                .putString("securityKey", key).putString("name", name).putString("phone", phone).commit();
        return key;
    }
}
