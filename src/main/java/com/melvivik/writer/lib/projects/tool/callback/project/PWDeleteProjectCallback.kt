/*
 * Receives the outcome of deleting a project: a delete response on success, or an error event on
 * failure.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse

interface PWDeleteProjectCallback {
    fun onDeleteProjectSuccess(deleteProjectResponse: PWProjectResponse.DeleteProjectResponse)
    fun onDeleteProjectError(errorEvent: PWErrorEvent)
}
