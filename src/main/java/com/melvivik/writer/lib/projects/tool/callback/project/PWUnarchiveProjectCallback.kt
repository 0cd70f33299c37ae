/*
 * Receives the outcome of unarchiving a project: the unarchive response on success, or an error
 * event on failure.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse

interface PWUnarchiveProjectCallback {
    fun onUnarchiveProjectSuccess(unarchiveProjectResponse: PWProjectResponse.PWUnarchiveProjectResponse)
    fun onUnarchiveProjectError(errorEvent: PWErrorEvent)
}
