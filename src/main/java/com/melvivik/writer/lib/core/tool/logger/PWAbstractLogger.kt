/*
 * Holds the level and the two enable flags that PWLogger requires, starting them from the
 * constructor arguments; the init block always replaces the VERBOSE default with the passed level.
 */
package com.melvivik.writer.lib.core.tool.logger

abstract class PWAbstractLogger internal constructor
    (
    level: PWLogger.Level,
    loggerEnabled: Boolean,
    printerEnabled: Boolean
) : PWLogger {

    override var loggerLevel: PWLogger.Level = PWLogger.Level.VERBOSE

    init {
        this.loggerLevel = level
    }

    override var isLoggerEnabled: Boolean = loggerEnabled

    override var isPrintEnabled: Boolean = printerEnabled
}
