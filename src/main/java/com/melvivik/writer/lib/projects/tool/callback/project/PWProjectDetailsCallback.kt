/*
 * Receives the outcome of a project details request: the details on success, or an error event.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.PWProjectDetails

interface PWProjectDetailsCallback {
    fun onProjectDetailsSuccess(projectDetails: PWProjectDetails)
    fun onProjectDetailsError(errorEvent: PWErrorEvent)
}
