/*
 * Gson model for the reply to uploading images against an existing order.
 */
package com.taltarix.app.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class API_ImageUploading {

    @SerializedName("Status")
    @Expose
    public String status;
    @SerializedName("Message")
    @Expose
    public String message;
    /**
     * The order ID is a String here, unlike the Integer in the create-order reply.
     */
    @SerializedName("Order ID")
    @Expose
    public String orderID;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderID() {
        return orderID;
    }
}
