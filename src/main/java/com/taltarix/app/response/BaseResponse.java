package com.taltarix.app.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The status fields that the server adds to its list replies.
 */
public class BaseResponse {

    @SerializedName("statusCode")
    @Expose
    public int statusCode;

    @SerializedName("isSuccess")
    @Expose
    public boolean isSuccess;
}
