/*
 * Receives the outcome of creating a project: the created project on success, or an error event.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.PWProject

interface PWCreateProjectCallback {
    fun onCreateProjectSuccess(project: PWProject)
    fun onCreateProjectError(errorEvent: PWErrorEvent)
}
