/*
 * Exercises checkout and the payment screen against the stub server and a shadow WebView that
 * records what is posted. checkout() builds an order for a new customer, and postedForm() reads
 * the form that the payment screen posts to PaymentConstants.TRANS_URL. gatewayRedirects() plays
 * the gateway's return: it finishes the redirect page and hands its JSON to the "HTMLOUT"
 * JavaScript interface. The server's decrypt() checks that enc_val was encrypted for the right
 * order, and the stub order's paid flag decides the result the screen reports.
 */
package com.taltarix.app;

import static com.taltarix.app.AppTestSupport.pickPhotos;
import static com.taltarix.app.AppTestSupport.server;
import static com.taltarix.app.AppTestSupport.signUp;
import static com.taltarix.app.AppTestSupport.startHome;
import static com.taltarix.app.AppTestSupport.waitForStart;
import static com.taltarix.app.AppTestSupport.waitForText;
import static com.taltarix.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarix.app.activity.HomeActivity;
import com.taltarix.app.activity.PaymentWebViewActivity;
import com.taltarix.app.helper_classes.SharedPreferencesHelper;
import com.taltarix.app.payment.PaymentConstants;
import com.taltarix.app.payment.PaymentJavaScriptInterface;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Checkout, the gateway's form, and the result that the server reports. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** A new customer's order for the 499 plan, on the checkout page. */
    static HomeActivity checkout() throws Exception {
        HomeActivity home = startHome();
        pickPhotos(home, "499", 1);
        signUp(home, "Lata", SignUpTest.newEmail());
        assertTrue(waitForText(home, "PROCEED"));
        return home;
    }

    /** Waits for the form that the screen posts to the gateway and returns its fields. */
    static Map<String, String> postedForm(PaymentWebViewActivity pay) throws Exception {
        // The cast requires the WebView's shadow to be AppTestSupport.ShadowPostingWebView, which
        // keeps the URL and the body of a post.
        final AppTestSupport.ShadowPostingWebView web = (AppTestSupport.ShadowPostingWebView) shadowOf((WebView) pay.findViewById(R.id.webview));
        assertTrue(waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // postedData stays null until the screen posts the form.
                return web.postedData != null;
            }
        }));
        assertEquals(PaymentConstants.TRANS_URL, web.postedUrl);
        Map<String, String> form = new HashMap<>();
        // Each pair is split at its first '=', so an '=' inside a value stays in the value, and
        // then the value is URL-decoded; for example "amount=998.0" maps amount to 998.0.
        for (String pair : new String(web.postedData, "UTF-8").split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        return form;
    }

    /** Plays the gateway: its redirect to the handler page and the page's JSON. */
    static void gatewayRedirects(PaymentWebViewActivity pay, String orderStatus) throws Exception {
        WebView webView = pay.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        // The page must finish on REDIRECT_URL before the JSON is handed over, in the same order
        // as the gateway's return.
        web.getWebViewClient().onPageFinished(webView, PaymentConstants.REDIRECT_URL);
        ((PaymentJavaScriptInterface) web.getJavascriptInterface("HTMLOUT")).processHTML("{\"order_status\":\"" + orderStatus + "\"}");
        // Once the result is handled, the WebView must be hidden so the result views can show.
        assertEquals(View.GONE, webView.getVisibility());
    }

    static int orderId(Activity activity) {
        // Reads the order id saved in preferences; because the default is "", Integer.parseInt
        // throws NumberFormatException when ORDER_ID was never saved.
        return Integer.parseInt(SharedPreferencesHelper.getInstance(activity).getString("ORDER_ID", ""));
    }

    @Test
    public void payingTwoCopiesSucceedsAndReturnsToPlans() throws Exception {
        HomeActivity home = checkout();
        home.findViewById(R.id.plus_button).performClick();
        // One plus click gives two copies, so the total is 2 × 499 = 998.0.
        assertEquals("₹998.0", ((TextView) home.findViewById(R.id.total_price_value)).getText().toString());
        home.findViewById(R.id.proceed_button).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        PaymentWebViewActivity pay = Robolectric.buildActivity(PaymentWebViewActivity.class, request).setup().get();

        Map<String, String> form = postedForm(pay);
        int orderId = orderId(home);
        assertEquals("998.0", form.get("amount"));
        assertEquals(String.valueOf(orderId), form.get("order_id"));
        // The stub decrypts enc_val with the key it issued for this order, so the plain text must
        // be exactly the amount and the currency.
        assertEquals("amount=998.0&currency=INR", server().decrypt(orderId, form.get("enc_val")));

        // Marks the order paid on the server, so the status reply confirms the Success that the
        // redirect reports.
        server().lastOrder().paid = true;
        gatewayRedirects(pay, "Success");
        assertTrue(waitForText(pay, "Payment Success"));
        assertTrue(waitForText(pay, "GO BACK TO HOME"));
        assertEquals(R.drawable.ic_checked, shadowOf(((ImageView) pay.findViewById(R.id.success_image)).getDrawable()).getCreatedFromResId());
        assertEquals(pay.getResources().getColor(R.color.green_500), ((TextView) pay.findViewById(R.id.succes_msg)).getCurrentTextColor());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // A null data intent is enough: home shows the plan list again and hides the checkout
        // container.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(waitForText(home, "Classic Book"));
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
    }

    @Test
    public void unpaidOrderShowsFailure() throws Exception {
        HomeActivity home = checkout();
        home.findViewById(R.id.proceed_button).performClick();
        PaymentWebViewActivity pay = Robolectric.buildActivity(PaymentWebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        postedForm(pay);
        gatewayRedirects(pay, "Aborted");
        assertTrue(waitForText(pay, "Payment Failed"));
        // The status shown is the server's "Unpaid" and not the gateway's "Aborted", because paid
        // was never set on the stub order.
        assertTrue(waitForText(pay, "OrderID= " + orderId(home) + " Status= 1 Message= Success Order Status= Unpaid"));
        assertEquals(R.drawable.ic_warning, shadowOf(((ImageView) pay.findViewById(R.id.success_image)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#E57373"), ((TextView) pay.findViewById(R.id.succes_msg)).getCurrentTextColor());
        // RESULT_CANCELED reports the failure to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void keyForUnknownOrderShowsAlert() throws Exception {
        HomeActivity home = startHome();
        // 999999 is both saved and passed, so the key request names an order that the stub does
        // not hold.
        SharedPreferencesHelper.getInstance(home).putString("ORDER_ID", "999999");
        Intent intent = new Intent(home, PaymentWebViewActivity.class).putExtra("order_id", "999999").putExtra("amount", "499.0");
        Robolectric.buildActivity(PaymentWebViewActivity.class, intent).setup();
        assertTrue(waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The server's text for the refused key request becomes the alert's message unchanged.
        assertEquals("!ERROR!Unknown order.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void startPaymentPostsTheForm() throws Exception {
        HomeActivity home = checkout();
        // startPayment passes a billing reference that must come back in merchant_param3 beside
        // the usual fields.
        PaymentWebViewActivity.startPayment(home, orderId(home), "bill-7", 499.0);
        PaymentWebViewActivity pay = Robolectric.buildActivity(PaymentWebViewActivity.class, waitForStart(home)).setup().get();
        Map<String, String> form = postedForm(pay);
        assertEquals(String.valueOf(orderId(home)), form.get("order_id"));
        assertEquals("bill-7", form.get("merchant_param3"));
        assertEquals("499.0", form.get("amount"));
        assertEquals("amount=499.0&currency=INR", server().decrypt(orderId(home), form.get("enc_val")));
    }

    @Test
    public void copiesStayBetweenOneAndNinetyNine() throws Exception {
        HomeActivity home = startHome();
        // Saving ORDER_ID and PLAN_RATE and then calling onPageChange("REG_COMPLETED") opens
        // checkout without a sign-up, at a rate of 10 per copy.
        SharedPreferencesHelper.getInstance(home).putString("ORDER_ID", "1");
        SharedPreferencesHelper.getInstance(home).putString("PLAN_RATE", "10");
        home.onPageChange("REG_COMPLETED");
        assertTrue(waitForText(home, "PROCEED"));
        TextView copies = home.findViewById(R.id.number_copies_value);
        home.findViewById(R.id.minus_button).performClick();
        // Minus at one copy leaves the count at 1.
        assertEquals("1", copies.getText().toString());
        for (int i = 0; i < 100; i++) {
            home.findViewById(R.id.plus_button).performClick();
        }
        // Starting from 1, 100 plus clicks stop at 99, and 99 × 10 = 990.0.
        assertEquals("99", copies.getText().toString());
        assertEquals("₹990.0", ((TextView) home.findViewById(R.id.total_price_value)).getText().toString());
        // Back returns to the plan list and hides the checkout container.
        home.findViewById(R.id.back_button).performClick();
        assertTrue(waitForText(home, "Mini Book"));
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
    }
}
