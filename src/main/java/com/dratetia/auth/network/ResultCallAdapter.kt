/*
 * Turns a Retrofit Call<T> into a Call<Result<T>> by wrapping it in ResultCall. responseType tells
 * Retrofit which type the converter decodes the body into.
 */
package com.dratetia.auth.network

import java.lang.reflect.Type
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.CallAdapter

class ResultCallAdapter<T>(private val clazz: Class<T>,
                        private val type: Type,
                        private val executor: Executor? ) : CallAdapter<T, Call<Result<T>>> {

    override fun responseType(): Type = type

    override fun adapt(call: Call<T>): Call<Result<T>> = ResultCall(call, executor)
}
