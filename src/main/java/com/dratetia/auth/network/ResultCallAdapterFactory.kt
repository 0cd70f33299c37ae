/*
 * Tells Retrofit how to serve service methods declared as Call<Result<X>>. It unwraps X as the
 * body type and hands it to ResultCallAdapter, together with Retrofit's callback executor.
 */
package com.dratetia.auth.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ResultCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): ResultCallAdapter<*> {
        // This throws instead of returning null. Any service method on this Retrofit that has
        // another return type therefore fails when Retrofit resolves it.
        if (getRawType(returnType) != Call::class.java) throw IllegalArgumentException("Invalid Response Type #1")

        val resultType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(resultType) != Result::class.java) throw IllegalArgumentException("Invalid Response Type #2")

        // Example: for Call<Result<User>>, resultType is Result<User>, responseType is User, and
        // rawType is the User class.
        val responseType = getParameterUpperBound(0, resultType as ParameterizedType)

        val rawType = getRawType(responseType)
        // Null when Retrofit has no callback executor. ResultCall then calls back directly.
        val executor = retrofit.callbackExecutor()

        return ResultCallAdapter(rawType, responseType, executor)
    }
}
