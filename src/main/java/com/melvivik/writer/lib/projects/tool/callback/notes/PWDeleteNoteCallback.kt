/*
 * Listener for note deletion, where DeleteNoteCallback calls success only with code 204.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.melvivik.writer.lib.core.net.PWErrorEvent

interface PWDeleteNoteCallback {
    fun onDeleteNoteSuccess(code: Int)
    fun onDeleteNoteError(errorEvent: PWErrorEvent)
}
