/*
 * An OkHttp interceptor that rebuilds each outgoing request and adds a Content-Type header and an
 * authorization header, using whatever the listener returns at that moment. The name of the
 * authorization header depends on whether the request host appears in one of the three Writers
 * Guide base URLs.
 */
package com.melvivik.writer.lib.core.net

import com.melvivik.writer.lib.core.model.PWEnvironment
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * PWRequestInterceptor
 *
 *
 * Interceptor implementation to pass authorization tokens, etc, to Writer backend.
 *
 */
class PWRequestInterceptor(private val listener: RequestInterceptorListener) : Interceptor {

    companion object

    private fun isWritersGuideHost(host: String): Boolean {

        // A host matches when its text occurs anywhere inside the CERT, PRODUCTION or STAGING base
        // URL string.
        return ApiEndpoints.getBaseUrlWritersGuide(PWEnvironment.CERT).contains(host)
            || ApiEndpoints.getBaseUrlWritersGuide(PWEnvironment.PRODUCTION).contains(host)
            || ApiEndpoints.getBaseUrlWritersGuide(PWEnvironment.STAGING).contains(host)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val requestBuilder = chain.request().newBuilder()

        if (listener.getContentType() != null) {
            // header() replaces any Content-Type already on the request, and a null from the
            // listener leaves the original header untouched.
            requestBuilder.header("Content-Type", listener.getContentType()!!)
        }

        if (listener.getAuthorizationToken() != null) {

            val host = chain.request().url().host()

            // Writers Guide hosts expect the standard header, other backends the custom one
            val headerKey = if (isWritersGuideHost(host)) {
                "Authorization"
            } else {
                "X-Authorization"
            }

            requestBuilder.header(headerKey, listener.getAuthorizationToken()!!)
        }

        return chain.proceed(requestBuilder.build())
    }

    interface RequestInterceptorListener {

        fun getAuthorizationToken(): String?
        fun getContentType(): String?
    }
}
