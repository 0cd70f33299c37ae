/*
 * Listener for attachment uploads. AddNoteAssetCallback calls success only with 200 and reports
 * anything it throws through onUploadAssetError.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionNotesCallbackNotFound

interface PWUploadNoteAssetCallback {
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun onUploadNoteAssetSuccess(code: Int)
    fun onUploadAssetError(errorEvent: PWErrorEvent)
}
