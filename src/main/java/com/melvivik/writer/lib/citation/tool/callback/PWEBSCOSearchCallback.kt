package com.melvivik.writer.lib.citation.tool.callback

import com.melvivik.writer.lib.citation.model.ebsco.PWEBSCOSearchResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent

/**
 * The callback interface for EBSCO search results
 */
interface PWEBSCOSearchCallback {
    /**
     * Callback function triggered when a EBSCO journal search is successful
     * @param searchResponse searched EBSCO journal
     */
    fun onEBSCOSearchSuccess(searchResponse: PWEBSCOSearchResponse)

    /**
     * Callback function triggered if there is any error during an EBSCO search
     * @param errorEvent error occurred
     */
    fun onEBSCOSearchError(errorEvent: PWErrorEvent)
}
