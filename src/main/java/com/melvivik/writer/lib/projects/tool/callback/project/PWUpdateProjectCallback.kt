/*
 * Receives the outcome of updating a project: the updated project on success, or an error event.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.PWProject

interface PWUpdateProjectCallback {
    fun onUpdateProjectSuccess(project: PWProject)
    fun onUpdateProjectError(errorEvent: PWErrorEvent)
}
