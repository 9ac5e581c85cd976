package com.taltarix.app.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Order status reply. order_status is the gateway's outcome and stays null when the key is
 * absent.
 */
public class API_OrderStatus {

    @SerializedName("Status")
    @Expose
    public String status;

    @SerializedName("Message")
    @Expose
    public String message;

    @SerializedName("order_status")
    @Expose
    public String orderStatus;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderStatus() {
        return orderStatus;
    }
}
