/*
 * Checks whether a server answers by building a Retrofit client for the given base URL and sending
 * the root GET.
 */
package com.melvivik.mii.mediaplayertest.mediaplayer.net;

import android.util.Log;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkCheck {

    public static boolean isOnline(String path) {
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(path);
            builder.addConverterFactory(ScalarsConverterFactory.create());
            Retrofit retrofit = builder.build();
            retrofit2.Call<String> callMain = retrofit.create(IRequests.class).checkNetwork();

            // execute() is synchronous and blocks the calling thread until the server responds or
            // the request fails.
            Response<String> response = callMain.execute();

            // Only a 2xx status counts as online.
            if (response.isSuccessful())   return  true;
            return false;

        } catch (Exception e) {
            Log.e("My error", String.valueOf(e.getMessage()));
            return false;
        }

    }
}
