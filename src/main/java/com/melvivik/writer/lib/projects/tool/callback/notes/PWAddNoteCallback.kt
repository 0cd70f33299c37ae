/*
 * Listener for adding a note. AddNoteCallback calls onAddNoteSuccess with the built PWNote and
 * turns anything it throws into an onAddNoteError call.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionNotesCallbackNotFound

interface PWAddNoteCallback {
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun onAddNoteSuccess(note: PWNote)
    fun onAddNoteError(errorEvent: PWErrorEvent)
}
