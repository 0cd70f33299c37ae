/*
 * Holds a status string together with its CreateAccountOTPData payload.
 */
package com.dratetia.auth.createaccount.model

data class SendCreateAccountOTPResponse(val status: String,
                                        val data: CreateAccountOTPData)
