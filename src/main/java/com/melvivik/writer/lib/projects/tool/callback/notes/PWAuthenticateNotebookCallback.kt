/*
 * Listener for notebook authentication, where success receives the Set-Cookie header value wrapped
 * in a response object.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.notes.PWNotesResponse

interface PWAuthenticateNotebookCallback {
    fun onAuthenticateNotebookSuccess(response: PWNotesResponse.AuthenticateNotebookResponse)
    fun onAuthenticateNotebookError(errorEvent: PWErrorEvent)
}
