/*
 * Reports updating a user email: a nullable Boolean flag on success, or an error event.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent

interface PWUserEmailUpdateCallback {
    fun onUpdateUserEmailSuccess(isEmailAdded: Boolean?)
    fun onUpdateUserEmailError(errorEvent: PWErrorEvent)
}
