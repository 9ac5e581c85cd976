/*
 * Covers the path from a failed request to NoInternetActivity and back. The failing screen starts
 * NoInternetActivity for a result with a "method" extra, and pressing Retry finishes it with
 * RESULT_OK and hands that "method" back. Robolectric's receiveResult then feeds the result to the
 * caller, which must repeat the request. Failure comes from stopping the stub server, from
 * clearing the active network, or from starting NoInternetActivity directly.
 */
package com.taltarix.app;

import static com.taltarix.app.AppTestSupport.findText;
import static com.taltarix.app.AppTestSupport.pickPhotos;
import static com.taltarix.app.AppTestSupport.server;
import static com.taltarix.app.AppTestSupport.signUp;
import static com.taltarix.app.AppTestSupport.startHome;
import static com.taltarix.app.AppTestSupport.waitForStart;
import static com.taltarix.app.AppTestSupport.waitForText;
import static com.taltarix.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.taltarix.app.activity.HomeActivity;
import com.taltarix.app.activity.NoInternetActivity;
import com.taltarix.app.activity.PaymentWebViewActivity;
import com.taltarix.app.constants.Constants;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A failed request opens NoInternetActivity, whose Retry repeats it. */
@RunWith(RobolectricTestRunner.class)
public class NoInternetTest {

    /**
     * Presses the screen's own Retry button; the overload below also accepts the Retry button of
     * the dialog that appears while still offline.
     */
    static Intent retry(NoInternetActivity screen) {
        return retry(screen, screen.findViewById(R.id.retry_button));
    }

    /** Presses a Retry button and returns the result that the screen hands back. */
    static Intent retry(NoInternetActivity screen, View button) {
        button.performClick();
        // Runs what the click posted to the main looper, so the finish and the result are set
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void keyRequestIsRepeatedOnceTheServerAnswers() throws Exception {
        HomeActivity home = PaymentTest.checkout();
        home.findViewById(R.id.proceed_button).performClick();
        // Stopped after PROCEED is pressed but before the payment screen is built, so that
        // screen's first request fails.
        server().stop();
        PaymentWebViewActivity pay;
        Intent failed;
        try {
            pay = Robolectric.buildActivity(PaymentWebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            failed = waitForStart(pay);
        } finally {
            // Restarted in finally, so a failing step cannot leave the server down for the tests
            // that follow.
            server().start();
        }
        assertEquals(NoInternetActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(Constants.NO_INTERNET_REQUEST_CODE, shadowOf(pay).getNextStartedActivityForResult().requestCode);
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, failed).setup().get();
        assertTrue(waitForText(screen, "No internet connection"));
        Intent result = retry(screen);
        // Retry returns the method number the screen was started with, here 5 for the payment
        // screen's failed request.
        assertEquals(5, result.getIntExtra("method", 0));

        shadowOf(pay).receiveResult(failed, Activity.RESULT_OK, result);
        // Once the result is delivered, the form is posted with the price of one copy of the 499
        // plan, which shows that the request was repeated.
        assertEquals("499.0", PaymentTest.postedForm(pay).get("amount"));
    }

    @Test
    public void photoUploadIsResentAfterRetry() throws Exception {
        HomeActivity home = startHome();
        List<byte[]> photos = pickPhotos(home, "499", 3);
        String email = SignUpTest.newEmail();
        signUp(home, "Nisha", email);
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Clearing the active network after sign-up makes the next request fail, and home then
        // starts NoInternetActivity with method 7.
        shadowOf(manager).setActiveNetworkInfo(null);

        Intent failed = waitForStart(home);
        assertEquals(7, failed.getIntExtra("method", 0));
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, failed).setup().get();
        screen.findViewById(R.id.retry_button).performClick();
        // While still offline, Retry does not finish the screen and opens a dialog instead.
        assertFalse(screen.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "No internet connection"));
        Button dialogRetry = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Retry", dialogRetry.getText().toString());

        // The network is restored before the dialog's Retry, which then finishes the screen like
        // the normal button does.
        shadowOf(manager).setActiveNetworkInfo(network);
        Intent result = retry(screen, dialogRetry);
        assertEquals(7, result.getIntExtra("method", 0));
        shadowOf(home).receiveResult(failed, Activity.RESULT_OK, result);
        assertTrue(waitForText(home, "PROCEED"));
        // All three photos must still reach the order after the resend.
        SignUpTest.assertOrderHolds(email, photos);
    }

    @Test
    public void failedPlanLoadIsRepeatedOnRetry() throws Exception {
        HomeActivity home = startHome();
        // Declared final because the anonymous Callable below reads it.
        final int sent = server().requests().size();
        // Starts the retry screen directly, as if the plan list had failed with code 700, without
        // any real failure.
        NoInternetActivity.start(home, Constants.Methods.PLANS, 700);
        Intent failed = shadowOf(home).getNextStartedActivityForResult().intent;
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, failed).setup().get();
        shadowOf(home).receiveResult(failed, Activity.RESULT_OK, retry(screen));

        assertTrue(waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server().requests().size() > sent;
            }
        }));
        // The first request after the count must be the plan list, so the retry result alone
        // triggered it.
        assertTrue(server().requests().get(sent).endsWith("get_all_plans"));
        assertTrue(waitForText(home, "Classic Book"));
    }

    @Test
    public void serverErrorIsToldApartFromNoConnection() throws Exception {
        // With error_code set, the screen shows the code ("error 500"), and Retry still returns
        // the method unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoInternetActivity.class)
                .putExtra("method", 6).putExtra("error_code", 500);
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, intent).setup().get();
        assertNotNull(findText(screen.getWindow().getDecorView(), "error 500"));
        assertEquals(6, retry(screen).getIntExtra("method", 0));
    }
}
