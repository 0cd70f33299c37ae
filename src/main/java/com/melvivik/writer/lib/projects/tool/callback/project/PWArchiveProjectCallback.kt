/*
 * Receives the outcome of archiving a project: the archive response on success, or an error event
 * on failure.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse

interface PWArchiveProjectCallback {
    fun onArchiveProjectSuccess(archiveProjectResponse: PWProjectResponse.PWArchiveProjectResponse)
    fun onArchiveProjectError(errorEvent: PWErrorEvent)
}
