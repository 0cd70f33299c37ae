/*
 * Exception carrying a message and a separate description, both passed to PWExceptionBase; only
 * subclasses can use the constructor that also chains a cause.
 */
package com.melvivik.writer.lib.authentication.tool.exception

import com.melvivik.writer.lib.core.tool.exception.PWExceptionBase

class PWExceptionAuthenticationCallbackNotFound : PWExceptionBase {

    constructor(message: String, description: String) : super(message, description)

    protected constructor(message: String, description: String, cause: Throwable) : super(message, description, cause)
}
