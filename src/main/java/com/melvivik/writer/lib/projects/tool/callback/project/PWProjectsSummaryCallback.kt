/*
 * Receives the outcome of a project summary request: the summary list response on success, or an
 * error event.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse

interface PWProjectsSummaryCallback {
    fun onProjectsSummarySuccess(projectsResponse: PWProjectResponse.ProjectsSummaryResponse)
    fun onProjectsSummaryError(errorEvent: PWErrorEvent)
}
