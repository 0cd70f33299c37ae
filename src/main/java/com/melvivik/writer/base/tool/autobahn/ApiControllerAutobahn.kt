/*
 * Builds and caches a Retrofit client for the event endpoint and sends events through it
 * asynchronously. setEnvironment stores the environment and drops the cached client, so the next
 * push rebuilds it with the matching base URL; a push before any setEnvironment uses CERT. Each
 * push creates the service from the cached Retrofit, which carries an OkHttp client with 30-second
 * timeouts, body logging and the authorization interceptor. Replies go to
 * CallBackAutobahnController.Callback, which forwards them to the caller's optional callback.
 */
package com.melvivik.writer.base.tool.autobahn

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiEndpoints
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiControllerAutobahn {

    /**
     * Applied separately to connect, read and write, each counted in seconds.
     */
    private const val REQUEST_TIMEOUT_IN_SECONDS = 30L

    private const val BASE_URL_STAGING = "https://writer-cert.dratetia.com"
    private const val BASE_URL_PRODUCTION = "https://writer.dratetia.com"
    private var mRetrofitInitiator: Retrofit? = null
    private var environment: PWEnvironment = PWEnvironment.CERT

    private val mGson: Gson = GsonBuilder()
        .create()

    /**
     * Read at each push, so the client is built for the environment set by then.
     */
    private val apiAutobahn: ApiAutobahn? get() = retrofit.create(ApiAutobahn::class.java)

    /**
     * Built on first access and cached until the environment is set again.
     */
    private val retrofit: Retrofit get() {
        if (mRetrofitInitiator == null) {
            mRetrofitInitiator = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .client(authOkHttpClient.build())
                .build()
        }
        return mRetrofitInitiator!!
    }

    /**
     * The writer.server setting, when set, takes the place of the host. Otherwise PRODUCTION and
     * STAGING both use the production host; every other environment uses the cert host.
     */
    private val baseUrl: String get() = System.getProperty(ApiEndpoints.SERVER_SETTING)?.takeIf { it.isNotEmpty() } ?: when(environment) {
        PWEnvironment.PRODUCTION, PWEnvironment.STAGING -> BASE_URL_PRODUCTION
        else -> BASE_URL_STAGING
    }

    /**
     * Returns a fresh builder on each read, and it is read only while the Retrofit cache is empty.
     */
    private val authOkHttpClient: OkHttpClient.Builder
        get() {
            val logging = HttpLoggingInterceptor()
            // The logging interceptor is added before the auth interceptor, so the request it logs
            // is the one before the X-Authorization header is set.
            logging.level = HttpLoggingInterceptor.Level.BODY

            val httpClient = OkHttpClient.Builder()
            httpClient.connectTimeout(REQUEST_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
            httpClient.readTimeout(REQUEST_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
            httpClient.writeTimeout(REQUEST_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
            httpClient.interceptors().add(logging)
            httpClient.interceptors().add(AutobahnRequestIntercepter())
            return httpClient
        }

    fun setEnvironment(environment: PWEnvironment) {
        this.environment = environment
        mRetrofitInitiator = null
    }

    fun pushUserLoadContentEvent(request: AutobahnRequest, callBack: CallBackAutobahn? = null) {
        // Enqueue sends the call asynchronously, so this method returns before any reply arrives.
        val callBackController: Call<SuccessResponse>? = apiAutobahn?.pushUserLoadContentEvent(request)
        callBackController?.enqueue(CallBackAutobahnController.Callback(callBack))


    }
}
