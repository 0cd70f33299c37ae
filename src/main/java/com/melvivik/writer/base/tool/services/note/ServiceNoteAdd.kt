/*
 * Creates a note on the server for the chosen project through PWNotebookService, then either
 * uploads the selected attachments through the inherited uploadAttachment or finishes with
 * processNoteSuccess. A client binds with BinderNoteAdd and calls addNote, and the service itself
 * receives the result as PWAddNoteCallback. The inherited fields noteToProcess, mNoteId and
 * mSelectedAssets carry state from addNote into the callbacks, so addNote must run before either
 * callback fires. Progress and outcomes are reported only as broadcast status codes.
 */
package com.melvivik.writer.base.tool.services.note

import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.net.notes.PWNotebookService
import com.melvivik.writer.lib.projects.tool.callback.notes.PWAddNoteCallback

/**
 * ServiceNoteAdd is responsible for handling the processing of creating notes and attachments.
 * The note is processed first and then the attachments for the new note are processed.
 */
class ServiceNoteAdd : ServiceNotebook(), PWAddNoteCallback {
    /**
     * Binding broadcasts a status code, then returns a binder that hands clients this same
     * instance.
     */
    override fun onBind(intent: Intent): IBinder? {
        broadcastStatus(ServiceConst.ServiceStatus(2143))
        return BinderNoteAdd(this)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        broadcastStatus(ServiceConst.ServiceStatus(2144))
        return super.onUnbind(intent)
    }

    fun addNote(selectedProject: PWProject,
                noteTitle: String,
                noteDescription: String?,
                selectedSource: PWCitationBase?,
                noteColor: PWNote.NoteColor,
                selectedAssets: NoteAsset.AssetItems,
                clippedText: String? = null,
                noteClipper: Boolean = false,
                activity: Activity, tag: String, eventKey: String, screenName: String) {
        // The project and analytics values are stored before the network check, so they are set
        // even when no request is sent.
        setSelectedProject(selectedProject)

        setAnalyticsValues(activity, tag, eventKey, screenName)

        setServiceMode(ServiceConst.ServiceMode(1140))

        if (UiCommon.isNetworkConnected(this)) {

            // mSelectedAssets is assigned only when connected, and onAddNoteSuccess reads it to
            // choose between uploading and finishing.
            mSelectedAssets = selectedAssets

            val noteToCreate = PWNote(noteTitle, noteDescription, noteColor, selectedSource?.id, clippedText, noteClipper)

            noteToProcess = noteToCreate

            // The !! throws if there is no selected project or it has no id; noteToProcess was
            // assigned just above, so it is not null here.
            PWNotebookService.addNote(getSelectedProject()?.getProjectId()!!, noteToProcess!!, this)

            broadcastStatus(ServiceConst.ServiceStatus(2124))

        } else {
            // When offline, no request is sent and no callback will follow, so this status is the
            // only outcome.
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    override fun onAddNoteSuccess(note: PWNote) {
        Log.d(TAG, "Created Note Successfully. ProjectName:" + note.noteTitle + " [" + note.noteId + "]")

        if (mSelectedAssets.assetItemsCount > 0) {

            // The server's note replaces the local one so that the upload uses its noteId; for
            // example, with two assets this branch uploads, and with zero it finishes at once.
            noteToProcess = note
            mNoteId = note.noteId

            uploadAttachment()
        }
        else {
            processNoteSuccess()
        }

        // Success analytics are recorded on both branches, after the upload has only been started.
        processNoteAnalyticsEvent(getSelectedProject(), note, "success", null)
    }

    override fun onAddNoteError(errorEvent: PWErrorEvent) {
        val errorMessageDescription = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, errorMessageDescription)

        val nonLocalizedAnalyticsDescription = String.format(getString(R.string.analytics_debugMessageError), errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
        // The failure event uses noteToProcess, the locally built note that has no server id.
        processNoteAnalyticsEvent(getSelectedProject(), noteToProcess, "failure", nonLocalizedAnalyticsDescription)

        broadcastStatus(ServiceConst.ServiceStatus(2120))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    class BinderNoteAdd(private val serviceNoteAdd: ServiceNoteAdd) : Binder() {
        fun getNotebookService(): ServiceNoteAdd {
            return serviceNoteAdd
        }
    }

    companion object {
        private val TAG = ServiceNoteAdd::class.java.simpleName
    }
}
