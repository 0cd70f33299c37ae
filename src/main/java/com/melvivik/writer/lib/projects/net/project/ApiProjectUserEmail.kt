/*
 * Declares the Retrofit calls for the user's email at one path: GET reads it, POST adds it and PUT
 * replaces it, each write sending a single form field named "email". Because the paths begin with
 * '/', Retrofit resolves them from the host root.
 */
package com.melvivik.writer.lib.projects.net.project

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

interface ApiProjectUserEmail
{
    @GET("/services/user/email")
    fun requestUserEmail(): Call<ResponseBody>

    @POST("/services/user/email")
    @FormUrlEncoded
    fun addUserEmail(@Field("email") userEmail: String): Call<ResponseBody>

    @PUT("/services/user/email")
    @FormUrlEncoded
    fun updateUserEmail(@Field("email") userEmail: String): Call<ResponseBody>
}
