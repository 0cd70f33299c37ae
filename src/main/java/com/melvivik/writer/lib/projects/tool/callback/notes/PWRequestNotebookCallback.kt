/*
 * Listener for notebook fetches. The error method is called at most once per
 * RequestNotebookCallback, which then drops it.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.notes.PWNotebook

interface PWRequestNotebookCallback {
    fun onRequestNotebookSuccess(notebook: PWNotebook)
    fun onRequestNotebookError(errorEvent: PWErrorEvent)
}
