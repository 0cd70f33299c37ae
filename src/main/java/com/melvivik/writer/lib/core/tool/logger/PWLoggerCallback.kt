package com.melvivik.writer.lib.core.tool.logger

import com.melvivik.writer.lib.core.model.logger.PWLog

/**
 * Entries may arrive as null, so implementations must accept null.
 */
interface PWLoggerCallback {
    /**
     * Receives a log entry.
     */
    fun logEvent(log: PWLog?)
}
