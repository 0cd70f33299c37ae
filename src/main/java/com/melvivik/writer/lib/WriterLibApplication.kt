/*
 * Application subclass that stores itself as the process-wide instance in onCreate, reports the
 * installed version name and guards two pieces of shared state. Writes to authenticationSession
 * and to ApiEndpoints.environment go through shouldAllow, which checks the source file names on
 * the current call stack; when none of them matches, the write is dropped without any error.
 * getApplicationVersion reads through the stored instance, so onCreate must have run first.
 */
package com.melvivik.writer.lib

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiEndpoints

open class WriterLibApplication : Application() {

    companion object {

        private val TAG: String = WriterLibApplication::class.java.simpleName

        private const val CLASS_NAME_PW_AUTHENTICATION = "Authentication"
        private const val CLASS_NAME_PW_AUTHENTICATION_CONTROLLER = "ApiAuthenticationController"
        private const val CLASS_NAME_PW_AUTHENTICATION_SERVICE = "PWAuthenticationService"

        private const val DEFAULT_VERSION_NAME = "10.0.0"

        /**
         * Set only in onCreate; getApplicationVersion and the update-check model reach the
         * application through getApplicationInstance.
         */
        private var instance: WriterLibApplication? = null

        fun getApplicationInstance(): WriterLibApplication {
            return instance ?: getApplicationInstance()
        }
    }

    fun getApplicationVersion(): String {
        // Falls back to DEFAULT_VERSION_NAME when the package has no version name or cannot be
        // found, so callers get a non-null string.
        var appVersion = DEFAULT_VERSION_NAME
        val context: WriterLibApplication = getApplicationInstance()
        try {
            val pManager: PackageManager = context.getPackageManager()
            val packageInfo = pManager.getPackageInfo(context.packageName, 0)
            if (packageInfo != null && packageInfo.versionName != null) {
                appVersion = packageInfo.versionName!!
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.d(TAG, "Exception Occurred: " + e.message)
            return DEFAULT_VERSION_NAME
        }
        return appVersion
    }

    /**
     * A write from a caller that fails shouldAllow is ignored and the old value stays; reads are
     * not restricted.
     */
    var authenticationSession: String? = null
        set(value) {
            if (shouldAllow()) {
                field = value
            }
        }

    fun setEnvironment(mEnvironment: PWEnvironment) {
        if (shouldAllow()) {
            ApiEndpoints.environment = mEnvironment
        }
    }

    /**
     * Only callers from authentication-related source files may change protected state.
     */
    private fun shouldAllow(): Boolean {
        // Every frame of the current thread's stack is checked, so a matching file anywhere in the
        // call chain grants access, not only the direct caller; frames with no file name are
        // skipped.
        val stackTrace = Thread.currentThread().stackTrace
        var callerFileName: String?
        for (aStackTrace in stackTrace) {
            callerFileName = aStackTrace?.fileName
            if (callerFileName != null && callerFileName.contains(CLASS_NAME_PW_AUTHENTICATION_SERVICE)) {
                return true
            }
            if (callerFileName != null && callerFileName.contains(CLASS_NAME_PW_AUTHENTICATION_CONTROLLER)) {
                return true
            }
            if (callerFileName != null && callerFileName.contains(CLASS_NAME_PW_AUTHENTICATION)) {
                return true
            }
        }
        return false
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "[WriterLibApplication::onCreate()]")
        instance = this
    }

    override fun onTerminate() {
        super.onTerminate()
        Log.d(TAG, "[WriterLibApplication::onTerminate()]")
    }
}
