package com.melvivik.writer.lib.projects.tool.callback.citation

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase

/**
 * Interface for reporting events related to the request for a List of Project Citations
 */
interface PWCitationListCallback {
    /**
     * Called upon completing the Citation List request
     *
     * @param response the [List] of [PWCitationBase]
     */
    fun onCitationListSuccess(response: List<PWCitationBase>)

    /**
     * Called to report an error while requesting the Citation List for a given Project
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onCitationListError(errorEvent: PWErrorEvent)
}
