/*
 * Runs the screen for creating a new note: the save button validates input, checks the network and
 * hands the note to the application's note-add service, then waits for that service's status
 * broadcasts. A local broadcast receiver feeds status codes into onServiceStatusReceived, which
 * shows progress, reports errors or returns a success result to the caller. mIsAddNoteRequested
 * ties these together: it is set when a request starts, decides whether onResume re-registers the
 * receiver, and is cleared on every failure or success status. Asset deletion uses a confirmation
 * dialog whose pending asset survives recreation through the saved instance state.
 */
package com.melvivik.writer.base.view.activity.note

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.receivers.ServiceBroadCastReceiver
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.notes.PWNote

/**
 * Activity to handle the UI to add new note
 */
class ActivityNoteAdd : ActivityNoteEditBase(),
    DialogCustomAlertBase.FragmentDialogCustomListener,
    ServiceBroadCastReceiver.ServiceBroadCastReceiverListener {

    //service related
    private var mServiceBroadCastReceiver: ServiceBroadCastReceiver? = null
    /**
     * True from a validated save until status 2119, 2120, 2121 or 2125 arrives; status 2143 calls
     * processOnSaveButtonClicked only while it is set.
     */
    private var mIsAddNoteRequested: Boolean = false

    //dialog related
    private var mAssetItemToDelete: NoteAsset.AssetItem? = null

    /**
     * Function to handle "onSaveButtonClicked".
     *
     * @param noteTitle         Title
     * @param noteDescription   Description
     * @param selectedSource    Citation
     * @param noteColor         PWNote.NoteColor color
     * @param selectedAssets    Assets attached
     */
    override fun onSaveButtonClicked(
        noteTitle: String,
        noteDescription: String,
        selectedSource: PWCitationBase?,
        noteColor: PWNote.NoteColor,
        selectedAssets: NoteAsset.AssetItems
    ) {
        Log.d(TAG, "On Save Button Clicked.")
        // Save and the add request are one step here; the validation and network checks live in
        // processAddRequest.
        processAddRequest(noteTitle, noteDescription, selectedSource, noteColor, selectedAssets)
    }

    /**
     * Function to handle "onDeleteButtonClicked".
     */
    override fun onDeleteButtonClicked() {
    }//doing nothing....

    /**
     * Function to handle "onCancelButtonClicked".
     */
    override fun onCancelButtonClicked() {
        Log.d(TAG, "On Cancel Button Clicked.")
        // Cancelling returns RESULT_CANCELED with no data, and any pending service work is not
        // stopped here beyond what onDestroy releases.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /*
         * onDeleteNoteAssetButtonClicked
         */
    override fun onDeleteNoteAssetButtonClicked(assetItemToDelete: NoteAsset.AssetItem) {
        Log.d(TAG, "On Note Delete Note asset Button Clicked: Asset Name:" + assetItemToDelete.getAssetName())
        // Held in a field because the answer comes later through onDialogButtonClicked, and it is
        // written to the saved state so a rotation between tap and answer does not lose it.
        mAssetItemToDelete = assetItemToDelete
        val title = getString(R.string.dialogCustom_deleteNoteAssetConfirmationTitle)
        val message = getString(R.string.dialogCustom_deleteNoteAssetConfirmationMessage)
        // This activity is passed as the listener, so the answer comes back to
        // onDialogButtonClicked tagged with request code 5585.
        UiCommon.showAlertDialog(
            supportFragmentManager,
            title,
            message,
            REQ_CODE_DIALOG_NOTE_ASSET_DELETE,
            this
        )
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        super.onDialogButtonClicked(buttonWhich, requestCode)
        if (requestCode == REQ_CODE_DIALOG_NOTE_ASSET_DELETE && buttonWhich == "YES") {
            // Only assets not yet uploaded are removed from mSelectedAssets; for an uploaded asset
            // a YES changes nothing.
            if (mAssetItemToDelete != null && !mAssetItemToDelete!!.isUploaded()) {
                mSelectedAssets.removeAssetItem(mAssetItemToDelete!!)
                updateClippedTextAndAssetsLayout()
            }
        }
    }

    /*
        * onCreate
        */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the asset awaiting confirmation so a dialog answered after recreation still
        // knows which asset to remove.
        if (savedInstanceState != null) {
            mAssetItemToDelete =
                savedInstanceState.getParcelable<NoteAsset.AssetItem>(KEY_NOTE_ASSET_TO_DELETE)
        }
        val title = getString(R.string.activityNoteAddTitle)
        initUI(title) //Initialize the UI
    }

    /*
         * onSaveInstanceState
         */
    override fun onSaveInstanceState(outState: Bundle) {
        // Written before the super call so the key is in the bundle the framework stores.
        outState.putParcelable(KEY_NOTE_ASSET_TO_DELETE, mAssetItemToDelete)
        super.onSaveInstanceState(outState)
    }

    /*
         * onResume
         */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "[ActivityNoteAdd:onResume]")
        // The receiver is dropped in onPause, so while an add is pending it is registered again,
        // and getServiceStatus is called only when both the availability flag and the service
        // instance are set.
        if (mIsAddNoteRequested) {
            registerServiceBroadcast()
            if (WriterApplication.getInstance().isServiceNoteAddAvailable &&
                WriterApplication.getInstance().serviceNoteAdd != null
            ) {
                WriterApplication.getInstance().serviceNoteAdd?.getServiceStatus()
            }
        }
        EventLogger.getInstance(this).pushScreenViewEvent(
            this,
            TAG,
            "Projects: Create Note"
        )
    }

    /*
         * onPause
         */
    override fun onPause() {
        Log.d(TAG, "[ActivityNoteAdd:onPause]")
        // Stops status delivery while paused; onResume re-registers only if an add is still
        // pending.
        unregisterServiceBroadcast()
        super.onPause()
    }

    /*
         onDestroy
         */
    override fun onDestroy() {
        Log.d(TAG, "[ActivityNoteAdd:onDestroy]")
        // Releases the service and receiver together so the receiver field is null afterwards.
        releaseNotebookService()
        super.onDestroy()
    }

    /*
     * registerServiceBroadcast
     */
    private fun registerServiceBroadcast() {
        // Unregistering first means repeated calls, from onResume and processAddRequest, never
        // leave two receivers attached to the same action.
        unregisterServiceBroadcast()
        mServiceBroadCastReceiver =
            ServiceBroadCastReceiver(this@ActivityNoteAdd) //Register for notebook service
        val intentFilter =
            IntentFilter("com.melvivik.writer.notebook.add") //Filter for notebook add service
        // The receiver is built with this activity, which implements
        // ServiceBroadCastReceiverListener, so broadcasts on this action reach
        // onServiceStatusReceived.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mServiceBroadCastReceiver!!, intentFilter //Register the broadcast receiver
        )
    }

    /*
    * unregisterServiceBroadcast
    */
    private fun unregisterServiceBroadcast() {
        if (mServiceBroadCastReceiver != null) {
            // The field is left set here; only releaseNotebookService clears it.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceBroadCastReceiver!!)
        }
    }

    /*
     * releaseNotebookService
     */
    private fun releaseNotebookService() {
        WriterApplication.getInstance().releaseServiceNoteAdd()
        unregisterServiceBroadcast()
        mServiceBroadCastReceiver = null
    }

    /*
     * processAddRequest
     */
    private fun processAddRequest(
        title: String,
        description: String,
        citation: PWCitationBase?,
        noteColor: PWNote.NoteColor,
        assetItems: NoteAsset.AssetItems
    ) {
        //First check the network connection
        if (UiCommon.isNetworkConnected(this)) {
            if(isInputValidated()) { //Validate the user input
                // Paired with resetOrientation in the failure branches of onServiceStatusReceived.
                fixOrientation() //lock the orientation till service is running
                mIsAddNoteRequested = true //keep the flag on
                // If the service is ready the note is sent at once; otherwise the service is
                // started and the receiver registered, and the later status 2143 calls
                // processOnSaveButtonClicked because the flag is already set.
                if (WriterApplication.getInstance().isServiceNoteAddAvailable && WriterApplication.getInstance().serviceNoteAdd != null) {
                    val defaultProject = WriterApplication.getInstance().defaultProject
                    val noteAddService = WriterApplication.getInstance().serviceNoteAdd
                    // defaultProject is force-unwrapped, so a null default project throws here.
                    noteAddService?.addNote(
                        defaultProject!!,
                        title,
                        description,
                        citation,
                        noteColor,
                        assetItems,
                        null,
                        false,
                        this@ActivityNoteAdd,
                        TAG,
                        "add_note",
                        "Projects: Create Note"
                    ) //Process the request
                } else {
                    WriterApplication.getInstance().initializeServiceNoteAdd()
                    registerServiceBroadcast()
                } //Initialize the NoteAdd service
            }
        } else UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this)
    }

    /*
         * processSuccess
         */
    private fun processSuccess() {
        // In the background the progress dialog is left up and no result is sent.
        if (WriterApplication.getInstance().isApplicationInForeground) {
            hideProgressDialog()
            sendSuccessResult()
        }
    }

    /*
     *  sendSuccessResult
     */
    private fun sendSuccessResult() {
        // The caller reads response code 200 and action 9968 from these two extras.
        val resultIntent = Intent()
            .putExtra(
                "result_data_response_code",
                200
            ) //Success response code
            .putExtra(
                "result_data_action",
                9968
            ) //Action data
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /*
     *  onServiceStatusReceived
     */
    override fun onServiceStatusReceived(
        serviceStatus: ServiceConst.ServiceStatus,
        bundle: Bundle?
    ) {
        // Unlisted codes are only logged and change no state.
        Log.d(TAG, "[onServiceStatusReceived]Received Status:" + serviceStatus.status)
        when (serviceStatus.status) {
            // For 2143 the service mode is set to 1140 before a pending add is resumed.
            2143 -> {
                if (WriterApplication.getInstance().serviceNoteAdd != null) {
                    WriterApplication.getInstance().serviceNoteAdd!!.setServiceMode(
                        ServiceConst.ServiceMode(
                            1140
                        ))
                }
                if (mIsAddNoteRequested) {
                    processOnSaveButtonClicked()
                }
            }
            // 2144 only detaches the receiver and leaves mIsAddNoteRequested as it is.
            2144 -> unregisterServiceBroadcast()
            // Each failure branch clears the flag, hides progress and unlocks orientation before
            // showing its message.
            2119 -> {
                mIsAddNoteRequested = false
                hideProgressDialog()
                resetOrientation()
                UiCommon.showNetworkNotAvailableDialog(
                    supportFragmentManager,
                    this@ActivityNoteAdd
                )
            }
            // The cast throws if the view with this id is not a LinearLayout.
            2120, 2121 -> {
                mIsAddNoteRequested = false
                hideProgressDialog()
                resetOrientation()
                UiCommon.showSnackBarWithGenericError(
                    this, findViewById<View>(
                        R.id.activityNoteEditBase_mainLinearLayout
                    ) as LinearLayout
                )
            }
            // 2124 and 2126 only change the progress text and leave the request pending.
            2124 -> showProgressDialog(
                getString(
                    R.string.dialogCustomProgress_createNoteText
                )
            )
            2126 -> showProgressDialog(
                getString(
                    R.string.dialogCustomProgress_uploadingAssetText
                )
            )
            // The flag is cleared first so a later onResume does not register the receiver again.
            2125 -> {
                mIsAddNoteRequested = false
                processSuccess()
            }
            else -> Log.d(TAG, "[onServiceStatusReceived:else]Received Status:" + serviceStatus.status)
        }
    }

    companion object {
        private val TAG = ActivityNoteAdd::class.java.simpleName
        /**
         * Identifies the asset-delete confirmation in onDialogButtonClicked.
         */
        private const val REQ_CODE_DIALOG_NOTE_ASSET_DELETE = 5585

        /**
         * Bundle key for the asset awaiting delete confirmation.
         */
        private const val KEY_NOTE_ASSET_TO_DELETE =
            "parcelable_key_note_asset_to_delete"
    }
}
