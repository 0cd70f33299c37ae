/*
 * A log entry: a level, a module or custom module name, the event text, and its creation time in
 * epoch milliseconds.
 */
package com.melvivik.writer.lib.core.model.logger

import com.melvivik.writer.lib.core.tool.logger.PWLogger

/**
 * One log entry as the loggers dispatch it.
 */
class PWLog {
    /**
     * This must be set before toString runs, or reading it throws.
     */
    lateinit var level: PWLogger.Level
    var module: PWLogger.Module? = null
    var customModuleName: String? = null
    var event: String? = null
    val timestamp: Long = System.currentTimeMillis()

    override fun toString(): String {
        return "[$level] ${customModuleName ?: module}: $event"
    }
}
