/*
 * Runs an in-app card payment: on creation it clears WebView cookies and asks the server for an
 * encryption key for the stored order, a background task encrypts the amount and currency with
 * that key, and the WebView then posts the full order and billing form to the gateway URL. When
 * the gateway lands on its response-handler page, the page's resp_data markup is passed to the
 * JavaScript bridge and the server is asked for the order status, which picks a success or failure
 * panel and the activity result. The steps hand state to each other through fields, so encVal must
 * be set before startPaymentWebPage runs. Network failures go to NoInternetActivity, and its
 * result retries the failed request.
 */
package com.taltarix.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltarix.app.R;
import com.taltarix.app.base.BaseActivity;
import com.taltarix.app.constants.Constants;
import com.taltarix.app.listeners.ResponseListener;
import com.taltarix.app.network.NetworkHelper;
import com.taltarix.app.network.RequestPattern;
import com.taltarix.app.payment.PaymentConstants;
import com.taltarix.app.payment.PaymentJavaScriptInterface;
import com.taltarix.app.payment.RSAUtility;
import com.taltarix.app.payment.ServiceUtility;
import com.taltarix.app.response.API_OrderStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentWebViewActivity extends BaseActivity {

    private static final String TAG = "APP";
    Button mHomeButton;
    ConstraintLayout mPaymentSuccessLayout;
    ImageView mPaymentImage;
    TextView mPaymentStatus;
    /**
     * Launch intent kept from onCreate, so the background task and the form builder can read the
     * amount and IDs later.
     */
    Intent mainIntent;
    /**
     * Key text returned by the GENERATE_RSA request with its newlines removed;
     * RenderPaymentWebPage uses it as the key that encrypts the amount and currency.
     */
    String vResponse;
    /**
     * Encrypted amount and currency, written on the AsyncTask's worker thread and read in
     * startPaymentWebPage once onPostExecute has run.
     */
    String encVal;
    private TextView mPaymentStatus2;

    /**
     * The extras are written as the strings that startPaymentWebPage and RenderPaymentWebPage
     * read back.
     */
    public static void startPayment(Context context, int orderID, String billID, double amount) {
        Intent intent = new Intent(context, PaymentWebViewActivity.class);
        intent.putExtra("order_id", String.valueOf(orderID));
        intent.putExtra("bill_id", billID);
        // The amount travels as its double text, so 250 becomes "250.0", and that same text is
        // both posted in the form and encrypted into enc_val.
        intent.putExtra("amount", String.valueOf(amount));
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startPaymentWebPage() {

        final WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Registers PaymentJavaScriptInterface under the name HTMLOUT, the name the javascript:
        // URL in onPageFinished calls into.
        webview.addJavascriptInterface(new PaymentJavaScriptInterface(this), "HTMLOUT");
        // A blank page is loaded first, so nothing from an earlier load shows before the post
        // below.
        webview.loadData("", "text/html", null);

        webview.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webview, url);

                Log.e(TAG, "onPageFinished: Url : " + url);

                // Matches whenever the path appears anywhere in the URL, so query strings or a
                // host prefix still count as the gateway's return page.
                if (url.indexOf("/ccavResponseHandler.php") != -1) {
                    webview.setVisibility(View.GONE);
                    // Hands the innerHTML of the page element with id resp_data to processHTML on
                    // the bridge; the webview is hidden first so the user sees the status panel
                    // instead of the raw response page.
                    webview.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById('resp_data').innerHTML);");
                    // The app's verdict comes from the server's order status, not from the page
                    // contents passed to the bridge.
                    getPaymentStatus();
                }

                // Runs for every finished page, balancing the showProgress in onPageStarted.
                hideProgress();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress("");
            }

            // This overload also fires for failed subresources such as images, so the toast can
            // appear even when the main page loads.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Toast.makeText(getApplicationContext(), "Payment failed", Toast.LENGTH_SHORT).show();
            }

            // Older-API overload, kept so devices that call only this form still show the toast.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(getApplicationContext(), "Payment failed", Toast.LENGTH_SHORT).show();
            }
        });

        try {

            // These extras are the strings startPayment stored; a missing one is null and makes
            // URLEncoder.encode throw, which the generic catch below turns into the failure alert.
            String orderID = mainIntent.getStringExtra("order_id");
            String billID = mainIntent.getStringExtra("bill_id");
            String amount = mainIntent.getStringExtra("amount");

            // Builds an application/x-www-form-urlencoded body: each value is UTF-8
            // percent-encoded and the pairs are joined with '&', so a name "A B" goes out as
            // billing_name=A+B. Billing fields missing from preferences are sent as empty values.
            StringBuilder vPostParams =
                    new StringBuilder()
                            .append("access_code=").append(URLEncoder.encode(PaymentConstants.ACCESS_CODE, "UTF-8"))
                            .append("&merchant_id=").append(URLEncoder.encode(PaymentConstants.MERCHANT_ID, "UTF-8"))
                            .append("&order_id=").append(URLEncoder.encode(orderID, "UTF-8"))
                            .append("&redirect_url=").append(URLEncoder.encode(PaymentConstants.REDIRECT_URL, "UTF-8"))
                            .append("&cancel_url=").append(URLEncoder.encode(PaymentConstants.CANCEL_URL, "UTF-8"))
                            .append("&currency=").append(URLEncoder.encode(PaymentConstants.CURRENCY, "UTF-8"))
                            .append("&amount=").append(URLEncoder.encode(amount, "UTF-8"))
                            .append("&billing_name=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("NAME", ""), "UTF-8"))
                            .append("&billing_address=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("ADDRESS", ""), "UTF-8"))
                            .append("&billing_city=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("CITY", ""), "UTF-8"))
                            .append("&billing_state=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("STATE", ""), "UTF-8"))
                            .append("&billing_zip=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("POSTAL", ""), "UTF-8"))
                            .append("&billing_country=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("COUNTRY", ""), "UTF-8"))
                            .append("&billing_tel=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("MOBILE", ""), "UTF-8"))
                            .append("&billing_email=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("EMAIL", ""), "UTF-8"))
                            .append("&merchant_param1=").append(URLEncoder.encode("SampleShop", "UTF-8"))
                            .append("&merchant_param2=").append(URLEncoder.encode(getSharedPreferencesHelper().getString("CUSTOMER_ID", ""), "UTF-8"))
                            .append("&merchant_param3=").append(URLEncoder.encode(billID, "UTF-8"))
                            .append("&enc_val=").append(URLEncoder.encode(encVal, "UTF-8"));

            // Because every value above is percent-encoded ASCII, getBytes with the platform
            // charset gives the same bytes as UTF-8.
            webview.postUrl(PaymentConstants.TRANS_URL, vPostParams.toString().getBytes());

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only logs.
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure while building the form, such as a null extra or a null encVal,
            // ends in an alert whose OK button finishes the activity.
            e.printStackTrace();
            show_alert("Payment failed");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_webview);

        mHomeButton = findViewById(R.id.go_back_to_home);
        mPaymentSuccessLayout = findViewById(R.id.payment_success_layout);
        mPaymentImage = findViewById(R.id.success_image);
        mPaymentStatus = findViewById(R.id.succes_msg);
        mPaymentStatus2 = findViewById(R.id.succes_msg_2);


        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must be stored before generateRSA, because the key callback and the background task read
        // extras from it.
        mainIntent = getIntent();
        // Cookies from earlier gateway sessions are removed before the new payment page is posted.
        clearCookies();
        generateRSA();
    }


    public void show_alert(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error!!!");
        // The pattern is an escaped newline, so every line break is removed, e.g. "Bad\nkey" is
        // shown as "Badkey".
        alertDialog.setMessage(msg.contains("\n") ? msg.replaceAll("\\\n", "") : msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any error alert closes the payment screen instead of leaving the user on a
                // half-loaded page.
                finish();
            }
        });
        alertDialog.show();
    }

    private class RenderPaymentWebPage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the key text is empty or contains ERROR, nothing is encrypted and encVal keeps
            // its previous value, null on the first run.
            if (!ServiceUtility.chkNull(vResponse).equals("") && ServiceUtility.chkNull(vResponse).toString().indexOf("ERROR") == -1) {
                StringBuffer vEncVal = new StringBuffer("");
                vEncVal.append(ServiceUtility.addToPostParams("amount", mainIntent.getStringExtra("amount")));
                vEncVal.append(ServiceUtility.addToPostParams("currency", PaymentConstants.CURRENCY));
                // The last character of the joined amount and currency pairs is cut off before it
                // is encrypted with the key text.
                encVal = RSAUtility.encrypt(vEncVal.substring(0, vEncVal.length() - 1), vResponse);  //encrypt amount and currency
                Log.e(TAG, "doInBackground: encVal " + encVal);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgress();
            // Runs on the main thread after encryption, so the WebView is set up and posted only
            // once encVal is ready.
            startPaymentWebPage();
        }
    }

    private void generateRSA() {
        showProgress("");
        // The key is fetched for the ORDER_ID kept in shared preferences, not for the order_id
        // extra that is posted in the form.
        NetworkHelper.getInstance().sendRequest(this, false, String.class,
                new RequestPattern.RequestBuilder(Constants.Methods.GENERATE_RSA)
                        .setQueries(new String[]{getSharedPreferencesHelper().getString("ORDER_ID", "")}).build(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(int mRequestCode, Object mResult, boolean mFromCache, int mResponseCode) {
                        hideProgress();
                        // Results with other request codes are ignored.
                        if (mRequestCode == Constants.Methods.GENERATE_RSA) {
                            String response = (String) mResult;
                            // An empty body shows an alert and stops the flow, so the payment page
                            // is never posted.
                            if (!response.isEmpty()) {
                                vResponse = response;

                                // Server errors are marked in the body text itself, so they reach
                                // onSuccess and are shown as an alert rather than going to
                                // onFailure.
                                if (vResponse.contains("!ERROR!")) {
                                    show_alert(vResponse);
                                } else {
                                    Log.e(TAG, "onSuccess: Response -> " + response);
                                    // Newlines are stripped so the key text is one line before it
                                    // is used for encryption.
                                    vResponse = vResponse.replaceAll("\n", "");
                                    Log.e(TAG, "onSuccess: vRes " + vResponse);

                                    new RenderPaymentWebPage().execute();
                                }
                            } else {
                                show_alert("Empty response..!!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int mRequestCode, int mErrorCode) {
                        hideProgress();
                        // The failed request code goes to NoInternetActivity and comes back in its
                        // result, so onActivityResult knows which call to repeat.
                        NoInternetActivity.start(PaymentWebViewActivity.this, mRequestCode, mErrorCode);
                    }
                });
    }

    private void getPaymentStatus() {
        showProgress("");
        // Checks the status for the same stored ORDER_ID that was used to fetch the key.
        NetworkHelper.getInstance().sendRequest(this, false, API_OrderStatus.class,
                new RequestPattern.RequestBuilder(Constants.Methods.PAYMENT_STATUS)
                        .setQueries(new String[]{getSharedPreferencesHelper().getString("ORDER_ID", "")}).build(),
                new ResponseListener() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onSuccess(int mRequestCode, Object mResult, boolean mFromCache, int mResponseCode) {
                        hideProgress();
                        if (mRequestCode == Constants.Methods.PAYMENT_STATUS) {
                            API_OrderStatus response = (API_OrderStatus) mResult;

                            // Success needs all four checks to pass, case-insensitively: status
                            // "1", message "Success", and a non-null order status equal to
                            // "Success". A reply of 1, Success, Aborted therefore takes the
                            // failure branch.
                            if (response.getStatus().equalsIgnoreCase("1") &&
                                    response.getMessage().equalsIgnoreCase("Success") &&
                                    getValidator().notnull(response.getOrderStatus()) &&
                                    response.getOrderStatus().equalsIgnoreCase("Success")) {

                                // The flag is saved under the key name exactly as written, so any
                                // code reading it must use the same key.
                                getSharedPreferencesHelper().putBoolean("PAYMET_SUCCESS", true);
                                mPaymentSuccessLayout.setVisibility(View.VISIBLE);
                                // RESULT_OK reaches the caller only once this activity finishes,
                                // for example through the home button.
                                setResult(RESULT_OK);
                                mPaymentImage.setImageResource(R.drawable.ic_checked);

                                mPaymentStatus.setText("Payment Success");
                                mPaymentStatus.setTextColor(getResources().getColor(R.color.green_500));
                                mHomeButton.setText("GO BACK TO HOME");

                            } else {

                                mPaymentSuccessLayout.setVisibility(View.VISIBLE);
                                mPaymentStatus.setText("Payment Failed");
                                mPaymentStatus.setTextColor(getResources().getColor(R.color.red_300));
                                mPaymentImage.setImageResource(R.drawable.ic_warning);
                                mHomeButton.setText("GO BACK");
                                setResult(RESULT_CANCELED);

                                try {

                                    // A missing order status is shown as the text "null" so the
                                    // diagnostic line below can still be built.
                                    String orderStatus = getValidator().notnull(response.getOrderStatus()) ? response.getOrderStatus() : "null";
                                    // For example "OrderID= 42 Status= 1 Message= Success Order
                                    // Status= Aborted"; if no order ID is stored, no_order_id is
                                    // shown instead.
                                    String msg = "OrderID= " + getSharedPreferencesHelper().getString("ORDER_ID", "no_order_id") + " Status= " + response.getStatus() + " Message= " + response.getMessage() + " Order Status= " + orderStatus;
                                    mPaymentStatus2.setText(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int mRequestCode, int mErrorCode) {
                        hideProgress();
                        NoInternetActivity.start(PaymentWebViewActivity.this, mRequestCode, mErrorCode);
                    }
                });
    }

    public static void clearCookies() {
        // Passing null means no callback is told when removal completes; flush then writes the
        // cookie store to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1457: result from the no-internet screen, retry the failed request
        if (requestCode == Constants.NO_INTERNET_REQUEST_CODE) {
            // The "method" extra holds the request code that failed: 6 repeats the status check
            // and 5 repeats the key fetch.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Defaults to 0 when the extra is missing, which matches neither request so
                    // nothing is retried.
                    int mMethod = data.getIntExtra("method", 0);
                    if (mMethod == Constants.Methods.PAYMENT_STATUS) {
                        getPaymentStatus();
                    } else if (mMethod == Constants.Methods.GENERATE_RSA) {
                        generateRSA();
                    }
                }
            }
        }
    }
}
