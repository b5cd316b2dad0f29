package com.brarario.batterysaver.AD;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the ad and cross-promotion configuration endpoint.
 * The base URL is the system property {@link #BASE_URL_PROPERTY}, by default this machine.
 */
public class APIClient {
    public static final String BASE_URL_PROPERTY = "batterysaver.adConfigUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // answers come on the main thread, as on a device, also where Retrofit does not
                // detect Android (Robolectric)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
