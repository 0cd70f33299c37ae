package com.melvivik.writer.lib.projects.tool.callback.citation

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse

/**
 * Interface for reporting events related to the deletion of a Citation
 */
interface PWDeleteCitationsCallBack {
    /**
     * Called upon completing the Citation deletion operation
     *
     * @param response the [PWCitationResponse.DeleteCitationsResponse]
     */
    fun onDeleteCitationsSuccess(response: PWCitationResponse.DeleteCitationsResponse)

    /**
     * Called to report an error while deleting a Citation
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onDeleteCitationsError(errorEvent: PWErrorEvent)
}
