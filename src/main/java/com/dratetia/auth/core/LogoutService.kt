package com.dratetia.auth.core

import com.dratetia.auth.network.Result
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * <p>
 * Logout Api Service: ends the server session of a refresh token.
 * </p>
 *
 */
interface LogoutService {

    /**
     * The refresh token (or the PiAuthSession cookie value) is sent as a form field; allSessions
     * true would also end the user's other sessions.
     */
    @FormUrlEncoded
    @POST("login/logout")
    suspend fun logout(
        @Field("refresh_token") token: String,
        @Field("allSessions") allSessions: Boolean
    ): Result<LogoutResponse>
}
