package com.melvivik.writer.lib.core.tool.logger

/**
 * Logging Manager to manage the dispatching of log events.
 */
object PWLoggerManager {

    /**
     * The controller is updated first so the initialization event is filtered and routed with the
     * new level, flags and callback. Swapping the two calls would log it under whatever the
     * controller held before.
     */
    fun initializeLogger(loggerCallback: PWLoggerCallback, level: PWLogger.Level, loggerEnabled: Boolean, printEnabled: Boolean) {
        LoggerController.getInstance().updateLogger(loggerCallback, level, loggerEnabled, printEnabled)
        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.LOGGER, PWLoggerEvents.EVENT_LOGGER_INITIALIZED)
    }

    /**
     * These properties read and write the controller's state directly with no copy here, so a
     * change made through any of them is seen by every later log call.
     */
    var logLevel: PWLogger.Level
        get() = LoggerController.getInstance().getLevel()
        set(level) {
            LoggerController.getInstance().setLevel(level)
        }

    var isLoggerEnabled: Boolean
        get() = LoggerController.getInstance().isLoggerEnabled()
        set(loggerEnabled) {
            LoggerController.getInstance().setLoggerEnabled(loggerEnabled)
        }

    var isPrintEnabled: Boolean
        get() = LoggerController.getInstance().isPrintEnabled()
        set(printEnabled) {
            LoggerController.getInstance().setPrintEnabled(printEnabled)
        }

    /**
     * Used to log information for Events.
     * @param level log level type
     * @param module log module
     * @param event event to log
     */
    fun log(level: PWLogger.Level, module: PWLogger.Module, event: String) {
        LoggerController.getInstance().logEvent(level, module, event)
    }

    /**
     * Used to log information for Events.
     * @param level log level type
     * @param moduleName log module name
     * @param event event to log
     */
    fun log(level: PWLogger.Level, moduleName: String, event: String) {
        LoggerController.getInstance().logEvent(level, moduleName, event)
    }

}
