/*
 * Tracks whether any activity of the app is in the foreground, using the resume and pause
 * callbacks of every activity once the helper is registered on the Application. A resume marks the
 * app as foreground at once, and listeners are notified only on a background-to-foreground change.
 * A pause posts a delayed check that declares the app backgrounded only if no resume arrived
 * within CHECK_DELAY (500 ms). That delay absorbs the pause-then-resume gap when switching between
 * activities, so listeners are not told background and then foreground in quick succession. A
 * single instance lives in the companion object; it is created by init or a parameterised get,
 * after which the no-argument get may be used.
 */
package com.melvivik.writer.base.util.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log

import java.util.concurrent.CopyOnWriteArrayList

/*
 * This is a helper class used to determine whether your application is in background or foreground.
 * This can be used to handle lifecycle events at application level.
 */
class ApplicationLifecycleHelper private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Handler() binds to the looper of the thread that constructs the helper, so the delayed check
     * runs on that thread.
     */
    private val handler = Handler()

    /**
     * Each notification loop walks a snapshot of this list, so listeners may add or remove
     * themselves while being notified.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    var isForeground: Boolean = false
        private set

    /**
     * True only after a resume that followed a background state; the next resume while still in
     * the foreground resets it to false.
     */
    var isBecameForeground: Boolean = false
        private set

    /*
     * this is to track the activity name that is in the foreground
     */
    var foregroundActivityName: String? = null
        private set

    /**
     * Starts true and is set by each resume and pause. The delayed check reads it to see whether a
     * resume happened after the pause that scheduled it.
     */
    private var paused = true

    /**
     * The pending background check, kept so that a later resume or pause can cancel it.
     */
    private var check: Runnable? = null

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false

        // Read before isForeground is set, so the first resume after startup, or after a completed
        // background check, reports a transition.
        val wasBackground = !isForeground

        isForeground = true

        // Cancelling the pending check here means a pause followed by a resume within 500 ms never
        // reports background.
        if (check != null) {
            handler.removeCallbacks(check!!)
        }

        if (wasBackground) {
            isBecameForeground = true
            Log.d(TAG, "Went foreground")
            for (l in listeners) {
                try {
                    // Each listener is called in its own try block, so one listener that throws
                    // does not stop the others from being notified.
                    l.onBecameForeground(activity)
                } catch (exc: Exception) {
                    Log.e(TAG, "Listener threw exception!", exc)
                }

            }
        } else {
            isBecameForeground = false
            Log.d(TAG, "Still foreground")
        }

        val componentName = activity.componentName
        // This is not cleared on pause, so it keeps the class name of the last resumed activity
        // even while the app is in the background.
        foregroundActivityName = componentName.className
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true

        // Only one check is pending at a time; a new pause replaces the earlier check, so the 500
        // ms window restarts from the latest pause.
        if (check != null) {
            handler.removeCallbacks(check!!)
        }

        handler.postDelayed(object : Runnable {
            override fun run() {
                // Example: pausing A at t=0 schedules this check for t=500. If B resumes at t=100,
                // the check is removed and paused is false. If nothing resumes, both conditions
                // hold at t=500 and listeners get onBecameBackground.
                if (isForeground && paused) {
                    isForeground = false
                    Log.d(TAG, "Went background")
                    for (l in listeners) {
                        try {
                            l.onBecameBackground()
                        } catch (exc: Exception) {
                            Log.e(TAG, "Listener threw exception!", exc)
                        }

                    }
                } else {
                    Log.d(TAG, "Still foreground")
                }
            }
        }.also { check = it }, CHECK_DELAY)
    }

    private fun updateOrientation(activity: Activity, shouldFreezeOrientation: Boolean) {
        try {
            // LOCKED keeps the current orientation, while UNSPECIFIED hands the choice back to the
            // system.
            if (shouldFreezeOrientation) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        } catch (e: Exception) {
            Log.d(TAG, "[ApplicationLifecycleHelper:onActivityCreated]Exception Occurred:" + e.message)
        }

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    interface Listener {
        fun onBecameForeground(activeActivity: Activity)

        fun onBecameBackground()
    }

    companion object {
        val TAG = ApplicationLifecycleHelper::class.java.name

        private var instance: ApplicationLifecycleHelper? = null

        private val CHECK_DELAY = 500L

        /**
         * Callbacks are registered only when the instance is first created; later calls return the
         * existing instance without registering it again.
         */
        fun init(application: Application): ApplicationLifecycleHelper? {
            if (instance == null) {
                instance = ApplicationLifecycleHelper()
                application.registerActivityLifecycleCallbacks(instance)
            }
            return instance
        }

        operator fun get(application: Application): ApplicationLifecycleHelper? {
            if (instance == null) {
                init(application)
            }
            return instance
        }

        /**
         * Falls back to the application context, and throws if no instance exists and that context
         * is not an Application.
         */
        operator fun get(context: Context): ApplicationLifecycleHelper? {
            if (instance == null) {
                val appContext = context.applicationContext
                if (appContext is Application) {
                    init(appContext)
                } else {
                    throw IllegalStateException("ApplicationLifecycleHelper is not initialised and cannot obtain the Application object")
                }
            }
            return instance
        }

        /**
         * Usable only after one of the parameterised calls has created the instance; before that
         * it throws.
         */
        fun get(): ApplicationLifecycleHelper? {
            if (instance == null) {
                throw IllegalStateException("ApplicationLifecycleHelper is not initialised - invoke at least once with parameterised init/get")
            }
            return instance
        }
    }
}
