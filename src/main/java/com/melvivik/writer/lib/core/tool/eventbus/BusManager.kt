package com.melvivik.writer.lib.core.tool.eventbus

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.squareup.otto.Bus

object BusManager {

    private val logTag = BusManager::class.java.simpleName

    private val mainBus = MainThreadBus()

    /**
     * Bus that always delivers posted events on the main thread.
     */
    class MainThreadBus : Bus() {
        private val mainHandler = Handler(Looper.getMainLooper())

        // Otto's default Bus checks that it is called on the main thread and throws otherwise, so
        // posts from other threads are handed to the main looper.
        override fun post(event: Any) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event)
            } else {
                // Off the main thread, delivery is deferred and the caller returns before
                // subscribers run.
                mainHandler.post { super.post(event) }
            }
        }

        // Registration off the main thread is handed to the main looper as well.
        override fun register(target: Any) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.register(target)
            } else {
                mainHandler.post { super.register(target) }
            }
        }
    }

    /**
     * post
     *
     * Posts an event to the registered subscribers
     */
    fun post(event: Any) {
        // Failures, including off-thread unregister calls, are only logged at debug level and
        // never reach the caller.
        try {
            mainBus.post(event)
        } catch (e: Exception) {
            Log.d(logTag, "[BusManager:post]Exception Occurred:${e.message}")
        }
    }

    /**
     * register
     *
     * Registers an object to receive events
     */
    fun register(target: Any) {
        try {
            mainBus.register(target)
        } catch (e: Exception) {
            Log.d(logTag, "[BusManager:register]Exception Occurred:${e.message}")
        }
    }

    /**
     * unregister
     *
     * Unregisters an object from receiving events
     */
    fun unregister(target: Any) {
        try {
            mainBus.unregister(target)
        } catch (e: Exception) {
            Log.d(logTag, "[BusManager:unregister]Exception Occurred:${e.message}")
        }
    }
}
