/*
 * Retrofit API with one GET on the base URL root, body as String.
 */
package com.melvivik.mii.mediaplayertest.mediaplayer.net;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IRequests {
    @GET("/")
    Call<String>  checkNetwork();
}
