package com.melvivik.writer.lib.projects.tool.callback.citation

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse

/**
 * Interface for reporting events related to the addition of a Citation to a Project's Citation list
 */
interface PWAddCitationToProjectCallback {
    /**
     * Called upon completing the Citation addition operation
     *
     * @param response the [PWCitationResponse.AddToProjectResponse]
     */
    fun onAddCitationToProjectSuccess(response: PWCitationResponse.AddToProjectResponse)

    /**
     * Called to report an error while adding a Citation to a Project's Citation list
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onAddCitationToProjectError(errorEvent: PWErrorEvent)
}
