/*
 * Handed over with PWWritersGuideService.requestAssets for a course and lesson; success gets the
 * guide response, and the error may be null.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWGuideBaseResponse

interface PWRequestAssetsCallback {

    fun onRequestAssetsSuccess(assetsResponse: PWGuideBaseResponse)

    fun onRequestAssetsError(errorEvent : PWErrorEvent?)
}
