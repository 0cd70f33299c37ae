/*
 * A process-wide singleton that sends log events and settings to one SimpleLogger, which starts at
 * VERBOSE level with logging and printing both disabled. Its getters and setters read and write
 * that logger's fields directly, and updateLogger sets the callback, the level and both flags in
 * one call.
 */
package com.melvivik.writer.lib.core.tool.logger

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
class LoggerController private constructor() {

    private var logger: SimpleLogger = SimpleLogger(PWLogger.Level.VERBOSE, false, false)

    fun logEvent(level: PWLogger.Level, module: PWLogger.Module, event: String) {
        logger.logEvent(level, module, event)
    }

    fun logEvent(level: PWLogger.Level, moduleName: String, event: String) {
        logger.logEvent(level, moduleName, event)
    }

    companion object {
        private var instance: LoggerController? = null

        @Synchronized
        fun getInstance(): LoggerController {

            if (instance == null) {
                instance = LoggerController()
            }

            return instance ?: getInstance()
        }
    }

    fun getLevel(): PWLogger.Level {
        return logger.loggerLevel
    }

    /**
     * The new level applies to every caller, since all of them share the single logger.
     */
    fun setLevel(level: PWLogger.Level) {
        logger.loggerLevel = level
    }

    fun isLoggerEnabled(): Boolean {
        return logger.isLoggerEnabled
    }

    fun setLoggerEnabled(loggerEnabled: Boolean) {
        logger.isLoggerEnabled = loggerEnabled
    }

    fun isPrintEnabled(): Boolean {
        return logger.isPrintEnabled
    }

    fun setPrintEnabled(printEnabled: Boolean) {
        logger.isPrintEnabled = printEnabled
    }

    fun setLoggerCallback(loggerCallback: PWLoggerCallback) {
        logger.setLoggerCallback(loggerCallback)
    }

    /**
     * This has the same effect as calling setLoggerCallback, setLevel, setLoggerEnabled and
     * setPrintEnabled in that order.
     */
    fun updateLogger(loggerCallback: PWLoggerCallback, level: PWLogger.Level, loggerEnabled: Boolean, printEnabled: Boolean) {
        logger.setLoggerCallback(loggerCallback)
        logger.loggerLevel = level
        logger.isLoggerEnabled = loggerEnabled
        logger.isPrintEnabled = printEnabled
    }
}
