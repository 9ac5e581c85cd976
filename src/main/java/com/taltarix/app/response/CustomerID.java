/*
 * Gson model holding one customer ID read from the JSON key "ID".
 */
package com.taltarix.app.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerID {

    @SerializedName("ID")
    @Expose
    public String iD;

    public String getiD() {
        return iD;
    }

    public void setiD(String iD) {
        this.iD = iD;
    }
}
