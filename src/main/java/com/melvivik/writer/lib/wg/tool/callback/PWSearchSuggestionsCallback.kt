/*
 * Handed to PWWritersGuideService.requestSearchSuggestions, where history defaults to enabled;
 * success gets the suggestions, and implementations must accept a null error event.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWSearchSuggestionsResponse

interface PWSearchSuggestionsCallback {

    fun onSearchSuggestionsSuccess(searchSuggestionsResponse: PWSearchSuggestionsResponse)

    fun onSearchSuggestionsError(errorEvent : PWErrorEvent?)
}
