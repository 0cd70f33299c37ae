/*
 * Listener for note updates. UpdateNoteCallback calls success only with 204 and reports anything
 * it throws through onUpdateNoteError.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionNotesCallbackNotFound

interface PWUpdateNoteCallback {
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun onUpdateNoteSuccess(code: Int)
    fun onUpdateNoteError(errorEvent: PWErrorEvent)
}
