/*
 * An exception that carries a short message and a separate description; both constructors store
 * the two strings, and the protected one also passes a cause to the superclass.
 */
package com.melvivik.writer.lib.core.tool.exception

/**
 * PWExceptionBase
 *
 * An exception representing an unexpected error condition during use.
 */
open class PWExceptionBase : Exception {

    constructor(message: String, description: String) : super(message) {
        this.message = message
        this.description = description
    }

    protected constructor(
        message: String,
        description: String,
        cause: Throwable
    ) : super(message, cause) {
        this.message = message
        this.description = description
    }

    override val message: String
    val description: String
}
