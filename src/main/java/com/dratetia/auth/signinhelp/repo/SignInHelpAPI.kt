/*
 * Declares the Retrofit endpoints for sign-in help: sending and checking a mobile verification
 * code, requesting a reset email, and setting a new password. Each call is a suspend function
 * returning the project's Result wrapper around its response model, so callers must invoke it from
 * a coroutine.
 */
package com.dratetia.auth.signinhelp.repo

import com.dratetia.auth.createaccount.model.AccountList
import com.dratetia.auth.network.Result
import com.dratetia.auth.signinhelp.model.PasswordResetResponse
import com.dratetia.auth.signinhelp.model.SendVerificationCodeResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SignInHelpAPI {

    @POST("login/sendMobileVerificationCodeForForgot")
    suspend fun sendMobileVerificationCode(
        @Query("phoneNumber")
        phoneNumber: String
    ): Result<SendVerificationCodeResponse>

    /**
     * All four arguments go in the query string even though the request is a POST.
     */
    @POST("login/verifyMobileCodeForForgot")
    suspend fun verifyMobileCode(
        @Query("phoneNumber")
        phoneNumber: String,
        @Query("mobileCode")
        mobileCode: String,
        @Query("client_id")
        clientId: String,
        @Query("ownerId")
        ownerId: String
    ): Result<AccountList>

    @POST("login/forgotusernamepassword")
    suspend fun sendEmailForPasswordReset(
        @Query("emailaddress")
        email: String,
        @Query("client_id")
        clientId: String
    ): Result<PasswordResetResponse>

    /**
     * The two passwords are sent as form-encoded body fields, the token fills the path segment,
     * and the username and client id stay in the query string.
     */
    @FormUrlEncoded
    @POST("login/resetpassword/{escrowToken}")
    suspend fun createNewPassword(
        @Path("escrowToken")
        escrowToken: String,
        @Field("newPassword")
        newPassword: String,
        @Field("confirmpassword")
        confirmPassword: String,
        @Query("username")
        username: String,
        @Query("client_id")
        clientId: String
    ): Result<PasswordResetResponse>
}
