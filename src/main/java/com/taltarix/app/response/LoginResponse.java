/*
 * Gson model for the login reply, which carries status, message and the customer's profile. Every
 * value is a String, and a key the server leaves out stays null.
 */
package com.taltarix.app.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    /**
     * The fields are public, so callers can read them directly as well as through the getters.
     */
    @SerializedName("Message")
    @Expose
    public String message;

    @SerializedName("Status")
    @Expose
    public String status;

    /**
     * This key has no space, unlike "Customer ID" in the create-order reply, and the value arrives
     * as a String rather than an Integer.
     */
    @SerializedName("CustomerID")
    @Expose
    public String customerID;

    @SerializedName("MobNo")
    @Expose
    public String mobNo;

    @SerializedName("Name")
    @Expose
    public String name;

    @SerializedName("EmailID")
    @Expose
    public String emailID;

    @SerializedName("Address")
    @Expose
    public String address;

    @SerializedName("City")
    @Expose
    public String city;

    @SerializedName("PostalCode")
    @Expose
    public String postalCode;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getMobNo() {
        return mobNo;
    }

    public String getName() {
        return name;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
