/*
 * Runs the user-email service as a singleton. Construction builds one OkHttpClient with an
 * authorization interceptor, then a Retrofit service on it against
 * ApiEndpoints.baseUrlAuthentication. init() sets the environment and callback, then rebuilds only
 * the Retrofit layer and reuses the same client. Each request method checks authorization and
 * queues an asynchronous call with the matching ProjectUserEmailCallbacks handler. It reports
 * failures through ProjectUserEmailCallbacks.handleError, using a first code that identifies the
 * operation.
 */
package com.melvivik.writer.lib.projects.net.project

import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailAddCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailRequestCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailUpdateCallback
import com.melvivik.writer.lib.projects.tool.callback.project.ProjectUserEmailCallbacks

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiProjectUserEmailController private constructor() : ApiControllerBase()
{
    /**
     * Null when building failed; the request methods then throw at !! and report the -999 error.
     */
    private var userEmailService: ApiProjectUserEmail? = null

    /**
     * Kept so init() can rebuild Retrofit on the same client. It stays null only if construction
     * threw before build(); init's okHttpClient!! then throws into init's catch, and
     * userEmailService stays null.
     */
    private var okHttpClient: OkHttpClient? = null

    init
    {
        try
        {
            val httpClient = OkHttpClient().newBuilder()
            // Connect, read and write each get the same 120-second limit.
            httpClient.connectTimeout(120, TimeUnit.SECONDS)
            httpClient.readTimeout(120, TimeUnit.SECONDS)
            httpClient.writeTimeout(120, TimeUnit.SECONDS)

            // The listener reads the controller's state when a request runs, so a callback set
            // later by init() is used without rebuilding the client.
            httpClient.interceptors().add(PWRequestInterceptor(object : PWRequestInterceptor.RequestInterceptorListener
            {
                override fun getAuthorizationToken(): String?
                {
                    // An unauthorized state yields an empty token rather than null.
                    return if (isAuthorized()) authorizationCallback!!.getToken() else ""
                }

                override fun getContentType(): String?
                {
                    return null
                }
            }))

            val retrofit = Retrofit.Builder()
            // The base URL is fixed when Retrofit is built, so init() rebuilds the service after an
            // environment change. Retrofit rejects a malformed base URL, or one
            // whose path lacks a trailing '/', by throwing, which lands in the catch below.
            okHttpClient = httpClient.build()
            // okHttpClient is assigned before this call, so a base-URL failure still leaves a
            // client for init() to reuse.
            retrofit.baseUrl(baseUrl).client(okHttpClient!!)
            retrofit.addConverterFactory(GsonConverterFactory.create(gson))
            userEmailService = retrofit.build().create(ApiProjectUserEmail::class.java)
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Project Service Initialized")
        }
        catch (e: Exception)
        {
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                    "Generic Error Occurred")
        }

    }

    override fun getBaseUrl(): String
    {
        return ApiEndpoints.baseUrlAuthentication
    }

    fun init(environment: PWEnvironment, authorizationCallBack: PWAuthorizationCallBack)
    {
        // The environment is set before the rebuild so that baseUrl is read after the change.
        ApiEndpoints.environment = environment
        setAuthorizationCallback(authorizationCallBack)
        try
        {
            // Unlike ApiProjectControllerBase, there is no null guard, so every init() replaces
            // the service. If building throws, the assignment never happens and the previous
            // service stays in use.
            userEmailService = Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient!!)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build().create(ApiProjectUserEmail::class.java)
        }
        catch (e: Exception)
        {
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                    "Generic Error Occurred")
        }
    }

    fun requestUserEmail(callback: PWUserEmailRequestCallback? = null)
    {
        try
        {
            // When construction failed, this check can still pass; the null service then throws at
            // !! and ends in the catch.
            if (isAuthorized)
            {
                val call = userEmailService!!.requestUserEmail()
                call.enqueue(ProjectUserEmailCallbacks.RequestUserEmailCallback(callback))
                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "User Email Request")
            }
            else
            {
                // The first value identifies the operation: -40 for reading, -41 for adding, -42
                // for updating. The last value is 401 when not authorized and -999 when an
                // exception is thrown.
                ProjectUserEmailCallbacks.handleError(callback, -40, -2, 401)

                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                        "Unauthorized")
            }
        }
        catch (e: Exception)
        {
            ProjectUserEmailCallbacks.handleError(callback, -40, -2, -999)

            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                    "Generic Error Occurred")
        }
    }

    fun addUserEmail(userEmailAddress: String, callback: PWUserEmailAddCallback? = null)
    {
        try
        {
            if (isAuthorized)
            {
                // The address is sent as given, with no check here; an empty string is posted as
                // an empty field.
                val call = userEmailService!!.addUserEmail(userEmailAddress)
                call.enqueue(ProjectUserEmailCallbacks.AddUserEmailCallback(callback))
                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Add User Email Request")
            }
            else
            {
                ProjectUserEmailCallbacks.handleError(callback, -41, -2, 401)

                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                        "Unauthorized")
            }
        }
        catch (e: Exception)
        {
            ProjectUserEmailCallbacks.handleError(callback, -41, -2, -999)

            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                    "Generic Error Occurred")
        }
    }

    fun updateUserEmail(userEmailAddress: String, callback: PWUserEmailUpdateCallback? = null)
    {
        try
        {
            if (isAuthorized)
            {
                // PUT replaces the stored address, whereas addUserEmail posts to the same path.
                val call = userEmailService!!.updateUserEmail(userEmailAddress)
                call.enqueue(ProjectUserEmailCallbacks.UpdateUserEmailCallback(callback))
                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Update User Email Request")
            }
            else
            {
                ProjectUserEmailCallbacks.handleError(callback, -42, -2, 401)

                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                        "Unauthorized")
            }
        }
        catch (e: Exception)
        {
            ProjectUserEmailCallbacks.handleError(callback, -42, -2, -999)

            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                    "Generic Error Occurred")
        }
    }

    companion object
    {

        private var instance: ApiProjectUserEmailController? = null

        @Synchronized
        fun getInstance(): ApiProjectUserEmailController
        {
            if (instance == null)
            {
                instance = ApiProjectUserEmailController()
            }

            // The elvis branch cannot run, because instance was assigned under the same lock.
            return instance ?: getInstance()
        }
    }
}
