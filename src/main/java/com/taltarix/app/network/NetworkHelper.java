/*
 * Sends API requests through a shared singleton and reports every outcome to a ResponseListener,
 * using a SQLite cache of JSON text when the network is missing. sendRequest first checks
 * connectivity. When offline it may parse a cached entry with Gson and return it at once. When
 * online, getCall maps the request code to a Retrofit service call and enqueues it. The reply is
 * cached on success, then routed by status code to a toast, a failure callback or sendResponse.
 * getRequestName builds the cache key, so a write and a later read match only when the two
 * RequestPatterns have the same code, params, queries and body.
 */
package com.taltarix.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taltarix.app.constants.Constants;
import com.taltarix.app.listeners.ResponseListener;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkHelper {


    /**
     * Created by the first getInstance call and shared by every caller, so the mCache and call
     * fields are shared between requests as well.
     */
    private static NetworkHelper mNetworkHelper;
    private CacheDatabase mCache;
    private Gson gson = new Gson();
    /**
     * Holds the call most recently built by getCall. Every request overwrites it, so inside a
     * callback the call parameter, not this field, refers to the finished request.
     */
    Call call;

    private NetworkHelper() {

    }

    public static NetworkHelper getInstance() {
        if (mNetworkHelper == null) {
            mNetworkHelper = new NetworkHelper();
        }
        return mNetworkHelper;
    }

    /**
     * The type T only types the Retrofit callback. responseClass is what Gson uses to parse cached
     * JSON and error bodies. The cachedata flag controls both reading from and writing to the
     * cache.
     */
    public <T> void sendRequest(final Context mContext, final boolean cachedata, final Class<?> responseClass, final RequestPattern mrequestPattern,
                                final ResponseListener listener) {

        mCache = CacheDatabase.getCache(mContext);

        // On this offline path the listener is called before sendRequest returns. It gets
        // onSuccess with fromCache true and code 200 when a cached entry parses, and onFailure
        // with 700 otherwise.
        if (!isNetworkAvailable(mContext)) {
            if (cachedata && mCache.isCacheExist(getRequestName(mrequestPattern))) {
                String json = mCache.getResponse(getRequestName(mrequestPattern));
                try {
                    // A blank entry, or the text "null" that Gson writes for a null body, counts
                    // as missing and leads to onFailure.
                    if (notnull(json)) {
                        Object mObject = gson.fromJson(json, responseClass);
                        listener.onSuccess(mrequestPattern.getRequestCode(), mObject, true, 200);
                        Toast.makeText(mContext, "No internet connection available, showing cached contents.", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onFailure(mrequestPattern.getRequestCode(), 700);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(mrequestPattern.getRequestCode(), 700);
                }
            } else {
                listener.onFailure(mrequestPattern.getRequestCode(), 700);
            }
        } else {
            // A null call means the request code has no case in getCall, or building the call
            // threw. Both report onFailure with 800 synchronously.
            call = getCall(mContext, mrequestPattern);
            if (call != null) {
                // Retrofit calls onResponse or onFailure later, after the network round trip.
                call.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, Response<T> response) {
                        // For error statuses body() is null and Gson writes "null", so only a
                        // successful reply replaces the cached one.
                        final String jsonResponse = gson.toJson(response.body());

                        // The write runs on its own thread, away from the callback thread.
                        if (cachedata && response.isSuccessful()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    // The key is recomputed here from the same pattern, whose
                                    // fields have no setters, so it matches the key used when
                                    // reading.
                                    mCache.putCache(getRequestName(mrequestPattern), jsonResponse);
                                }
                            }.start();
                        }

                        // For example, a 404 goes to default and then to sendResponse, while a 500
                        // shows a toast and calls onFailure(…, 500) without reading the body.
                        switch (response.code()) {
                            case 500:
                                showMessage(mContext, "Sorry! Something went wrong. Please try after sometime");
                                Log.d("Http Response", "500:Server error");
                                listener.onFailure(mrequestPattern.getRequestCode(), response.code());
                                break;
                            // Only a detail of exactly "Invalid token." (any case) stops here with
                            // a message. Any other 401, or an unreadable error body, goes to
                            // sendResponse; the body is peeked, so sendResponse still reads it.
                            case 401:
                                Log.d("Http Response", "401:Unauthorized request");
                                try {
                                    ResponseBody errorBody = response.errorBody();
                                    JSONObject mObj = new JSONObject(errorBody.source().peek().readUtf8());
                                    if (mObj.has("detail") && mObj.getString("detail").
                                            equalsIgnoreCase("Invalid token.")) {
                                        // The listener gets no callback on this branch; only the
                                        // toast appears.
                                        showMessage(mContext, "Sorry! Your session has been expired. Please login again.");
                                    } else {
                                        sendResponse(response, responseClass, listener, mrequestPattern);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sendResponse(response, responseClass, listener, mrequestPattern);
                                }
                                break;
                            // The code tested here is the reply's HTTP status code. When it is
                            // 700, the listener gets no callback.
                            case 700:
                                showMessage(mContext, "Connection to server lost. Please check again later.");
                                Log.d("Http Response", "700");
                                break;
                            default:
                                sendResponse(response, responseClass, listener, mrequestPattern);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<T> call, Throwable t) {
                        // Only connect failures fall back to a readable cache entry, reported as
                        // success with code 700. Other failures report 800.
                        if (String.valueOf(t.getMessage()).contains("Failed to connect")) {
                            Object mObject = null;
                            if (cachedata && mCache.isCacheExist(getRequestName(mrequestPattern))) {
                                String json = mCache.getResponse(getRequestName(mrequestPattern));
                                try {
                                    // A blank or unparsable entry leaves mObject null, which leads
                                    // to onFailure with 700 below.
                                    mObject = notnull(json) ? gson.fromJson(json, responseClass) : null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mObject != null) {
                                // Here a cached success carries code 700, while the offline path
                                // reports 200. In both cases fromCache is true.
                                listener.onSuccess(mrequestPattern.getRequestCode(), mObject, true, 700);
                                Toast.makeText(mContext, "No internet connection available, showing cached contents.", Toast.LENGTH_SHORT).show();
                            } else {
                                listener.onFailure(mrequestPattern.getRequestCode(), 700);
                            }
                        } else {
                            listener.onFailure(mrequestPattern.getRequestCode(), 800);
                            Log.e("RETROFIT ERROR>>", String.valueOf(t.getMessage()));
                        }
                    }
                });
            } else {
                Log.e("RETROFIT ERROR>>", "CALL IS NULL-- Request=" + mrequestPattern.getRequestCode());
                listener.onFailure(mrequestPattern.getRequestCode(), 800);
            }
        }
    }

    /**
     * A successful reply passes body() through unchanged. Any other reply has its error body
     * parsed by Gson into responseClass. Any non-null object reaches onSuccess with fromCache
     * false and the real status code. For example, a 400 with a parseable JSON error body gives
     * onSuccess(code, obj, false, 400). A null body, or a read or parse failure, gives onFailure
     * with the status code.
     */
    private <T> void sendResponse(Response<T> response, Class<?> responseClass, ResponseListener listener,
                                  RequestPattern mrequestPattern) {
        Object mObject = null;
        if (response.isSuccessful()) {
            mObject = response.body();
        } else {
            try {
                // string() consumes the body. The 401 branch only peeked at it, so this read still
                // sees all of it.
                mObject = gson.fromJson(response.errorBody().string(), responseClass);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mObject != null) {
            listener.onSuccess(mrequestPattern.getRequestCode(), mObject, false, response.code());
        } else {
            listener.onFailure(mrequestPattern.getRequestCode(), response.code());
        }
    }

    // Builds the cache key from the request code, params, queries and body
    private String getRequestName(RequestPattern mrequestPattern) {
        // Appends the request code, then the params map's toString, then Arrays.toString of the
        // queries, then the JSON text of the request body, skipping any part that is null or
        // blank. For example, code 5, params {a=1} and queries ["x"] give "5{a=1}[x]". The map's
        // iteration order becomes part of the key. bodyList and multipartList are not included in
        // the key.
        StringBuilder data = new StringBuilder();
        data.append(mrequestPattern.getRequestCode());


        try {
            if (mrequestPattern.getParamsMap() != null) {
                if (notnull(mrequestPattern.getParamsMap().toString())) {
                    data.append(mrequestPattern.getParamsMap().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            if (mrequestPattern.getQueries() != null) {
                if (notnull(Arrays.toString(mrequestPattern.getQueries()))) {
                    data.append(Arrays.toString(mrequestPattern.getQueries()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mrequestPattern.getRequestBody() != null) {
                if (notnull(mrequestPattern.getRequestBody().toString())) {
                    data.append(mrequestPattern.getRequestBody().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data.toString();
    }

    /**
     * Returns false for null, for blank text such as "  " and for the text "null". For example,
     * notnull("null") is false and notnull("{}") is true.
     */
    public boolean notnull(String data) {
        return data != null && !data.trim().isEmpty() && !data.equals("null") && !data.equals("");
    }

    /**
     * Counts the device as online only when an active network exists and isConnected is true.
     */
    private boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    public void showMessage(Context mContext, String mMessage) {
        Toast.makeText(mContext, mMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Each case reads fixed positions. CREATE_ORDER_IN_REGISTRATION needs body parts 0 to 8,
     * CREATE_ORDER needs 0 to 2, UPLOAD_IMAGE_WITH_ORDER_ID needs 0 and 1, and GENERATE_RSA and
     * PAYMENT_STATUS need queries[0]. A null or short list throws; the exception is caught and
     * null is returned. The result is also stored in the shared call field.
     */
    private Call getCall(Context mContext, RequestPattern mRequest) {

        try {
            switch (mRequest.getRequestCode()) {
                case Constants.Methods.PLANS:
                    call = API.getInstance(mContext).getServices().getAllPlans();
                    break;

                case Constants.Methods.LOGIN:
                    call = API.getInstance(mContext).getServices().login(mRequest.getParamsMap());
                    break;

                case Constants.Methods.CREATE_ORDER_IN_REGISTRATION:

                    call = API.getInstance(mContext).getServices().createOrderInRegistration(mRequest.getBodyList().get(0),
                            mRequest.getBodyList().get(1),
                            mRequest.getBodyList().get(2),
                            mRequest.getBodyList().get(3),
                            mRequest.getBodyList().get(4),
                            mRequest.getBodyList().get(5),
                            mRequest.getBodyList().get(6),
                            mRequest.getBodyList().get(7),
                            mRequest.getBodyList().get(8),
                            mRequest.getMultipartList());
                    break;

                case Constants.Methods.CREATE_ORDER:
                    call = API.getInstance(mContext).getServices().createOrder(mRequest.getBodyList().get(0),
                            mRequest.getBodyList().get(1),
                            mRequest.getBodyList().get(2),
                            mRequest.getMultipartList());
                    break;
                case Constants.Methods.GENERATE_RSA:
                    call = API.getInstance(mContext).getServices().getRSA(mRequest.getQueries()[0]);
                    break;

                case Constants.Methods.PAYMENT_STATUS:
                    call = API.getInstance(mContext).getServices().orderStatus(mRequest.getQueries()[0]);
                    break;

                case Constants.Methods.UPLOAD_IMAGE_WITH_ORDER_ID:
                    call = API.getInstance(mContext).getServices().uploadImageWithOrderID(mRequest.getBodyList().get(0),
                            mRequest.getBodyList().get(1),
                            mRequest.getMultipartList());
                    break;

                default:
                    call = null;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            call = null;
        }
        return call;
    }


}
