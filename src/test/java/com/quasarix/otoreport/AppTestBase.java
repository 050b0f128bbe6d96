/*
 * Gives each Robolectric test a fresh BackendStandIn with MEMBER signed in, plus helpers that wait
 * until background replies reach the main thread, read and click the dialogs those replies show,
 * and take started intents. answerWith points the app at a server that returns one fixed body, and
 * the hold latch can keep that server's replies pending.
 */
package com.quasarix.otoreport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.RequestSender;
import com.quasarix.otoreport.library.setting;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/**
 * Runs each test against a fresh backend stand-in, with member AG0001 signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String MEMBER = "AG0001";
    BackendStandIn backend;
    Application app;
    HttpServer fixedReplies;
    /** Replies from answerWith's server wait until this is counted down. */
    CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void startBackend() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        startBackend("0.0.0");
        backend.signIn(app, MEMBER);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Releases any reply handler still waiting on hold, so its thread is not left blocked
        // after the test.
        hold.countDown();
        if (fixedReplies != null) {
            fixedReplies.stop(0);
        }
    }

    /** Points the app at a server of the test's own that answers every request with body. */
    void answerWith(String body) throws Exception {
        if (fixedReplies != null) {
            fixedReplies.stop(0);
        }
        // Binds the loopback address on a system-chosen port, read back below for apiUrl.
        fixedReplies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixedReplies.createContext("/", exchange -> {
            try {
                // Returns at once while hold is at zero, as it starts. A test that sets hold to
                // new CountDownLatch(1) keeps replies pending until it counts down.
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body passes 0, which HttpServer treats as a chunked reply with no bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        fixedReplies.start();
        setting.apiUrl = "http://localhost:" + fixedReplies.getAddress().getPort() + "/";
    }

    void startBackend(String minimumVersion) throws Exception {
        if (backend != null) {
            backend.stop();
        }
        backend = BackendStandIn.start(0, minimumVersion);
        setting.apiUrl = backend.url();
    }

    /** Lets background requests finish and their results reach the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 1000 times, 10 ms apart (about 10 s), draining the main looper each round.
        // On a timeout it returns quietly and leaves the verdict to the test's assertions; the
        // final drain runs work posted by the result that made done true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no progress dialog shows, so every request sent has had its reply handled. */
    static void waitForReplies() throws InterruptedException {
        // A progress dialog is one containing a view with id R.id.progress; none showing means no
        // request is still waiting.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.progress) != null));
    }

    /** The dialog that the reply to the last request showed. */
    static AlertDialog reply() throws InterruptedException {
        waitForReplies();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    Intent nextStarted() {
        // Robolectric returns and removes the oldest recorded start, so each call gives the next
        // intent, or null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Sends a schedule save for MEMBER as the app does, encrypted with the member's key. */
    JSONObject saveSchedule(String product, String tujuan, String mode, String frequency) throws Exception {
        String key = backend.member(MEMBER).getString("kunci");
        CryptoHelper crypto = new CryptoHelper();
        HashMap<String, String> params = new HashMap<>();
        params.put("D0001", "1001j");
        // The member id goes out twice: in 1001 under the app-wide key (""), and in 1011 under the
        // member's own kunci.
        params.put("1001", CryptoHelper.encodeBytes(crypto.encrypt(MEMBER, "")));
        params.put("1011", CryptoHelper.encodeBytes(crypto.encrypt(MEMBER, key)));
        params.put("j101", "B");
        params.put("3010", mode);
        // These fields use the member's key. Date, time and counts are fixed; only product, tujuan
        // and frequency vary, besides mode, which is sent unencrypted.
        String[][] fields = {{"1101", product}, {"0101", tujuan}, {"3110", "20 Dec 2026"}, {"3011", "12:5"},
                {"3101", frequency}, {"3001", "3"}, {"3111", "15"}, {"0100", "0"}};
        for (String[] field : fields) {
            params.put(field[0], CryptoHelper.encodeBytes(crypto.encrypt(field[1], key)));
        }
        params.put("V1001", "10");
        params.put("V1002", "16");
        params.put("V1003", "1");
        return new RequestSender().send(setting.apiUrl, params);
    }
}
