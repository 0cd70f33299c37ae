/*
 * Abstract base for project responses that carries a mutable response code.
 */
package com.melvivik.writer.lib.projects.model

abstract class PWProjectBaseResponse(var responseCode: Int)
