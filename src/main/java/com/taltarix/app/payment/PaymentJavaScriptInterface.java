/*
 * Receives the payment result page's text from a WebView's JavaScript and shows a toast for the
 * outcome. The text is parsed as JSON, and the order_status value picks the message.
 */
package com.taltarix.app.payment;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.taltarix.app.activity.PaymentWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentJavaScriptInterface {

    private PaymentWebViewActivity context;

    public PaymentJavaScriptInterface(PaymentWebViewActivity context) {
        this.context = context;
    }

    /**
     * Exposed to page JavaScript only because of this annotation; the WebView calls it with the
     * page's text.
     */
    @JavascriptInterface
    public void processHTML(String html) {
        try {
            Log.d("Status", html);
            // Text that is not a JSON object throws here and ends in the catch, which shows
            // "Payment Aborted".
            JSONObject response = new JSONObject(html);

            // When the key is missing, nothing is shown at all.
            if (response.has("order_status")) {
                String status = response.getString("order_status");

                // Matching ignores case; any other status, such as "Aborted", falls to the last
                // branch and shows "Payment Aborted".
                if (status.equalsIgnoreCase("Failure"))
                    Toast.makeText(context, "Payment failed", Toast.LENGTH_SHORT).show();
                else if (status.equalsIgnoreCase("Success"))
                    Toast.makeText(context, "Order Placed", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "Payment Aborted", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Payment Aborted", Toast.LENGTH_SHORT).show();
        }
    }
}
