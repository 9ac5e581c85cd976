package com.taltarix.app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltarix.app.constants.Constants;
import com.taltarix.app.web_services.Services;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit client on Constants.ENDPOINT. Plain-text replies (Call<String>) go through the
 * scalars converter, the rest through Gson. Callbacks run on the main looper, where the screens
 * that receive them live.
 */
public class API {

    private static API sInstance;
    private Services mServices;

    private API() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.ENDPOINT)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        mServices = retrofit.create(Services.class);
    }

    public static synchronized API getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new API();
        }
        return sInstance;
    }

    public Services getServices() {
        return mServices;
    }
}
