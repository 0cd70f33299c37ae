/*
 * Reports a user email request: a nullable availability flag on success, or an error event.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent

interface PWUserEmailRequestCallback {
    fun onRequestUserEmailSuccess(isEmailAvailable: Boolean?)
    fun onRequestUserEmailError(errorEvent: PWErrorEvent)
}
