/*
 * Makes a Retrofit implementation of NetworkInterface, reading StringConstants.BASE_API anew on
 * each call, so a changed BASE_API applies to every client created afterwards.
 */
package com.android.ironshore.network;

import com.android.ironshore.util.StringConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API client against the current BASE_API.
 */
public class ApiClient {

    /**
     * Dates are read and written as yyyy-MM-dd'T'HH:mm:ss with a numeric zone offset such as
     * +0000, the form IncidentHistory's date field needs.
     */
    public static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .create();

    public static NetworkInterface create() {
        Retrofit client = new Retrofit.Builder().baseUrl(StringConstants.BASE_API)
                .addConverterFactory(GsonConverterFactory.create(GSON)).build();
        return client.create(NetworkInterface.class);
    }
}
