/*
 * Signals that the callback used to fetch notes was not found, passing a message and a description
 * to PWExceptionBase.
 */
package com.melvivik.writer.lib.projects.tool.exception

import com.melvivik.writer.lib.core.tool.exception.PWExceptionBase

class PWExceptionNotesCallbackNotFound : PWExceptionBase {
    constructor(message: String, description: String) : super(message, description)
    protected constructor(message: String, description: String, cause: Throwable) : super(message, description, cause)
}
