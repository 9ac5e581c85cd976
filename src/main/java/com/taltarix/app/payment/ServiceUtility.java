package com.taltarix.app.payment;

/**
 * Helpers for the gateway's parameters.
 */
public class ServiceUtility {

    /**
     * Returns "" for null, otherwise the object itself.
     */
    public static Object chkNull(Object pData) {
        return (pData == null) ? "" : pData;
    }

    /**
     * One key=value pair followed by the separator, e.g. "amount=10&".
     */
    public static String addToPostParams(String paramKey, String paramValue) {
        return paramKey + PaymentConstants.PARAMETER_EQUALS + paramValue + PaymentConstants.PARAMETER_SEP;
    }
}
