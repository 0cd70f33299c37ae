package com.dratetia.auth.network

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Call of [Result] that wraps the Retrofit call [proxy]. Subclasses decide how the proxy's
 * outcome is delivered (enqueueImpl) and how the call is copied (cloneImpl); everything else is
 * handed to the proxy.
 */
abstract class ResultCallDelegate<T>(protected val proxy: Call<T>) : Call<Result<T>> {

    abstract fun enqueueImpl(callback: Callback<Result<T>>)

    abstract fun cloneImpl(): Call<Result<T>>

    override fun enqueue(callback: Callback<Result<T>>) = enqueueImpl(callback)

    override fun clone(): Call<Result<T>> = cloneImpl()

    // Only the asynchronous path is wrapped; suspend functions go through enqueue.
    override fun execute(): Response<Result<T>> = throw UnsupportedOperationException("execute is not supported, use enqueue")

    override fun isExecuted(): Boolean = proxy.isExecuted

    override fun cancel() = proxy.cancel()

    override fun isCanceled(): Boolean = proxy.isCanceled

    override fun request(): Request = proxy.request()

    override fun timeout(): Timeout = proxy.timeout()
}
