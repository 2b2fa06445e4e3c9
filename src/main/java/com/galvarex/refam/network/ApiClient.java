package com.galvarex.refam.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit, built once; callers read it as the field client or through getClient().
 * Callbacks run on the main thread, as the callers expect.
 */
public class ApiClient {

    public static final String BASE_URL = "https://magazine.example/app/api/";

    public static Retrofit client = build();

    private static Retrofit build() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }

    public static Retrofit getClient() {
        if (client == null) {
            client = build();
        }
        return client;
    }
}
