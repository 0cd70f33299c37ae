/*
 * Lets the user edit or delete an existing note, handing the real work to a bound
 * ServiceNoteUpdate and following its progress through a local broadcast receiver. A save or
 * delete first sets a request flag. If the service is not yet bound, the activity binds it, and
 * the flag makes onServiceConnected run the request again once the binder arrives. Status codes
 * from the service drive the progress dialog and clear the flags on completion or error. On
 * success they finish the activity with a result intent. Uploaded assets the user removes are
 * collected in a list that is passed to the service on save and kept across recreation.
 */
package com.melvivik.writer.base.view.activity.note

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.widget.LinearLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.note.NoteAsset.AssetItem
import com.melvivik.writer.base.model.note.NoteAsset.AssetItems
import com.melvivik.writer.base.model.service.ServiceConst.ServiceMode
import com.melvivik.writer.base.model.service.ServiceConst.ServiceStatus
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.receivers.ServiceBroadCastReceiver
import com.melvivik.writer.base.tool.services.note.ServiceNoteUpdate
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNote.NoteColor

/**
 * The activity is its own callback object for alert dialogs, the service connection and the status
 * receiver, so each of those reports back into the methods below.
 */
class ActivityNoteUpdate : ActivityNoteEditBase(), DialogCustomAlertBase.FragmentDialogCustomListener, ServiceConnection, ServiceBroadCastReceiver.ServiceBroadCastReceiverListener {

    /**
     * Taken from the launching intent, replaced by saved state on recreation, and changed in place
     * before being handed to the service.
     */
    private var mSelectedNote: PWNote? = null
    /**
     * Set once a validated save starts. While set, onResume registers the receiver again and
     * onServiceConnected runs the save again. The update success status clears it, and so do the
     * error and unknown statuses.
     */
    private var mIsUpdateNoteRequested = false
    /**
     * Marks a save started from the save-changes dialog, so the success result carries a different
     * action code.
     */
    private var mIsSaveChangesRequested = false
    private var mIsDeleteNoteRequested = false

    /**
     * A not-yet-uploaded asset waiting for the confirmation dialog; it is read with !! when YES is
     * chosen, so it must be set before that dialog is shown.
     */
    private var mLocalAssetItemToDelete: AssetItem? = null
    /**
     * Uploaded assets the user removed: they leave the visible list at once, but the list itself
     * only goes to the service with the next update. A non-empty list makes cancel ask whether to
     * save.
     */
    private var mAssetItemsToDelete: ArrayList<AssetItem> = ArrayList()

    private var mServiceNoteUpdate: ServiceNoteUpdate? = null
    private var mServiceBroadCastReceiver: ServiceBroadCastReceiver? = null
    /**
     * Guards unbindService; it becomes true only after bindService has returned true.
     */
    private var mIsServiceBound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbarTitle = getString(R.string.activityNoteEditTitle)
        initUI(toolbarTitle)

        // Read even on recreation, where the saved-state value below then overwrites it.
        mSelectedNote = intent.getParcelableExtra(KEY_NOTE_SELECTED_NOTE)

        // Only a fresh start fills the editor from the note; on recreation just the note and the
        // pending asset deletions are restored from the bundle.
        if (savedInstanceState == null) {
            updateUIWithNotes()
        }
        else {
            mSelectedNote = savedInstanceState.getParcelable(KEY_NOTE_SELECTED_NOTE)
            // Falls back to the current empty list when the key is absent, so the field never
            // becomes null.
            mAssetItemsToDelete = savedInstanceState.getParcelableArrayList<AssetItem>(KEY_NOTE_ASSETS_TO_DELETE) ?: mAssetItemsToDelete
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_NOTE_SELECTED_NOTE, mSelectedNote)
        outState.putParcelableArrayList(KEY_NOTE_ASSETS_TO_DELETE, mAssetItemsToDelete)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "[ActivityNoteUpdate:onResume]")

        // Broadcasts are only needed while a save or delete is pending, so the receiver is
        // registered again just in that case, and a bound service is then asked for its status.
        if (mIsUpdateNoteRequested || mIsDeleteNoteRequested) {
            registerServiceBroadcast()
            if (mServiceNoteUpdate != null) {
                mServiceNoteUpdate?.getServiceStatus()
            }
        }

        val eventLogger = EventLogger.getInstance(this)
        eventLogger?.pushScreenViewEvent(this, TAG, "Projects: Edit Note")
    }

    override fun onPause() {
        Log.d(TAG, "[ActivityNoteUpdate:onPause]")
        // Runs on every pause, so status broadcasts sent while the activity is paused do not reach
        // it.
        unregisterServiceBroadcast()
        super.onPause()
    }

    override fun onDestroy() {
        Log.d(TAG, "[ActivityNoteUpdate:onDestroy]")
        // Unbinds and drops the receiver, so no service callbacks target this activity after it is
        // gone.
        releaseNotebookService()
        super.onDestroy()
    }

    /*Note Service and Broadcast methods*/
    private fun initializeServiceAddNote() {
        val serviceNotebookIntent = Intent(this, ServiceNoteUpdate::class.java)
        // BIND_AUTO_CREATE creates the service if needed. The OR keeps the flag true if an earlier
        // bind succeeded and this one fails.
        mIsServiceBound = bindService(serviceNotebookIntent, this, Context.BIND_AUTO_CREATE) || mIsServiceBound
        registerServiceBroadcast()
    }

    private fun registerServiceBroadcast() {
        // Unregistering first means repeated calls never leave two receivers registered at once.
        unregisterServiceBroadcast()
        mServiceBroadCastReceiver = ServiceBroadCastReceiver(this)
        // Only broadcasts with this action reach onServiceStatusReceived.
        LocalBroadcastManager.getInstance(this).registerReceiver(mServiceBroadCastReceiver!!, IntentFilter("com.melvivik.writer.notebook.update"))
    }

    private fun unregisterServiceBroadcast() {
        // Does nothing before the first registration.
        if (mServiceBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceBroadCastReceiver!!)
        }
    }

    /**
     * unbindService is given this activity, the same connection passed to bindService. It is
     * skipped when bindService has not succeeded for this activity.
     */
    private fun releaseNotebookService() {
        if (mIsServiceBound) {
            unbindService(this)
            mIsServiceBound = false
        }
        // With the reference cleared, a later save or delete would take the bind path again.
        mServiceNoteUpdate = null
        unregisterServiceBroadcast()
        mServiceBroadCastReceiver = null
    }

    private fun updateUIWithNotes() {
        var clippedText: String? = null
        // The note and its clipper flag must be non-null here. Only clipped notes pass their
        // clipped text; others pass null.
        if (mSelectedNote?.noteClipper!!) {
            clippedText = mSelectedNote?.clippedText.toString()
        }

        // The note colour is also required to be non-null by the !!.
        updateValues(mSelectedNote?.noteTitle, mSelectedNote?.getCitationId(), mSelectedNote?.noteDescription, mSelectedNote?.getNoteColor()!!, clippedText, mSelectedNote?.assets)
    }

    /*Save and delete method*/
    override fun onSaveButtonClicked(noteTitle: String, noteDescription: String, selectedSource: PWCitationBase?, noteColor: NoteColor, selectedAssets: AssetItems) {
        Log.d(TAG, "On Save Button Clicked.")
        processUpdateRequest(noteTitle, noteDescription, selectedSource, noteColor, selectedAssets)
    }

    override fun onDeleteButtonClicked() {
        Log.d(TAG, "On Note Delete Button Clicked.")

        val title = getString(R.string.dialogCustom_deleteNoteConfirmationTitle)
        val message = getString(R.string.dialogCustom_deleteNoteConfirmationMessage)
        UiCommon.showAlertDialog(supportFragmentManager, title, message, REQ_CODE_DIALOG_NOTE_DELETE, this)
    }

    override fun onDeleteNoteAssetButtonClicked(assetItemToDelete: AssetItem) {
        Log.d(TAG, "On Note Delete Note asset Button Clicked: Asset Name:" + assetItemToDelete .getAssetName())

        // Uploaded assets leave the view at once and are queued for the service. Local ones leave
        // the list only after the user confirms in the dialog.
        if (assetItemToDelete.isUploaded()) {
            mAssetItemsToDelete.add(assetItemToDelete)
            processAssetDeletion(assetItemToDelete)
        }
        else {
            mLocalAssetItemToDelete = assetItemToDelete
            val title = getString(R.string.dialogCustom_deleteNoteAssetConfirmationTitle)
            val message = getString(R.string.dialogCustom_deleteNoteAssetConfirmationMessage)
            UiCommon.showAlertDialog(supportFragmentManager, title, message, REQ_CODE_DIALOG_NOTE_ASSET_DELETE, this)
        }
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        super.onDialogButtonClicked(buttonWhich, requestCode)
        when (requestCode) {
            REQ_CODE_DIALOG_NOTE_DELETE -> {
                // The dialog reports its button as a label string, compared here literally.
                if (buttonWhich == "YES")
                    processDeleteNoteRequest()
            }
            REQ_CODE_DIALOG_NOTE_ASSET_DELETE -> if (buttonWhich == "YES") {
                mSelectedAssets.removeAssetItem(mLocalAssetItemToDelete!!)
                updateClippedTextAndAssetsLayout()
            }
            // SAVE sends the queued asset deletions with a save and marks the result as coming
            // from this dialog. Any other button cancels, and the queued deletions are not sent.
            REQ_CODE_DIALOG_NOTE_SAVE_CHANGES -> {
                if (buttonWhich == "SAVE") {
                    mIsSaveChangesRequested = true
                    processOnSaveButtonClicked()
                }
                else {
                    sendCancelResult()
                }
            }
        }
    }

    override fun onCancelButtonClicked() {
        Log.d(TAG, "On Cancel Button Clicked.")

        // Asks only when uploaded assets were removed, because those removals go nowhere unless an
        // update is sent.
        if (mAssetItemsToDelete.size > 0) {
            val title = getString(R.string.appName)
            val message = getString(R.string.dialogCustom_saveNoteChangesConfirmationMessage)
            DialogCustomAlert.showWithSave(supportFragmentManager, title, message, REQ_CODE_DIALOG_NOTE_SAVE_CHANGES, this)
        }
        else
            sendCancelResult()
    }

    /*Data process methods*/
    private fun processUpdateRequest(noteTitle: String, noteDescription: String, selectedSource: PWCitationBase?, noteColor: NoteColor, selectedAssets: AssetItems) {
        // Offline, nothing is flagged and only the network dialog is shown.
        if (UiCommon.isNetworkConnected(this@ActivityNoteUpdate)) {
            val isInputValidated = isInputValidated()

            if (isInputValidated) {
                // Set before the service check, so that when binding is needed, onServiceConnected
                // can run the save again.
                mIsUpdateNoteRequested = true
                if (mServiceNoteUpdate != null) {
                    // Orientation is fixed before the request; the error statuses below reset it.
                    fixOrientation()
                    mSelectedNote?.noteTitle = noteTitle
                    mSelectedNote?.noteDescription = noteDescription

                    // The citation is replaced only when a selected source has an id; otherwise
                    // the note keeps its previous citation.
                    if (selectedSource != null && selectedSource.id != null && mSelectedNote != null) {
                        mSelectedNote?.setCitationId(selectedSource.id!!)
                    }

                    mSelectedNote?.setNoteColor(noteColor)

                    val defaultProject = WriterApplication.getInstance().defaultProject
                    if (mServiceNoteUpdate != null) {
                        // The default project must be non-null. The note goes out already carrying
                        // the new title, description, citation and colour.
                        mServiceNoteUpdate?.updateNote(defaultProject!!, mSelectedNote, selectedAssets, mAssetItemsToDelete, this, TAG, "edit_note", "Projects: Edit Note")
                    }
                }
                else
                    initializeServiceAddNote()
            }
        }
        else {
            //Show error
            val parentFragmentManager = supportFragmentManager
            UiCommon.showNetworkNotAvailableDialog(parentFragmentManager, this@ActivityNoteUpdate)
        }
    }

    private fun processDeleteNoteRequest() {
        // Unlike update, orientation is fixed before the network check, which is why the offline
        // branch resets it after a delay.
        fixOrientation()
        if (UiCommon.isNetworkConnected(this@ActivityNoteUpdate)) {
            // Set before the service check so onServiceConnected can run the delete again after
            // binding.
            mIsDeleteNoteRequested = true
            if (mServiceNoteUpdate != null) {
                val defaultProject = WriterApplication.getInstance().defaultProject
                if (mServiceNoteUpdate != null) {
                    mServiceNoteUpdate?.deleteNote(defaultProject!!, (mSelectedNote)!!, this, TAG, "delete_note", "Projects: Edit Note")
                }
            }
            else
                initializeServiceAddNote()
        }
        else {
            //Show error
            val parentFragmentManager = supportFragmentManager
            UiCommon.showNetworkNotAvailableDialog(parentFragmentManager, this@ActivityNoteUpdate)
            resetOrientationAfterDelay()
        }
    }

    private fun processUpdateSuccess() {
        // The result is sent and the activity finished only while the application is in the
        // foreground.
        if (WriterApplication.getInstance().isApplicationInForeground) {
            hideProgressDialog()
            sendUpdateSuccessResult()
        }
    }

    private fun processDeleteSuccess() {
        // Same foreground check as for update.
        if (WriterApplication.getInstance().isApplicationInForeground) {
            hideProgressDialog()
            sendDeleteSuccessResult()
        }
    }

    private fun processAssetDeletion(assetItemToDelete: AssetItem?) {
        if (assetItemToDelete != null) {
            // A null asset skips removal, but the clipped-text and assets layout is still
            // refreshed.
            mSelectedAssets.removeAssetItem(assetItemToDelete)
        }
        updateClippedTextAndAssetsLayout()
    }

    /*Result send methods*/
    private fun sendUpdateSuccessResult() {

        val resultCode = Activity.RESULT_OK
        val finalCode: Int
        // Worked example: a save started from the cancel dialog sends action 9971 and clears the
        // flag; a plain save sends 9969.
        if (mIsSaveChangesRequested) {
            mIsSaveChangesRequested = false
            finalCode = 9971
        }
        else {
            finalCode = 9969
        }

        val statusCode = ActivityNoteUpdate.SUCCESS_CODE
        // Both extras go back to the caller with RESULT_OK; the response code is SUCCESS_CODE,
        // 200.
        val intent = Intent().putExtra("result_data_response_code", statusCode).putExtra("result_data_action", finalCode)
        setResult(resultCode, intent)
        finish()
    }

    private fun sendDeleteSuccessResult() {
        val resultCode = Activity.RESULT_OK
        val statusCode = SUCCESS_CODE
        // A delete always reports action 9970.
        val intent = Intent().putExtra("result_data_response_code", statusCode).putExtra("result_data_action", 9970)
        setResult(resultCode, intent)
        finish()
    }

    private fun sendCancelResult() {
        // A cancel carries no intent data.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /*Service methods*/
    override fun onServiceStatusReceived(serviceStatus: ServiceStatus, extra: Bundle?) {
        Log.d(TAG, "[onServiceStatusReceived]Received Status:" + serviceStatus.status)

        // Status values are matched as literal numbers; each branch's comment gives its meaning.
        when (serviceStatus.status) {
            // Note update started
            2127 -> {

                val progressMessage = getString(R.string.dialogCustomProgress_updateNoteText)
                showProgressDialog(progressMessage!!)
            }
            // Note updated successfully
            2128 -> {
                Log.d(TAG, "Updated note Successfully."
                        + " NoteTitle:" + mSelectedNote?.noteTitle + " [" + mSelectedNote?.noteId + "]")

                mIsUpdateNoteRequested = false
                processUpdateSuccess()
            }
            // Note deletion started
            2129 -> {
                Log.d(TAG, "Deleting project:" + mSelectedNote?.noteTitle)
                val progressMessage = getString(R.string.dialogCustomProgress_deleteNoteText)

                showProgressDialog(progressMessage!!)
            }
            // Note deleted successfully
            2130 -> {
                Log.d(TAG, "Note Deleted Successfully."
                        + " NoteTitle:" + mSelectedNote?.noteTitle)

                mIsDeleteNoteRequested = false
                processDeleteSuccess()
            }
            // Deleting a note asset
            2131 -> {
                Log.d(TAG, "Deleting note asset..")
                val progressMessage = getString(R.string.dialogCustomProgress_deleteNoteAssetText)

                showProgressDialog(progressMessage!!)
            }
            // Generic or unknown error
            2120, 2121 -> {
                Log.d(TAG, "[ERROR_GENERIC or ERROR_UNKNOWN]: " + serviceStatus.status)

                // Clearing all three flags stops a later resume from registering the receiver
                // again and a later bind from running a request again.
                mIsUpdateNoteRequested = false
                mIsSaveChangesRequested = false
                mIsDeleteNoteRequested = false
                hideProgressDialog()
                resetOrientation()

                // The snackbar is anchored to the base layout's main LinearLayout.
                val mainLinearLayout = findViewById<LinearLayout>(R.id.activityNoteEditBase_mainLinearLayout)
                UiCommon.showSnackBarWithGenericError(this@ActivityNoteUpdate, mainLinearLayout)
            }
            // No network
            2119 -> {
                Log.d(TAG, "[SERVICE_STATUS_NO_NETWORK]")

                // Same reset as the error branch, but it shows the network dialog instead of a
                // snackbar.
                mIsUpdateNoteRequested = false
                mIsSaveChangesRequested = false
                mIsDeleteNoteRequested = false
                hideProgressDialog()
                resetOrientation()

                UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this@ActivityNoteUpdate)
            }
            // Attachment upload started
            2126 -> {
                Log.d(TAG, "[SERVICE_STATUS_NB_UPLOAD_ATTACHMENT_STARTED]")

                val progressMessage = getString(R.string.dialogCustomProgress_uploadingAssetText)
                showProgressDialog(progressMessage!!)
            }
            else -> {
                // Any other status also clears the flags but leaves the progress dialog and
                // orientation as they are.
                Log.d(TAG, "[onServiceStatusReceived:else]Received Status:" + serviceStatus.status)

                mIsUpdateNoteRequested = false
                mIsSaveChangesRequested = false
                mIsDeleteNoteRequested = false
            }
        }
    }

    /*Service connection methods*/
    override fun onServiceDisconnected(name: ComponentName?) {
        Log.d(TAG, "[ActivityNoteUpdate:onServiceDisconnected] Name: " + name?.className)
        // Only the reference is dropped; mIsServiceBound stays true, so onDestroy still unbinds.
        mServiceNoteUpdate = null
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        Log.d(TAG, "[ActivityNoteUpdate:onServiceConnected] Name: " + name?.className)

        // The binder is cast to BinderNoteUpdate; any other binder type throws ClassCastException.
        val serviceNoteAdd = (service as ServiceNoteUpdate.BinderNoteUpdate).getNotebookService()
        mServiceNoteUpdate = serviceNoteAdd

        if (mServiceNoteUpdate != null) {
            // Example: the user taps save while unbound, so the flag is set and bind is called.
            // Here the mode is set and the save runs again, now taking the branch that calls
            // updateNote.
            if (mIsUpdateNoteRequested) {
                mServiceNoteUpdate?.setServiceMode(ServiceMode(1141))
                processOnSaveButtonClicked()
            }

            // Checked separately from the update flag, so both requests can run again in one
            // connection.
            if (mIsDeleteNoteRequested) {
                mServiceNoteUpdate?.setServiceMode(ServiceMode(1142))
                processDeleteNoteRequest()
            }
        }
    }

    companion object {
        private val TAG = ActivityNoteUpdate::class.java.simpleName
        const val KEY_NOTE_SELECTED_NOTE = "parcelable_key_note_selected_note"
        private const val KEY_NOTE_ASSETS_TO_DELETE = "parcelable_key_note_assets_to_delete"

        private const val REQ_CODE_DIALOG_NOTE_DELETE = 5565
        private const val REQ_CODE_DIALOG_NOTE_ASSET_DELETE = 5585
        private const val REQ_CODE_DIALOG_NOTE_SAVE_CHANGES = 5586
        /**
         * Sent as the response code in every success result.
         */
        private var SUCCESS_CODE = 200
    }
}
