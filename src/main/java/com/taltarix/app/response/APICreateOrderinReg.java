/*
 * Gson model for the create_order reply, which both create-order calls in Services return. It
 * carries status, message and the new order and customer IDs.
 */
package com.taltarix.app.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APICreateOrderinReg {

    @SerializedName("Status")
    @Expose
    public String status;
    @SerializedName("Message")
    @Expose
    public String message;
    /**
     * The JSON keys contain a space, and SerializedName matches them literally; a missing key
     * leaves the Integer null.
     */
    @SerializedName("Order ID")
    @Expose
    public Integer orderID;
    @SerializedName("Customer ID")
    @Expose
    public Integer customerID;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Integer getOrderID() {
        return orderID;
    }

    public Integer getCustomerID() {
        return customerID;
    }
}
