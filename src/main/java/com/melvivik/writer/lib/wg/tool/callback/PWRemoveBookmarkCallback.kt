/*
 * Given to PWWritersGuideService.removeBookmark and passed to the controller; success carries the
 * bookmark response, and the error event can be null.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse

interface PWRemoveBookmarkCallback {

    fun onRemoveBookmarkSuccess(bookmarkResponse: PWBookmarkResponse)

    fun onRemoveBookmarkError(errorEvent : PWErrorEvent?)
}
