/*
 * Builds a Retrofit instance over a cached OkHttp client with header logging, Moshi conversion and
 * the Result call adapter, and creates service interfaces from it. The constructor is private, and
 * the companion Singleton receives the lambda that constructs it from a Context. updateBaseUrl
 * rebuilds Retrofit from the same client builder and Moshi instance, picking up Environment's
 * current base URL. Services created before that stay bound to the previous Retrofit.
 */
package com.dratetia.auth.network

import android.content.Context
import android.content.pm.ApplicationInfo
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.utils.SingleToArrayAdapter
import com.dratetia.auth.utils.Singleton
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

const val OTHERS = 2

class ServiceBuilder private constructor(context: Context){

    companion object: Singleton<ServiceBuilder, Context>({ServiceBuilder(it)})

    private var client: OkHttpClient.Builder
    /**
     * Moshi consults adapters in the order they were added, so SingleToArrayAdapter is tried
     * before the reflective Kotlin factory.
     */
    private val moshi = Moshi.Builder().add(SingleToArrayAdapter.INSTANCE).add(KotlinJsonAdapterFactory()).build()
    private var retrofit: Retrofit

    init {
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP cache in the app's cache directory.
        val cacheSize = 10*1024*1024L
        val cache = Cache(context.cacheDir, cacheSize)

        client = OkHttpClient()
                .newBuilder()
                .cache(cache)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)

        val interceptor = HttpLoggingInterceptor()
        // In debuggable builds, HEADERS logs request and response lines and headers, but not bodies.
        // Other builds log nothing.
        interceptor.level = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            HttpLoggingInterceptor.Level.HEADERS
        else
            HttpLoggingInterceptor.Level.NONE
        client.addInterceptor(interceptor)

        retrofit = Retrofit.Builder()
                .baseUrl(Environment.getBaseUrl())
                .addCallAdapterFactory(ResultCallAdapterFactory())
                .client(client.build())
                .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
                .build()
    }

    /**
     * Both branches call retrofit.create, so type changes only which overload runs, not the
     * result.
     */
    fun <S> createService(serviceClass: Class<S>, type: Int = OTHERS): S = when(type){
        OTHERS -> retrofit.create(serviceClass)
        else -> createService(serviceClass)
    }

    private fun <S> createService(serviceClass: Class<S>): S = retrofit.create(serviceClass)


    fun updateBaseUrl(){
        // client.build() makes a new OkHttpClient each time, and it shares the same cache and
        // interceptor.
        retrofit = Retrofit.Builder()
                .baseUrl(Environment.getBaseUrl())
                .addCallAdapterFactory(ResultCallAdapterFactory())
                .client(client.build())
                .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
                .build()
    }
}
