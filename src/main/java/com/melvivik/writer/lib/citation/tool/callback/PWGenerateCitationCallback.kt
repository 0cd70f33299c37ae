package com.melvivik.writer.lib.citation.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent

/**
 * On success the generated citation arrives as a String. The error event is nullable, so
 * implementations must handle a null event.
 */
interface PWGenerateCitationCallback {
    /**
     * Callback function triggered when a citation is generated successfully
     * @param citationSuccess generated citation
     */
    fun onGenerateCitationSuccess(citationSuccess: String)

    /**
     * Callback function triggered if there is any error while generating a citation
     * @param errorEvent error occurred
     */
    fun onGenerateCitationError(errorEvent: PWErrorEvent?)
}
