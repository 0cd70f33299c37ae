package com.melvivik.writer.lib.projects.tool.callback.citation

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase

/**
 * Interface for reporting events related to the request of a Citation
 */
interface PWSingleCitationCallback {

    /**
     * Called upon completing the Citation request
     *
     * @param citationBase the [PWCitationBase]
     */
    fun onRequestSingleCitationSuccess(citationBase: PWCitationBase)

    /**
     * Called to report an error while requesting a Citation
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onRequestSingleCitationError(errorEvent: PWErrorEvent)
}
