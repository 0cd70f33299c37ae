/*
 * Filters events by the configured level and packs each one that passes into a PWLog. It then
 * hands the PWLog to dispatch, which can deliver it both to the registered PWLoggerCallback and to
 * Android Logcat. The two logEvent overloads differ only in how the module is given: either a
 * PWLogger.Module, or a free name stored under Module.OTHER. Until setLoggerCallback runs, only
 * printing can happen.
 */
package com.melvivik.writer.lib.core.tool.logger

import android.util.Log

import com.melvivik.writer.lib.core.model.logger.PWLog

/**
 * Basic implementation of a logger.
 */
internal class SimpleLogger internal constructor(level: PWLogger.Level,
                                                 printEnabled: Boolean,
                                                 loggerEnabled: Boolean)

    : PWAbstractLogger(level, printEnabled, loggerEnabled) {

    private var loggerCallback: PWLoggerCallback? = null

    fun logEvent(level: PWLogger.Level, module: PWLogger.Module, event: String) {
        // loggerLevel comes from PWAbstractLogger; an event rejected by its includes check is
        // dropped before any PWLog is built.
        if (loggerLevel.includes(level)) {
            val log = PWLog()
            log.level = level
            log.module = module
            log.event = event
            dispatch(log)
        }
    }

    fun logEvent(level: PWLogger.Level, moduleName: String, event: String) {
        if (loggerLevel.includes(level)) {
            val log = PWLog()
            log.level = level
            // The Logcat tag in dispatch comes from OTHER's moduleName, not from the name passed
            // here.
            log.module = PWLogger.Module.OTHER
            log.customModuleName = moduleName
            log.event = event
            dispatch(log)
        }
    }

    /**
     * Each call replaces the previous callback.
     */
    fun setLoggerCallback(loggerCallback: PWLoggerCallback) {
        this.loggerCallback = loggerCallback
    }

    /**
     * @param log The log to dispatch to any active logger processors.
     */
    private fun dispatch(log: PWLog) {

        // The two checks are independent, so one log can go to the callback, to Logcat, to both or
        // to neither.
        if (isLoggerEnabled) {
            loggerCallback?.logEvent(log)
        }
        if (isPrintEnabled) {
            when(log.level) {
                PWLogger.Level.VERBOSE -> Log.v(log.module?.moduleName, log.toString())
                PWLogger.Level.DEBUG -> Log.d(log.module?.moduleName, log.toString())
                PWLogger.Level.INFO -> Log.i(log.module?.moduleName, log.toString())
                PWLogger.Level.WARN -> Log.w(log.module?.moduleName, log.toString())
                PWLogger.Level.ERROR -> Log.e(log.module?.moduleName, log.toString())
                PWLogger.Level.ASSERT -> Log.wtf(log.module?.moduleName, log.toString())
            }
        }
    }

}
