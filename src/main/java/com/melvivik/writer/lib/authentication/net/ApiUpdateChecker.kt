package com.melvivik.writer.lib.authentication.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET

/**
 * Application Update Checker calls.
 */
interface ApiUpdateChecker {

    /**
     * Checks if the application is up-to-date.
     * @return [Call]
     */
    @GET("/aggregation/api/version?appName=writer&platform=android")
    fun isApplicationUpdated(): Call<ResponseBody>
}
