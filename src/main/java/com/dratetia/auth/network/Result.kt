/*
 * Models a call outcome as Success with body, headers and status code, or as Failure with error
 * text and code.
 */
package com.dratetia.auth.network

import okhttp3.Headers

sealed class Result<out T>{
    data class Success<T>(val data: T?, val header: Headers? = null, val code: Int? = 0 ) : Result<T>()
    data class Failure(val data: String?, val code: Int = 0, val message: String? = "") : Result<Nothing>()
}
