/*
 * Adds an X-Authorization header carrying a token fetched from AuthenticationHelper to each
 * outgoing request, then passes the request on down the chain.
 */
package com.melvivik.writer.base.tool.autobahn

import com.dratetia.auth.AuthenticationHelper
import okhttp3.Interceptor
import okhttp3.Response

internal class AutobahnRequestIntercepter : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.headers(chain.request().headers())

        val updatedToken = AuthenticationHelper.blockingGetAuthToken(false, true, null)
        // When no token comes back, the request is still sent, only without the header.
        if (updatedToken != null) {
            builder.header(HEADER_KEY_X_AUTHORIZATION, updatedToken)
        }

        return chain.proceed(builder.build())
    }

    companion object {
        private const val HEADER_KEY_X_AUTHORIZATION = "X-Authorization"
    }
}
