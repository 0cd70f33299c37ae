/*
 * Declares the Retrofit endpoints used while creating an account: fetching an escrow token,
 * checking username and email availability, sending and verifying a mobile code, and submitting
 * the account. Every call is a suspend function that returns the response wrapped in the network
 * Result type, so callers must invoke them from a coroutine.
 */
package com.dratetia.auth.createaccount.repo

import com.dratetia.auth.createaccount.model.AccountList
import com.dratetia.auth.createaccount.model.CreateAccount
import com.dratetia.auth.createaccount.model.CreateAccountResponse
import com.dratetia.auth.createaccount.model.CreateEscrowResponse
import com.dratetia.auth.createaccount.model.EmailUserNameAvailableResponse
import com.dratetia.auth.createaccount.model.SendCreateAccountOTPResponse
import com.dratetia.auth.network.Result

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit API declaration for Authentication APIs
 */
interface CreateAccountAPI {

    /**
     * The escrow token becomes part of the URL path, and the CreateAccount object is sent as the
     * request body.
     */
    @POST("login/createAccount/{escrowToken}")
    suspend fun createAccount(@Path("escrowToken") escrowToken: String,
                              @Body createAccount: CreateAccount): Result<CreateAccountResponse>

    @GET("login/checkUsernameAvailability/{token}")
    suspend fun checkUserNameAvailability(@Path("token") token: String, @Query("username") userName: String, @Query("client_id") clientId: String): Result<EmailUserNameAvailableResponse>

    @GET("login/checkEmailAvailability/{escrowToken}")
    suspend fun checkEmailAvailability(@Path("escrowToken") escrowToken: String, @Query("email") email: String): Result<EmailUserNameAvailableResponse>

    @GET("piui/get-create-account-props")
    suspend fun fetchEscrowToken(@Query("client_id") clientId: String): Result<CreateEscrowResponse>

    /**
     * The token travels in the X-Authorization header, while number, country code and language go
     * as query parameters.
     */
    @POST("login/sendMobileVerificationCode")
    suspend fun sendOTPForCreateAccount(
        @Header("X-Authorization") token: String,
        @Query("client_id") clientId: String,
        @Query("phoneNumber") phoneNumber: String,
        @Query("countryCode") countryCode: String,
        @Query("lang") language: String
    ): Result<SendCreateAccountOTPResponse>

    /**
     * Sends only the entered code and the client id; the reply is parsed as an AccountList.
     */
    @POST("login/verifyMobileCode")
    suspend fun verifyOTPForCreateAccount(
        @Header("X-Authorization") token: String,
        @Query("client_id") clientId: String,
        @Query("mobileCode") verificationCode: String
    ): Result<AccountList>
}
