package com.melvivik.writer.lib.projects.tool.exception

import com.melvivik.writer.lib.core.tool.exception.PWExceptionBase

/**
 * This class indicates that the callback used to fetch checklists was not found
 *
 */
class PWExceptionChecklistCallbackNotFound : PWExceptionBase {
    /**
     * Both message and description go straight to PWExceptionBase; this is the only public
     * constructor.
     */
    constructor(message: String, description: String) : super(message, description)
    protected constructor(message: String, description: String, cause: Throwable) : super(message, description, cause)
}
