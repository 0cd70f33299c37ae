/*
 * Passed with PWWritersGuideService.requestBookmarks for a user id; success gets the bookmarks
 * response, and the error event can be null.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWBookmarksResponse

interface PWRequestBookmarksCallback {

    fun onRequestBookmarkSuccess(bookmarksResponse: PWBookmarksResponse)

    fun onRequestBookmarkError(errorEvent : PWErrorEvent?)
}
