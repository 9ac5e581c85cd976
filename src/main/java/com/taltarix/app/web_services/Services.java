/*
 * Retrofit interface that declares the app's server calls. Paths are resolved against the client's
 * base URL. Login and order status send form fields. The three order calls send multipart bodies,
 * with images as separate parts. Each method returns a Call that runs only when executed or
 * enqueued.
 */
package com.taltarix.app.web_services;

import com.taltarix.app.response.APICreateOrderinReg;
import com.taltarix.app.response.API_ImageUploading;
import com.taltarix.app.response.API_OrderStatus;
import com.taltarix.app.response.LoginResponse;
import com.taltarix.app.response.PlanResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface Services {

    @GET("index.php/emob/get_all_plans")
    Call<PlanResponse> getAllPlans();

    /**
     * Each map entry is sent as one form field, so the keys must match what the login script
     * expects.
     */
    @FormUrlEncoded
    @POST("index.php/emob/login")
    Call<LoginResponse> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("index.php/emob/get_order_status")
    Call<API_OrderStatus> orderStatus(@Field("order_id") String orderid);

    /**
     * Registers a new customer and creates the order in one request. The account fields are sent
     * beside the plan, size and images.
     */
    @Multipart
    @POST("index.php/emob/create_order")
    Call<APICreateOrderinReg> createOrderInRegistration(
            @Part("EmailID") RequestBody emailId,
            @Part("Password") RequestBody Password,
            @Part("Name") RequestBody Name,
            @Part("MobNo") RequestBody MobNo,
            @Part("Address") RequestBody Address,
            @Part("City") RequestBody City,
            @Part("PostalCode") RequestBody PostalCode,
            @Part("PlanID") RequestBody PlanID,
            @Part("size") RequestBody Size,
            @Part List<MultipartBody.Part> image);

    /**
     * Posts to the same endpoint as the registration call, but names an existing customer by
     * CustomerID instead of the account fields.
     */
    @Multipart
    @POST("index.php/emob/create_order")
    Call<APICreateOrderinReg> createOrder(
            @Part("CustomerID") RequestBody CustomerID,
            @Part("PlanID") RequestBody PlanID,
            @Part("size") RequestBody Size,
            @Part List<MultipartBody.Part> image);

    /**
     * Attaches images to an order that already exists, identified by order_id.
     */
    @Multipart
    @POST("index.php/emob/upload_image_with_order_id")
    Call<API_ImageUploading> uploadImageWithOrderID(
            @Part("order_id") RequestBody OrderId,
            @Part("size") RequestBody Size,
            @Part List<MultipartBody.Part> image);

    /**
     * Uses the same script path as PaymentConstants.RSA_URL. Call<String> needs a converter that
     * can produce a plain String body.
     */
    @GET("file/ccavenue/GetRSA.php")
    Call<String> getRSA(@Query("order_id") String order_id);
}
