/*
 * Uploads a note's selected attachments one at a time and requests a project's notebook, reporting
 * each step through broadcastStatus and pushing analytics events. uploadAttachment starts one
 * upload with this object as callback; onUploadNoteAssetSuccess removes that item and calls
 * uploadAttachment again until the queue is empty, then processNoteSuccess runs. mSelectedAssets,
 * mAssetToUpload, mNoteId and the selected project are the state shared across these callbacks.
 * Subclasses must set mNoteId before uploading. They must also call setAnalyticsValues before any
 * analytics event is built with a non-null project and note.
 */
package com.melvivik.writer.base.tool.services.note

import android.app.Activity
import android.content.Context
import android.util.Log
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.services.ServiceBase
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNotebook
import com.melvivik.writer.lib.projects.model.notes.PWNotebookRequest
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.net.notes.PWNotebookService
import com.melvivik.writer.lib.projects.tool.callback.notes.PWRequestNotebookCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWUploadNoteAssetCallback
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionNotesCallbackNotFound
import com.dratetia.auth.AuthenticationHelper
import java.util.Locale

/**
 * Implements both upload and notebook callbacks, so the service itself is passed as the listener
 * to PWNotebookService.
 */
abstract class ServiceNotebook : ServiceBase(), PWUploadNoteAssetCallback, PWRequestNotebookCallback {

    /**
     * Note described by the analytics events; when null, both analytics methods do nothing.
     */
    protected var noteToProcess: PWNote? = null
    /**
     * Attachments still waiting to upload; each successful upload removes its item, so the count
     * reaching zero marks the end of the loop.
     */
    protected var mSelectedAssets: NoteAsset.AssetItems = NoteAsset.AssetItems()

    private var mSelectedProject: PWProject? = null
    /**
     * Item whose upload is in flight; the success callback removes exactly this item and the error
     * callback reports it.
     */
    private var mAssetToUpload: NoteAsset.AssetItem? = null
    /**
     * Id of the note that uploads attach to; unwrapped with !! in uploadAttachment.
     */
    protected var mNoteId: String? = null

    // Analytics members
    protected var activity: Activity? = null
        /**
         * Private setters leave setAnalyticsValues as the only way to change these four values.
         */
        private set
    protected var tag: String = ""
        private set
    protected var eventKey: String = ""
        private set
    protected var screenName: String = ""
        private set

    /**
     * Falls back to the application's default project on first access and caches it. Later calls
     * return the cached value until setSelectedProject replaces it.
     */
    protected fun getSelectedProject(): PWProject? {
        if (mSelectedProject == null) {
            mSelectedProject = WriterApplication.getInstance().defaultProject
        }

        return mSelectedProject
    }

    protected fun setSelectedProject(selectedProject: PWProject) {
        this.mSelectedProject = selectedProject
    }

    /**
     * Must run before analytics are pushed, because both analytics methods unwrap activity with
     * !!.
     */
    protected fun setAnalyticsValues(activity: Activity, tag: String, eventKey: String, screenName: String) {
        this.activity = activity
        this.tag = tag
        this.eventKey = eventKey
        this.screenName = screenName
    }

    /**
     * One step of the upload loop. With nothing left it goes straight to processNoteSuccess. When
     * offline it broadcasts 2119 and stops, leaving the queue untouched for a later call.
     */
    @Throws(PWExceptionNotesCallbackNotFound::class)
    protected fun uploadAttachment() {
        mAssetToUpload = mSelectedAssets.getNextAttachmentToUpload()
        if (mAssetToUpload != null) {
            if (UiCommon.isNetworkConnected(this)) {
                PWNotebookService.uploadNoteAsset(this, getSelectedProject()!!.getProjectId()!!, mNoteId!!, mAssetToUpload!!.getAssetPath()!!, this)
                // Broadcast after the upload call is issued; the result arrives later through the
                // callbacks below.
                broadcastStatus(ServiceConst.ServiceStatus(2126))
            } else {
                broadcastStatus(ServiceConst.ServiceStatus(2119))
            }
        } else {
            processNoteSuccess()
        }
    }

    @Throws(PWExceptionNotesCallbackNotFound::class)
    override fun onUploadNoteAssetSuccess(code: Int) {
        Log.d(TAG, "Uploaded Note Asset Successfully.")
        // Removing the finished item lowers assetItemsCount, which is what lets the check below
        // end the loop.
        mSelectedAssets.removeAssetItem(mAssetToUpload!!)

        // The clipper flow gets its own attachment event key; every other eventKey maps to
        // "add_note_attachment".
        val eventKeyLocal = if (this.eventKey == "note_clipper_create_note") "note_clipper_add_note_attachment" else "add_note_attachment"
        processNoteAttachmentAnalyticsEvent(eventKeyLocal, getSelectedProject(), noteToProcess, mAssetToUpload, "success", null)

        // Each further upload starts from the previous success callback, so uploads run one after
        // another, never in parallel.
        if (mSelectedAssets.assetItemsCount > 0) {
            uploadAttachment()
        } else {
            processNoteSuccess()
        }
    }

    /**
     * No further uploads start after a failure; the failed item stays in mSelectedAssets and
     * status 2120 is broadcast.
     */
    override fun onUploadAssetError(errorEvent: PWErrorEvent) {
        val logMessage = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, logMessage)

        val analyticsDebugMessage = getString(R.string.analytics_debugMessageError)
        // The format string receives the error code, message and description in that order.
        val analyticsDebugMessageFormatted = String.format(analyticsDebugMessage, errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)

        val eventKeyLocal = if (this.eventKey == "note_clipper_create_note") "note_clipper_add_note_attachment" else "add_note_attachment"
        processNoteAttachmentAnalyticsEvent(eventKeyLocal, getSelectedProject(), noteToProcess, mAssetToUpload, "failure", analyticsDebugMessageFormatted)

        broadcastStatus(ServiceConst.ServiceStatus(2120))
    }

    /**
     * Request the notebook through PWNotebookService
     *
     * @param selectedProject The PWProject assigned to the notebook
     */
    fun requestNotebook(selectedProject: PWProject) {
        setSelectedProject(selectedProject)

        setServiceMode(ServiceConst.ServiceMode(1143))

        if (UiCommon.isNetworkConnected(this)) {
            // A token is fetched before the request is built.
            val authToken = AuthenticationHelper.blockingGetAuthToken(false, true, null)!!
            val userId = WriterApplication.getInstance().smsUserId
            val pwNotebookRequest = PWNotebookRequest(authToken, selectedProject.getProjectId(), selectedProject.getProjectName(), userId.toString())

            // Make API Request
            PWNotebookService.requestNotebook(pwNotebookRequest, this)
            broadcastStatus(ServiceConst.ServiceStatus(2132))
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    override fun onRequestNotebookSuccess(notebook: PWNotebook) {
        // notes?.size logs "null" when the notebook has no notes list.
        Log.d(TAG, "Notebook retrieved Successfully. Notebook:" + notebook.projectName + " [" + notebook.notes?.size + "]")

        // The notebook is not stored here; only the shared success handling follows.
        processNoteSuccess()
    }

    override fun onRequestNotebookError(errorEvent: PWErrorEvent) {
        val logMessage = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, logMessage)

        broadcastStatus(ServiceConst.ServiceStatus(2120))
    }

    /**
     * Process analytics note actions
     *
     * @param project        Selected Project
     * @param note           Note
     * @param responseStatus Response Status
     * @param debugMessage   Debug Message
     */
    protected fun processNoteAnalyticsEvent(project: PWProject?, note: PWNote?, responseStatus: String, debugMessage: String?) {
        if (project != null && note != null) {
            val attachmentTypes = mutableSetOf<String>()

            if (note.noteClipper) {
                val clippedText = note.clippedText
                if (clippedText != null && clippedText.isNotEmpty()) {
                    attachmentTypes.add("clipping")
                }
            }

            // Reads the assets still queued at call time, so a call made after all uploads succeed
            // lists no asset types.
            if (mSelectedAssets.assetItemsCount > 0) {
                for (asset in mSelectedAssets.getAssetItems()) {
                    val noteAssetType = asset.type
                    when (noteAssetType.type) {
                        41 -> attachmentTypes.add("image")
                        42 -> attachmentTypes.add("video")
                        43 -> attachmentTypes.add("audio")
                        44 -> attachmentTypes.add("unknown")
                    }

                }
            }

            val attachmentsStr = attachmentTypes.joinToString(",")
            // Passed as the text "true" or "false", not as a boolean.
            val includesDescription = if (note.noteDescription != null && note.noteDescription!!.isNotEmpty()) {
                "true"
            } else {
                "false"
            }

            val gtmEventBuilder = EventLogger.GTMEvent.Builder(
                activity!!,
                this.tag,
                this.eventKey,
                this.screenName,
                responseStatus
            )

            // A missing citation id is sent as an empty string.
            gtmEventBuilder.setNoteEvent(
                project.getProjectId(),
                project.getProjectName(),
                note.noteId,
                note.noteTitle,
                note.getCitationId() ?: "",
                attachmentsStr,
                includesDescription,
                note.getNoteColor().key!!.lowercase(Locale.getDefault())
            )

            gtmEventBuilder.setDebugMessage(debugMessage)

            EventLogger.getInstance(this).pushEvent(gtmEventBuilder.build())
        }
    }

    /**
     * Process analytics note attachment actions
     *
     * @param eventKey       Analytics Event Key
     * @param project        Selected Project
     * @param note           Note
     * @param assetProcessed Processed Asset
     * @param responseStatus Response Status
     * @param debugMessage   Debug Message
     */
    protected fun processNoteAttachmentAnalyticsEvent(eventKey: String, project: PWProject?, note: PWNote?, assetProcessed: NoteAsset.AssetItem?, responseStatus: String, debugMessage: String?) {
        if (project != null && note != null) {
            var attachmentType = "unknown"

            if (assetProcessed != null) {
                val noteAssetType = assetProcessed.type
                when (noteAssetType.type) {
                    41 -> attachmentType = "image"
                    42 -> attachmentType = "video"
                    43 -> attachmentType = "audio"
                }
            }

            val gtmEventBuilder = EventLogger.GTMEvent.Builder(
                activity!!,
                this.tag,
                eventKey,
                this.screenName,
                responseStatus
            )

            gtmEventBuilder.setNoteAttachmentEvent(
                project.getProjectId(),
                project.getProjectName(),
                note.noteId,
                note.noteTitle,
                attachmentType
            )

            gtmEventBuilder.setDebugMessage(debugMessage)

            EventLogger.getInstance(this).pushEvent(gtmEventBuilder.build())
        }
    }

    companion object {
        /**
         * Log tag taken from the class name.
         */
        private val TAG = ServiceNotebook::class.java.simpleName
    }

}
