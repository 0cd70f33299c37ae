/*
 * Listener for attachment deletion, where DeleteNoteAssetCallback calls success only with code
 * 200.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.melvivik.writer.lib.core.net.PWErrorEvent

interface PWDeleteNoteAssetCallback {
    fun onDeleteNoteAssetSuccess(code: Int)
    fun onDeleteNoteAssetError(errorEvent: PWErrorEvent)
}
