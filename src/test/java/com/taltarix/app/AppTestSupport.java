/*
 * Robolectric helpers for driving HomeActivity against a local stub server. The server starts on
 * first use, and its next reply on a chosen path can be forced to an error. Constants.ENDPOINT is
 * pointed at the server, and API's constructor reads ENDPOINT, so server() must run before the API
 * singleton is first built. The polling helpers idle the main looper, where the Retrofit callbacks
 * run. The customer-step helpers press a plan, pick photos and sign up.
 */
package com.taltarix.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.taltarix.app.activity.HomeActivity;
import com.taltarix.app.constants.Constants;
import com.taltarix.stubs.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Shared by the tests: the in-process server, waiting on the main looper, and the steps of a customer. */
public class AppTestSupport {

    /** ShadowWebView records no postUrl; this one does. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Set by postUrl, so a test can check the URL and body that a WebView posted.
         */
        public String postedUrl;
        public byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /** The server replacement, but the next request to a path set by failNext gets an error reply. */
    static class FailingServer extends AppServer {
        /**
         * A null mPath means that no failure is pending.
         */
        String mPath, mReply;
        int mStatus;

        FailingServer() throws IOException {
            super(0);
        }

        @Override
        public synchronized void handle(HttpExchange exchange) throws IOException {
            // Any request whose path doesn't end in mPath is served normally by AppServer.
            if (mPath == null || !exchange.getRequestURI().getPath().endsWith(mPath)) {
                super.handle(exchange);
                return;
            }
            // Cleared before the reply is sent, so only one matching request fails.
            mPath = null;
            byte[] reply = mReply.getBytes("UTF-8");
            exchange.sendResponseHeaders(mStatus, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        }
    }

    private static FailingServer sServer;

    /** The next request to the path that ends in path gets status and the JSON reply. */
    public static void failNext(String path, int status, String reply) throws Exception {
        // Also starts the server if it isn't running yet.
        synchronized (server()) {
            sServer.mPath = path;
            sServer.mStatus = status;
            sServer.mReply = reply;
        }
    }

    /** Started once; ENDPOINT points at it before any class reads it. */
    public static AppServer server() throws Exception {
        if (sServer == null) {
            sServer = new FailingServer();
            // Set once, together with the port that this server actually got.
            Constants.ENDPOINT = "http://127.0.0.1:" + sServer.port() + "/";
        }
        return sServer;
    }

    /** Idles the main looper until done, waiting between tries, for 8 s at most. */
    public static boolean waitUntil(Callable<Boolean> done) throws Exception {
        // 400 tries with a 20 ms sleep each gives roughly 8 s. On timeout the method returns false
        // rather than throwing.
        for (int i = 0; i < 400; i++) {
            // Runs the queued main-looper work, such as network callbacks and fragment
            // transactions.
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static boolean waitForText(final Activity activity, final String text) throws Exception {
        return waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /** A shown TextView whose text contains the given text. */
    public static TextView findText(View view, String text) {
        // Only shown views count, so the text of hidden pages never matches.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Intent waitForStart(final Activity activity) throws Exception {
        // The array carries the intent out of the anonymous Callable. The result stays null on
        // timeout.
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each call takes the next started intent off the queue.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static HomeActivity startHome() throws Exception {
        server();
        // setup runs onCreate, which starts the plan request. "Classic Book" appears once the stub
        // server's plans are listed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(waitForText(home, "Classic Book"));
        return home;
    }

    /** Presses the button of the plan that costs rate, and picks count photos; returns their bytes. */
    public static List<byte[]> pickPhotos(HomeActivity home, String rate, int count) throws Exception {
        // The button label has the form "₹" + rate + "/BOOK"; a rate of "499", for example, is
        // shown as "₹499/BOOK".
        findText(home.getWindow().getDecorView(), "₹" + rate + "/BOOK").performClick();
        // The picker intent that clickEvent started.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        List<byte[]> photos = new ArrayList<>();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // nanoTime makes each photo's bytes unique, so an upload can be matched to this pick.
            byte[] bytes = ("photo " + i + " " + System.nanoTime()).getBytes("UTF-8");
            File file = File.createTempFile("picked", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            photos.add(bytes);
            // Even a single photo goes into ClipData, so HomeActivity always takes its ClipData
            // branch here.
            if (clip == null) {
                clip = ClipData.newRawUri("photos", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the pick to onActivityResult. The idle then runs the transaction that shows the
        // login page.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
        return photos;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the sign-up page from the login page, fills it in and presses SIGN UP. */
    public static void signUp(HomeActivity home, String name, String email) {
        // The idle commits the sign-up page before its fields are looked up.
        home.findViewById(R.id.sign_up).performClick();
        shadowOf(getMainLooper()).idle();
        type(home, R.id.first_name, name);
        type(home, R.id.email, email);
        // Ten digits, as Validator.isValidMobileNumber requires.
        type(home, R.id.mobile_number, "9876543210");
        type(home, R.id.password, "secret");
        type(home, R.id.city, "Pune");
        type(home, R.id.shipping_address, "12 MG Road");
        type(home, R.id.postal_code, "411001");
        // The reply arrives later on the main looper, so callers wait with waitUntil or
        // waitForText.
        home.findViewById(R.id.sign_up_button).performClick();
    }
}
