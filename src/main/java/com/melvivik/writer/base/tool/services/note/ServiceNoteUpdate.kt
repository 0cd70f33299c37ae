/*
 * Updates or deletes a note on the server, removing chosen attachments before the update and
 * uploading new ones after it. The service acts as its own callback for all three notebook
 * requests, and mAssetItemsToDelete, mAssetItemToDelete and the inherited noteToProcess and
 * mSelectedAssets hold progress between calls. The eight-argument updateNote starts a loop:
 * processSaveNoteChanges deletes the first pending asset, onDeleteNoteAssetSuccess removes it from
 * the list and calls back in, and once the list is empty the seven-argument updateNote sends the
 * note. An error from any request ends the chain with a broadcast status.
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
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.net.notes.PWNotebookService
import com.melvivik.writer.lib.projects.tool.callback.notes.PWDeleteNoteAssetCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWDeleteNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWUpdateNoteCallback

/**
 * ServiceNoteUpdate is responsible for handling / processing for updates and deletes of notes. For an update, the note details
 * are processed, then any attachments are processed. For deletes, the note itself will be removed.
 */
class ServiceNoteUpdate : ServiceNotebook(), PWUpdateNoteCallback, PWDeleteNoteCallback, PWDeleteNoteAssetCallback {
    /**
     * The asset whose delete request is in flight, so the success callback knows which item to log
     * and remove.
     */
    private var mAssetItemToDelete: NoteAsset.AssetItem? = null
    /**
     * Pending deletions; the eight-argument updateNote assigns the caller's list itself, so that
     * list shrinks as deletes succeed.
     */
    private var mAssetItemsToDelete = ArrayList<NoteAsset.AssetItem>()

    override fun onBind(intent: Intent): IBinder? {
        return BinderNoteUpdate(this)
    }

    fun updateNote(selectedProject: PWProject,
                   noteToUpdate: PWNote?,
                   selectedAssets: NoteAsset.AssetItems,
                   activity: Activity,
                   tag: String,
                   eventKey: String,
                   screenName: String) {
        setSelectedProject(selectedProject)

        setAnalyticsValues(activity, tag, eventKey, screenName)

        setServiceMode(ServiceConst.ServiceMode(1141))

        if (UiCommon.isNetworkConnected(this)) {

            // noteToUpdate may be null in the signature, but the !! below throws before any
            // request is sent.
            noteToProcess = noteToUpdate
            mNoteId = noteToUpdate?.noteId
            mSelectedAssets = selectedAssets

            // Throws if the project, its id or the note is null.
            PWNotebookService.updateNote(getSelectedProject()?.getProjectId()!!, noteToUpdate!!, this)

            Log.d(TAG, "Updating project:" + noteToUpdate.noteTitle)

            // The result arrives in onUpdateNoteSuccess or onUpdateNoteError.
            broadcastStatus(ServiceConst.ServiceStatus(2127))
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    fun deleteNote(selectedProject: PWProject,
                   noteToUpdate: PWNote,
                   activity: Activity,
                   tag: String,
                   eventKey: String,
                   screenName: String) {

        setSelectedProject(selectedProject)

        setAnalyticsValues(activity, tag, eventKey, screenName)

        // noteToProcess is set before the network check, because the callbacks use it for
        // analytics.
        noteToProcess = noteToUpdate

        setServiceMode(ServiceConst.ServiceMode(1142))

        if (UiCommon.isNetworkConnected(this)) {

            // noteId!! throws for a note that has no server id yet.
            PWNotebookService.deleteNote(getSelectedProject()?.getProjectId()!!, noteToUpdate.noteId!!, this)

            broadcastStatus(ServiceConst.ServiceStatus(2129))
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    /**
     * Uses update mode because asset deletes only happen as part of saving note changes; the
     * result arrives in onDeleteNoteAsset callbacks.
     */
    private fun deleteNoteAsset(noteId: String, assetName: String) {
        setServiceMode(ServiceConst.ServiceMode(1141))

        if (UiCommon.isNetworkConnected(this)) {

            PWNotebookService.deleteNoteAsset(getSelectedProject()?.getProjectId()!!, noteId, assetName, this)

            broadcastStatus(ServiceConst.ServiceStatus(2131))
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    /**
     * Entry point for saving with deletions; it does no network check of its own, because
     * processSaveNoteChanges does.
     */
    fun updateNote(selectedProject: PWProject,
                   noteToUpdate: PWNote?,
                   selectedAssets: NoteAsset.AssetItems,
                   assetItemsToDelete: ArrayList<NoteAsset.AssetItem>,
                   activity: Activity,
                   tag: String,
                   eventKey: String,
                   screenName: String) {

        setSelectedProject(selectedProject)

        setAnalyticsValues(activity, tag, eventKey, screenName)

        noteToProcess = noteToUpdate

        mSelectedAssets = selectedAssets
        mAssetItemsToDelete = assetItemsToDelete

        setServiceMode(ServiceConst.ServiceMode(1141))

        processSaveNoteChanges()
    }

    // Deletes the pending assets one at a time, then updates the note itself.
    private fun processSaveNoteChanges() {
        if (UiCommon.isNetworkConnected(this)) {

            // Each pass handles only the first pending item; with three pending assets, this
            // branch runs three times before the note update.
            if (mAssetItemsToDelete.size > 0) {
                mAssetItemToDelete = mAssetItemsToDelete[0]

                deleteNoteAsset(noteToProcess?.noteId!!, mAssetItemToDelete?.getAssetName()!!)
            }
            else {
                // Reuses the stored activity and analytics values, which resets them to
                // themselves; activity!! throws if none was stored.
                updateNote(getSelectedProject()!!, noteToProcess, mSelectedAssets, this.activity!!, this.tag, this.eventKey, this.screenName)
            }

        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    override fun onUpdateNoteSuccess(responseCode: Int) {
        Log.d(TAG, "Updated note Successfully. Response code:" + responseCode)

        // Success analytics are recorded before any new attachments are uploaded.
        processNoteAnalyticsEvent(getSelectedProject(), noteToProcess, "success",  null)

        // For example, with one new asset the upload starts, and with none the save finishes at
        // once.
        if (mSelectedAssets.assetItemsCount > 0) {
            uploadAttachment()
        }
        else {
            processNoteSuccess()
        }
    }

    override fun onUpdateNoteError(errorEvent: PWErrorEvent) {
        processError(errorEvent)
    }

    override fun onDeleteNoteSuccess(responseCode: Int) {
        Log.d(TAG, "Deleted note Successfully. Response code:" + responseCode)

        processNoteAnalyticsEvent(getSelectedProject(), noteToProcess, "success",  null)
        processNoteSuccess()
    }

    override fun onDeleteNoteError(errorEvent: PWErrorEvent) {
        processError(errorEvent)
    }

    /**
     * Shared by the update and delete failures: it logs, records a failure event and broadcasts,
     * with no retry.
     */
    private fun processError(errorEvent: PWErrorEvent) {
        val errorMessageDescription = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, errorMessageDescription)

        val nonLocalizedAnalyticsDescription = String.format(getString(R.string.analytics_debugMessageError),
                errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
        processNoteAnalyticsEvent(getSelectedProject(), noteToProcess, "failure", nonLocalizedAnalyticsDescription)

        broadcastStatus(ServiceConst.ServiceStatus(2120))
    }

    /**
     * Removes the deleted asset from the pending list and continues with the remaining changes.
     */
    override fun onDeleteNoteAssetSuccess(responseCode: Int) {
        Log.d(TAG, "Note Asset Deleted Successfully. Response code:" + responseCode + ", NoteTitle:" +
                noteToProcess?.noteTitle + ", Asset title: " + mAssetItemToDelete?.getAssetName())

        processNoteAttachmentAnalyticsEvent("remove_note_attachment", getSelectedProject(), noteToProcess, mAssetItemToDelete, "success",  null)

        // Removing the item before calling back in is what moves the loop forward; without it, the
        // same asset would be deleted again on every pass.
        mAssetItemsToDelete.remove(mAssetItemToDelete)
        mAssetItemToDelete = null

        processSaveNoteChanges()
    }

    /**
     * A failed asset delete stops the chain: the item stays in mAssetItemsToDelete and the note
     * itself is never updated.
     */
    override fun onDeleteNoteAssetError(errorEvent: PWErrorEvent) {
        val errorMessageDescription = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, errorMessageDescription)

        val nonLocalizedAnalyticsDescription = String.format(getString(R.string.analytics_debugMessageError),
                errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
        processNoteAttachmentAnalyticsEvent("remove_note_attachment", getSelectedProject(), noteToProcess, mAssetItemToDelete, "failure",  nonLocalizedAnalyticsDescription)

        broadcastStatus(ServiceConst.ServiceStatus(2120))
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed; the intent is ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    class BinderNoteUpdate(private val serviceNoteUpdate: ServiceNoteUpdate) : Binder() {
        fun getNotebookService(): ServiceNoteUpdate {
            return serviceNoteUpdate
        }
    }

    companion object {
        private val TAG = ServiceNoteUpdate::class.java.simpleName
    }
}
