package com.melvivik.writer.lib.core.tool.callback

/**
 * PWAuthorizationCallBack
 *
 * Provides delegate for implementation to retrieve an authorization token to be presented to the Writer backend.
 */
interface PWAuthorizationCallBack {

    /**
     * Returns the authorization token.
     */
    fun getToken(): String?
}
