/*
 * Holds one Retrofit service for the project API, built against ApiEndpoints.baseUrlProject with a
 * request interceptor that gives each request the authorization callback's token. Other
 * controllers reach the service through getInstance().apiProject. init() must run first: it sets
 * the environment and the callback, then rebuilds the service so it uses them.
 */
package com.melvivik.writer.lib.projects.net.project

import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager

/**
 * Process-wide singleton: the private constructor means only getInstance() creates it, and the
 * Retrofit service is built during construction and rebuilt by init().
 */
class ApiProjectControllerBase private constructor() : ApiControllerBase()
{
    /**
     * Stays null if building the service threw; callers that dereference it with !! then throw and
     * fall into their own catch blocks.
     */
    var apiProject: ApiProject? = null
        private set

    init
    {
        initService()
    }

    override fun getBaseUrl(): String
    {
        return ApiEndpoints.baseUrlProject
    }

    private fun initService()
    {
        // This guard makes the method do nothing while a service exists, which is why init()
        // clears the field before calling it.
        if (apiProject == null)
        {
            try
            {
                apiProject = getRetrofitInstance(gson,
                        object : PWRequestInterceptor.RequestInterceptorListener
                        {
                            override fun getAuthorizationToken(): String?
                            {
                                // The interceptor gets an empty string, not null, when there is no
                                // authorization.
                                return if (isAuthorized()) authorizationCallback!!.getToken() else ""
                            }

                            override fun getContentType(): String?
                            {
                                return null
                            }
                        }).create(ApiProject::class.java)

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Project Service Initialized")
            }
            catch (e: Exception)
            {
                // The exception is dropped and apiProject stays null.
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT, "Generic Error Occurred")
            }

        }
    }

    fun init(environment: PWEnvironment, authorizationCallBack: PWAuthorizationCallBack)
    {
        ApiEndpoints.environment = environment
        setAuthorizationCallback(authorizationCallBack)
        // Without this reset, the guard in initService would keep the service built before the
        // environment change.
        apiProject = null
        initService()
    }

    companion object
    {

        private var instance: ApiProjectControllerBase? = null

        @Synchronized
        fun getInstance(): ApiProjectControllerBase
        {
            if (instance == null)
            {
                instance = ApiProjectControllerBase()
            }

            // The elvis branch cannot run here, because instance was just assigned under the same
            // lock.
            return instance ?: getInstance()
        }
    }

}
