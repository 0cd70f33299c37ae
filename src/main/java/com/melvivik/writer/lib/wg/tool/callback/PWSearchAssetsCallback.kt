/*
 * Passed with PWWritersGuideService.searchAssets, fuzzy by default; success gets the search
 * response, and the error event can be null.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWSearchAssetsResponse

interface PWSearchAssetsCallback {

    fun onSearchAssetsSuccess(assetsResponse: PWSearchAssetsResponse)

    fun onSearchAssetsError(errorEvent : PWErrorEvent?)
}
