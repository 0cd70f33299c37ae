/*
 * Wraps a Retrofit Call so that every HTTP status and every thrown error becomes a Result,
 * delivered only through the callback's onResponse. Statuses outside 2xx become Failure carrying
 * the error body, or a range-based message when there is no body. Exceptions map to fixed codes
 * 1002 to 1004. Callbacks run on the executor when one is given, otherwise on the calling thread.
 */
package com.dratetia.auth.network

import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResultCall<T>(proxy: Call<T>, private val executor: Executor?) : ResultCallDelegate<T>(proxy) {

    /**
     * The clone keeps the same executor, so a retried call dispatches its callbacks the same way.
     */
    override fun cloneImpl(): ResultCall<T> = ResultCall(proxy.clone(), executor)

    // Delivers every outcome, including errors, as a successful Response wrapping a Result
    override fun enqueueImpl(callback: Callback<Result<T>>) = proxy.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val result = response.run handler@{
                val code = code()

                // Example: a 404 with no error body gives Failure("System Error! Please try again
                // later", 404, message()). string() reads the error body, so it can be read only
                // once.
                return@handler if (code !in 200..299) Result.Failure(
                    errorBody()?.string() ?: getErrorMessage(code), code, message()
                )
                else Result.Success(body(), headers(), code)

            }

            // Response.success wraps even a Failure, so callers must inspect the Result rather
            // than the Retrofit status.
            if (executor != null) executor.execute { callback.onResponse(this@ResultCall, Response.success(result)) }
            else callback.onResponse(this@ResultCall, Response.success(result))

        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // The codes 1002 to 1004 lie outside HTTP status ranges, which keeps transport and
            // parse errors apart from server statuses.
            val failure = when(t){
                is IOException -> Result.Failure("Connection Error! Please try again later.", 1002)
                is JsonDataException -> Result.Failure("Data Error, Please try again later.",1003)
                else -> Result.Failure("Application Error, Please try again later",1004)
            }

            if (executor != null) executor.execute { callback.onResponse(this@ResultCall, Response.success( failure )) }
            else callback.onResponse(this@ResultCall, Response.success(failure))
        }
    })


    /**
     * Codes outside 400..599 fall through to "Unknown Error".
     */
    fun getErrorMessage(code: Int) = when(code){
        in 400..499 -> "System Error! Please try again later"
        in 500..599 -> "Server Error! Please try again later."
        else -> "Unknown Error"
    }
}
