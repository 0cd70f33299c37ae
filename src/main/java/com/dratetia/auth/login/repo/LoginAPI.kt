/*
 * Declares the Retrofit endpoints used for login: form-encoded posts for credential login, consent
 * acceptance and token refresh, plus a GET that looks up an escrow ticket by path, each suspending
 * and wrapping its body in Result.
 */
package com.dratetia.auth.login.repo

import com.dratetia.auth.createaccount.model.EscrowResponse
import com.dratetia.auth.login.model.LoginResponse
import com.dratetia.auth.network.Result
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface LoginAPI {

    /**
     * Every form field comes from the caller's map, so the keys sent depend entirely on the
     * caller.
     */
    @FormUrlEncoded
    @POST("login/webcredentials")
    suspend fun loginAuthentication(@FieldMap parameters: Map<String, String>): Result<LoginResponse>

    @FormUrlEncoded
    @POST("login/webacceptconsent")
    suspend fun acceptConsent(
        @Field("escrowTicket") escrowTicket: String,
        @Field("client_id") clientId: String
    ): Result<LoginResponse>

    @FormUrlEncoded
    @POST("login/webtoken")
    suspend fun refreshToken(
        @Header("Cookie") refreshToken: String,
        @FieldMap parameters: Map<String, String>
    ): Result<LoginResponse>

    @GET("tokens/escrow/{escrowTicket}")
    suspend fun getEscrowTicket(@Path("escrowTicket") escrowTicket: String): Result<EscrowResponse>

}
