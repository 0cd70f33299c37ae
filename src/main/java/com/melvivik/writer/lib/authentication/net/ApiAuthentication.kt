/*
 * Declares Retrofit calls to the user service: a forced-update check that sends the version as a
 * query parameter, a subscription check and a profile fetch.
 */
package com.melvivik.writer.lib.authentication.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiAuthentication {

    @GET("/services/user/forceupdate")
    fun isApplicationUpdated(@Query("version") applicationVersion: String): Call<ResponseBody>

    @GET("/services/user/checksubscription")
    fun isSubscriptionValid(): Call<ResponseBody>

    @GET("/services/user/userProfile")
    fun requestUserProfile(): Call<ResponseBody>
}
