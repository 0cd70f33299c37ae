/*
 * Wraps a single string payload that may be null, so callers must handle null.
 */
package com.dratetia.auth.createaccount.model

data class CreateAccountResponse( val data: String?)
