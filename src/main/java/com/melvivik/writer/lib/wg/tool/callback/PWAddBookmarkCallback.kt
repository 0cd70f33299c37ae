/*
 * Passed with PWWritersGuideService.addBookmark to the controller; success takes a bookmark
 * response, while the error event may be null.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse

interface PWAddBookmarkCallback {

    fun onAddBookmarkSuccess(bookmarkResponse: PWBookmarkResponse)

    fun onAddBookmarkError(errorEvent : PWErrorEvent?)
}
