/*
 * Holds the fixed values a payment request needs: merchant identifiers, currency, the gateway's
 * transaction address, and callback addresses built on the app's server endpoint.
 */
package com.taltarix.app.payment;

import com.taltarix.app.constants.Constants;

public class PaymentConstants {

    public static final String ACCESS_CODE = "YOUR_ACCESS_CODE";
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String CURRENCY = "INR";
    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
    /**
     * Built from Constants.ENDPOINT when the class loads, so the redirect, cancel and RSA
     * addresses all share this prefix.
     */
    public static final String RE_BASE_URL = Constants.ENDPOINT + "file/ccavenue/";
    public static final String REDIRECT_URL = RE_BASE_URL + "ccavResponseHandler.php";
    /**
     * Cancel points at the same handler script as redirect, so one server script receives both
     * outcomes.
     */
    public static final String CANCEL_URL = RE_BASE_URL + "ccavResponseHandler.php";
    public static final String RSA_URL = RE_BASE_URL + "GetRSA.php";

    /**
     * Separator and assignment characters for joining request parameters as key=value pairs.
     */
    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
}
