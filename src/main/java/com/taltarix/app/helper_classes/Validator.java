package com.taltarix.app.helper_classes;

import android.util.Patterns;

import com.taltarix.app.network.NetworkHelper;

/**
 * Rules for the fields that the customer types in.
 */
public class Validator {

    /**
     * The same rule as NetworkHelper.notnull: false for null, blank or the literal "null".
     */
    public boolean notnull(String data) {
        return NetworkHelper.getInstance().notnull(data);
    }

    public boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Customers are billed in INR, so a mobile number is the 10 digits of an Indian number.
     */
    public boolean isValidMobileNumber(String mobile) {
        return mobile.matches("\\d{10}");
    }
}
