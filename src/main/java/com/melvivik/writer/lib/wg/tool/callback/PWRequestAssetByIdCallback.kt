/*
 * Passed with PWWritersGuideService.requestAssetById to the controller; success gets one asset,
 * and the error event may be null.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWAsset

interface PWRequestAssetByIdCallback{
    fun onRequestAssetByIdSuccess(assetResponse: PWAsset)

    fun onRequestAssetByIdError(errorEvent : PWErrorEvent?)
}
