/*
 * Receives the outcome of listing projects: the list response on success, or an error event on
 * failure.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse

interface PWProjectsCallback {
    fun onProjectsSuccess(projectsResponse: PWProjectResponse.ProjectsResponse)
    fun onProjectsError(errorEvent: PWErrorEvent)
}
