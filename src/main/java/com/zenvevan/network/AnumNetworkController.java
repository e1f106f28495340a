/*
 * Builds one Retrofit service with a Gson converter and uses it to post the device token as a form
 * field, delivering the raw Map answer to the caller's callback.
 */
package com.zenvevan.network;

import android.content.Context;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The business server: exchanges the device login's token for the app's own token.
 */
public class AnumNetworkController {
    /**
     * Read only in the constructor, so setBaseUrl must run before the first getInstance to take
     * effect.
     */
    private static volatile String sBaseUrl = "http://business.example/";
    private static AnumNetworkController sInstance;

    private final BusinessService mService;

    interface BusinessService {
        @FormUrlEncoded
        @POST("device/login")
        Call<Map> deviceLogin(@Field("token") String token);
    }

    private AnumNetworkController() {
        mService = new Retrofit.Builder().baseUrl(sBaseUrl).addConverterFactory(GsonConverterFactory.create())
                .build().create(BusinessService.class);
    }

    public static synchronized AnumNetworkController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnumNetworkController();
        }
        return sInstance;
    }

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public void doDeviceLogin(Callback<Map> callback, String deviceToken) {
        // enqueue returns at once; Retrofit calls back on its callback executor, the main thread
        // on Android.
        mService.deviceLogin(deviceToken).enqueue(callback);
    }
}
