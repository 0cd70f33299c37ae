/*
 * Lets the user pick one image, video or audio item from the device media store, or capture a new
 * one, and hands it back to the calling activity as its result. onCreate restores the type,
 * fragment tag and selected group, checks the read-storage permission, and then shows one of two
 * fragments. The home fragment lists the groups, and the group fragment lists the items of one
 * group. Both are built from a single MediaStore query that splits rows into groups by their group
 * id column. Picks come back through the fragment and dialog listener interfaces and end in
 * returnSelectedGalleryItem, which finishes with RESULT_OK, or in returnError, which finishes with
 * RESULT_CANCELED. A content observer is registered between onResume and onPause; it either
 * refreshes the lists shown or returns a newly added media entry directly.
 */
package com.melvivik.libs.media.gallery.view.activity

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.model.GalleryGroup
import com.melvivik.libs.media.gallery.model.GalleryItem
import com.melvivik.libs.media.gallery.model.MediaGallery
import com.melvivik.libs.media.gallery.util.bl.BlMCommon
import com.melvivik.libs.media.gallery.util.ui.GalleryHelper
import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import com.melvivik.libs.media.gallery.view.dialog.DialogCustomAlert
import com.melvivik.libs.media.gallery.view.dialog.DialogCustomProgress
import com.melvivik.libs.media.gallery.view.fragment.FragmentGalleryGroup
import com.melvivik.libs.media.gallery.view.fragment.FragmentGalleryHome

import kotlinx.android.synthetic.main.activity_gallery_home.*
import kotlinx.android.synthetic.main.activity_gallery_home.view.*
import java.io.File

/**
 * Implements the three listener interfaces so that FragmentGalleryHome, FragmentGalleryGroup and
 * DialogCustomAlert can call back into the activity with group picks, item picks and dialog button
 * presses.
 */
class ActivityGalleryHome : AppCompatActivity(),
        FragmentGalleryHome.FragmentGalleryHomeListener,
        FragmentGalleryGroup.FragmentGalleryGroupListener,
        DialogCustomAlert.FragmentDialogCustomListener {

    /**
     * Null while the group list is showing; onGalleryGroupSelected sets it, and a back press with
     * more than one back-stack entry clears it. It is saved in the state bundle so that
     * loadGallery can reopen the group view.
     */
    private var mSelectedGalleryGroup: GalleryGroup? = null
    //Type 41: Image
    private var mGalleryType: MediaGallery.Type = MediaGallery.Type(41)
    /**
     * Holds the tag passed to the most recent switchFragment call. loadGallery and updateGallery
     * combine it with mSelectedGalleryGroup to tell whether the group view is the one showing.
     */
    private var mFragmentTag: String = FragmentGalleryHome.TAG
    /**
     * Not written to the state bundle: after recreation it is refilled from the GalleryHelper
     * cache in onCreate, and otherwise rebuilt by retrieveGallery.
     */
    private var mGalleryGroups: ArrayList<GalleryGroup> = arrayListOf()
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so callbacks arrive
     * only while the activity is resumed.
     */
    private var customContentObserver: CustomContentObserver? = null

    companion object {
        private val TAG: String = ActivityGalleryHome::class.java.simpleName
        /**
         * This and the next three URIs are the collection-level URIs that isValidMediaUri rejects,
         * so only item-level change notifications reach retrieveGalleryItem.
         */
        private const val URI_PATH_MEDIA = "content://media/"
        private const val URI_PATH_MEDIA_IMAGES = "content://media/external/images/media"
        private const val URI_PATH_MEDIA_EXTERNAL = "content://media/external"
        private const val URI_PATH_ROOT = "/"
        /**
         * Request codes that tell apart the permission result, the three capture results and the
         * rationale dialog callback.
         */
        private const val REQUEST_PERM_EXTERNAL_STORAGE: Int = 3322
        private const val REQUEST_CODE_CAPTURE_AUDIO: Int = 3366
        private const val REQUEST_CODE_CAPTURE_VIDEO: Int = 3367
        private const val REQUEST_CODE_CAPTURE_IMAGE: Int = 3368
        private const val REQUEST_CODE_DIALOG_EXTERNAL_STORAGE_PERM_RATIONALE: Int = 3369
        /**
         * Public intent keys: the caller passes the type under the first, and the result intent
         * carries either an item or an error.
         */
        const val PARAM_KEY_GALLERY_TYPE: String = "param_key_gallery_type"
        const val PARAM_KEY_GALLERY_ITEM: String = "param_key_gallery_item"
        const val PARAM_KEY_GALLERY_ERROR: String = "param_key_gallery_error"
        /**
         * Keys used only inside onSaveInstanceState and onCreate to carry state across recreation.
         */
        private const val BUNDLE_KEY_GALLERY_TYPE: String = "bundle_key_gallery_type"
        private const val BUNDLE_KEY_GALLERY_FRG_TAG: String = "bundle_key_gallery_fragment_tag"
        private const val BUNDLE_KEY_SELECTED_GALLERY_GROUP: String = "bundle_key_selected_gallery_group"
        /**
         * Size limit handed to each UiMCommon capture helper when a capture is launched.
         */
        private var MAX_FILE_SIZE_IN_MB: Int = 10
    }

    /**
     * Initial Creation
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gallery_home)

        //Retrieve Gallery type
        if (intent != null && intent.hasExtra(Companion.PARAM_KEY_GALLERY_TYPE)) {
            // The caller's type replaces the image default; a saved state bundle below replaces it
            // again on recreation.
            mGalleryType = intent.getParcelableExtra(Companion.PARAM_KEY_GALLERY_TYPE)
        }

        //Disable Activity Title
        if (supportActionBar == null) {
            // The toolbar is installed only when no action bar is already present.
            setSupportActionBar(activityGalleryHome_toolBar)
            // setSupportActionBar has just installed the toolbar, so supportActionBar is non-null
            // at this point.
            supportActionBar!!.setDisplayShowTitleEnabled(false)//Disable Activity Title
        }

        //Set Title
        activityGalleryHome_titleTextView.setText(R.string.activityGalleryHomeTitle)

        //Back
        activityGalleryHome_backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Routes the toolbar back arrow through onBackPressed so it follows the same
                // back-stack rules as the system back key.
                onBackPressed()
            }
        })

        //Verify Bundle Instance
        if (savedInstanceState != null) {
            //Type
            mGalleryType = savedInstanceState.getParcelable<MediaGallery.Type>(BUNDLE_KEY_GALLERY_TYPE)
                    ?: MediaGallery.Type(41)

            //Tag
            mFragmentTag = savedInstanceState.getString(BUNDLE_KEY_GALLERY_FRG_TAG)
                    ?: FragmentGalleryHome.TAG

            //Selected Gallery Group
            mSelectedGalleryGroup = savedInstanceState.getParcelable(BUNDLE_KEY_SELECTED_GALLERY_GROUP)

            //Check Gallery Items
            if (GalleryHelper.getGalleryHelperInstance() != null) {
                // Groups are read from the GalleryHelper cache that getGalleryGroups fills for
                // this type. If there is no cache, mGalleryGroups stays empty, and loadGallery
                // then falls back to the home view, which queries again.
                if (GalleryHelper.getGalleryHelperInstance()?.getGalleryGroups(mGalleryType) != null)
                    mGalleryGroups = GalleryHelper.getGalleryHelperInstance()?.getGalleryGroups(mGalleryType)!!
            }
        }

        // With the permission already held the gallery loads at once; otherwise requestPermission
        // decides between a rationale dialog, a system request, or a direct load on old SDKs.
        if (BlMCommon.isPermissionGranted(this@ActivityGalleryHome, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.d(Companion.TAG, "Permission Granted. Loading gallery.")
            loadGallery()
        } else {
            requestPermission()
        }

        //Setup Gallery Content Observer to detect gallery changes
        customContentObserver = CustomContentObserver(Handler(), object : CustomContentObserverListener {
            // A null URI triggers a full re-query that is pushed into the visible fragment. A
            // specific item URI is looked up and passed to returnSelectedGalleryItem, so a media
            // entry that appears while the activity is resumed, such as a new capture, can end the
            // activity with that item.
            override fun onContentChange(selfChange: Boolean, changedUri: Uri?) {
                if (changedUri == null) {
                    mGalleryGroups = retrieveGallery(mGalleryType)
                    updateGallery()
                } else {
                    Log.d(Companion.TAG, "[CustomContentObserver:onContentChange] Changed URI: ${changedUri.path}")

                    //Filter out invalid URIs
                    if (isValidMediaUri(changedUri)) {
                        Log.d(Companion.TAG, "[CustomContentObserver:onContentChange] URI to retrieve: ${changedUri.path}")
                        val galleryItem = retrieveGalleryItem(changedUri, mGalleryType)
                        if (galleryItem != null)
                            // When the lookup returns null nothing is returned to the caller, but
                            // the progress dialog below is still hidden.
                            returnSelectedGalleryItem(galleryItem)

                        //Dismiss Progress
                        DialogCustomProgress.hideCustomDialog(supportFragmentManager)
                    }
                }
            }
        })

        //Gallery Title Shortcuts
        updateActionBarShortcut()
    }

    override fun onDestroy() {
        // Clears the GalleryHelper instance whose cached groups getGalleryGroups writes and
        // onCreate reads on restore.
        GalleryHelper.clearGalleryHelperInstance()
        super.onDestroy()
    }

    private fun isValidMediaUri(changedUri: Uri): Boolean {
        return changedUri.path != Companion.URI_PATH_ROOT
                && changedUri.toString() != Companion.URI_PATH_MEDIA
                && changedUri.toString() != Companion.URI_PATH_MEDIA_EXTERNAL
                && changedUri.toString() != Companion.URI_PATH_MEDIA_IMAGES
    }

    /**
     * The icon, its content description and the click action are all keyed on the type. For a type
     * other than 41, 42 or 43 the view is made visible with no icon set, and clicks do nothing.
     */
    private fun updateActionBarShortcut() {
        //Append Capture Image/Video/Audio icon
        activityGalleryHome_rightMenuImageView.visibility = View.VISIBLE
        //Types: 41 image, 42 video, 43 audio
        when (mGalleryType.type) {
            41 -> {
                activityGalleryHome_rightMenuImageView.setImageResource(R.drawable.icon_capture_image)
                activityGalleryHome_rightMenuImageView.contentDescription = getString(R.string.activityGalleryHome_contentDescriptionCaptureImageButton)
            }
            42 -> {
                activityGalleryHome_rightMenuImageView.setImageResource(R.drawable.icon_record_video)
                activityGalleryHome_rightMenuImageView.contentDescription = getString(R.string.activityGalleryHome_contentDescriptionCaptureVideoButton)
            }
            43 -> {
                activityGalleryHome_rightMenuImageView.setImageResource(R.drawable.icon_record_audio)
                activityGalleryHome_rightMenuImageView.contentDescription = getString(R.string.activityGalleryHome_contentDescriptionCaptureAudioButton)
            }
        }

        //Action Bar Menu Shortcuts
        activityGalleryHome_rightMenuImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (mGalleryType.type) {
                    // Each capture helper gets its own request code, so its result comes back to
                    // the matching branch of onActivityResult.
                    41 -> UiMCommon.captureImage(
                            this@ActivityGalleryHome,
                            MAX_FILE_SIZE_IN_MB,
                            Companion.REQUEST_CODE_CAPTURE_IMAGE
                    )
                    42 -> UiMCommon.recordVideo(
                            this@ActivityGalleryHome,
                            MAX_FILE_SIZE_IN_MB,
                            Companion.REQUEST_CODE_CAPTURE_VIDEO
                    )
                    43 -> UiMCommon.recordAudio(
                            this@ActivityGalleryHome,
                            MAX_FILE_SIZE_IN_MB,
                            Companion.REQUEST_CODE_CAPTURE_AUDIO
                    )
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        //Add gallery change listener to the content resolver framework
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, customContentObserver)

        // Called again from loadGalleryGroupFragment and onBackPressed, so the title regains
        // accessibility focus after each view change.
        requestFocusToTitle()
    }

    private fun requestFocusToTitle() {
        // Only when accessibility is enabled: the title layout is made focusable, and after a 4000
        // ms delay it sends a TYPE_VIEW_FOCUSED event.
        if (BlMCommon.isAccessibilityEnabled(this@ActivityGalleryHome)) {
            //Set accessibility focus
            activityGalleryHome_toolBar.activityGalleryHome_titleLinearLayout.isFocusable =
                true
            activityGalleryHome_toolBar.activityGalleryHome_titleLinearLayout.isFocusableInTouchMode =
                true
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    activityGalleryHome_toolBar.activityGalleryHome_titleLinearLayout.sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_VIEW_FOCUSED
                    )
                }
            }, 4000)
        }
    }

    override fun onPause() {
        super.onPause()
        //Remove gallery change listener from the content resolver framework
        contentResolver.unregisterContentObserver(customContentObserver)
    }

    /**
     * Save state instance before Activity termination
     */
    override fun onSaveInstanceState(outState: Bundle) {
        //Type
        outState?.putParcelable(BUNDLE_KEY_GALLERY_TYPE, mGalleryType)
        //Tag
        outState?.putString(BUNDLE_KEY_GALLERY_FRG_TAG, mFragmentTag)
        //Selected Gallery Group
        outState?.putParcelable(BUNDLE_KEY_SELECTED_GALLERY_GROUP, mSelectedGalleryGroup)

        super.onSaveInstanceState(outState)
    }

    /**
     * Handle action bar back button
     */
    override fun onBackPressed() {
        // pop fragment from stack
        val fragmentManager = supportFragmentManager
        // Every switchFragment that adds a fragment pushes one entry. With the home view alone the
        // count is 1, and back returns Error 63 and finishes. With the group view on top the count
        // is 2: the pop brings home back, loadGalleryHome re-queries, and its switchFragment finds
        // home attached, so no new entry is added. A count of 0, as with the empty or permission
        // view, falls through to the default back handling.
        val backStackCount = fragmentManager.backStackEntryCount
        Log.d(Companion.TAG, "Fragment count:$backStackCount")
        if (backStackCount == 1) {
            //Error 63: user canceled
            returnError(MediaGallery.Error(63))
        } else {
            if (backStackCount > 1) {
                fragmentManager.popBackStackImmediate()
                loadGalleryHome()
                mSelectedGalleryGroup = null
                requestFocusToTitle()
            } else {
                super.onBackPressed()
            }
            // Reached only on the pop and default paths, because the count-1 path finishes the
            // activity.
            activityGalleryHome_titleTextView.setText(R.string.activityGalleryHomeTitle)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var capturedUri: Uri? = null
        when (requestCode) {
            // Only resultCode 3 is treated as a capture; any other value is logged as a cancel and
            // the gallery stays open. The recorder's "path" and "fileUri" extras are turned into
            // an item by retrieveCustomGalleryItem. If that query finds no row, nothing is
            // returned.
            Companion.REQUEST_CODE_CAPTURE_AUDIO -> if (resultCode == 3) {
                Log.d(Companion.TAG, "Captured Audio")

                val filePath: String = data?.getStringExtra("path") as String
                val audioUri = data!!.getParcelableExtra<Parcelable>("fileUri") as Uri
                if (audioUri != null) {
                    val galleryItem = retrieveCustomGalleryItem(audioUri, filePath, mGalleryType)
                    if (galleryItem != null)
                        returnSelectedGalleryItem(galleryItem)
                } else {
                    //Error 61: system error
                    returnError(MediaGallery.Error(61))
                }
            } else {
                Log.d(Companion.TAG, "User canceled capture Audio")
            }

            // Follows the same steps as the audio branch, with the video request code.
            Companion.REQUEST_CODE_CAPTURE_VIDEO -> if (resultCode == 3) {
                Log.d(Companion.TAG, "Captured Video")

                val filePath: String = data?.getStringExtra("path") as String
                val videoUri = data!!.getParcelableExtra<Parcelable>("fileUri") as Uri

                if (videoUri != null) {
                    val galleryItem = retrieveCustomGalleryItem(videoUri, filePath, mGalleryType)
                    if (galleryItem != null)
                        returnSelectedGalleryItem(galleryItem)
                } else {
                    returnError(MediaGallery.Error(61))
                }
            } else {
                Log.d(Companion.TAG, "User canceled capture Video")
            }

            Companion.REQUEST_CODE_CAPTURE_IMAGE -> if (resultCode == 3) {
                Log.d(Companion.TAG, "Captured Image")

                //Retrieve Captured Image Uri
                if (data != null)
                    // Only the "fileUri" extra is read here; capturedUri stays null when data is
                    // null.
                    capturedUri = data.getParcelableExtra("fileUri")

                val imageUri = capturedUri as Uri
                if (imageUri != null) {
                    // The progress dialog appears after 500 ms. At 1000 ms the rescan broadcast is
                    // sent and the item is built from the captured file (a file:// URI, which the
                    // content resolver can't query). returnSelectedGalleryItem hides the dialog.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            DialogCustomProgress.showCustomDialog(
                                supportFragmentManager,
                                getString(R.string.dialogCustomProgress_capturedImageLoadingText)
                            )
                        }
                    }, 500)
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            //Force broadcast to scan files
                            UiMCommon.broadcastToReScanGallery(
                                this@ActivityGalleryHome,
                                imageUri
                            )

                            val file = File(imageUri.path!!)
                            // The file's name, path and length fill the item directly, with
                            // duration and group id and name all "0" and the current time in
                            // milliseconds as id. java.io.File.length gives 0 when the file does
                            // not exist.
                            returnSelectedGalleryItem(GalleryItem(mGalleryType, System.currentTimeMillis().toString(),
                                file.name, file.path, "0", file.length().toString(), "0", "0"))
                        }
                    }, 1000)
                } else {
                    returnError(MediaGallery.Error(61))
                }
            } else {
                Log.d(Companion.TAG, "User canceled capture Image")
            }

        }
        // Called after every branch, so result codes this activity does not handle still reach the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Determine Permission Level
     */
    private fun requestPermission() {
        Log.d(Companion.TAG, "Requesting permission.")
        // On API 23 and above, a rationale dialog is shown when
        // shouldShowRequestPermissionRationale returns true, and a direct system request
        // otherwise. Both lock the orientation first; releaseOrientation in
        // onRequestPermissionsResult unlocks it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.d(
                    Companion.TAG,
                    "Displaying read external storage permission rationale to provide additional context."
                )
                UiMCommon.fixOrientation(this)
                DialogCustomAlert.showWithYesNo(
                    supportFragmentManager,
                    getString(R.string.appName),
                    getString(R.string.permissionReadExternalStorageRationale),
                    Companion.REQUEST_CODE_DIALOG_EXTERNAL_STORAGE_PERM_RATIONALE,
                    this@ActivityGalleryHome
                )
            } else {
                UiMCommon.fixOrientation(this)
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    Companion.REQUEST_PERM_EXTERNAL_STORAGE
                )
            }
        }else {
            //Runtime permissions are not needed before Android Marshmallow
            loadGallery()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            Companion.REQUEST_PERM_EXTERNAL_STORAGE -> {
                Log.i(
                    Companion.TAG,
                    "Received response for READ_EXTERNAL_STORAGE permission request."
                )

                // Only one permission is requested, so any GRANTED entry means
                // READ_EXTERNAL_STORAGE was granted. An empty grantResults array, for example
                // after an interrupted request, counts as denied.
                if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                    Log.i(
                        Companion.TAG,
                        "READ_EXTERNAL_STORAGE permission has now been granted. Loading gallery."
                    )
                    //Allow time for Permission dialogs to close
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            loadGallery()
                        }
                    }, 250)
                } else {
                    Log.i(Companion.TAG, "READ_EXTERNAL_STORAGE permission was NOT granted.")
                    Toast.makeText(
                        this,
                        R.string.requestReadExternalStoragePermissionDenied,
                        Toast.LENGTH_LONG
                    ).show()
                    // The denied path swaps the fragment container for the message layout, so the
                    // back stack stays empty and back uses the default handling.
                    showPermissionRequiredView()
                }
                // Runs on both the grant and deny paths, undoing the fixOrientation done before
                // the request.
                releaseOrientation()
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Retrieve Gallery
     */
    private fun loadGallery() {
        // The group view is reopened only when the restored tag names it, cached groups exist, and
        // a selected group was restored. Any other case goes to loadGalleryHome, which always
        // re-queries.
        if (mFragmentTag == FragmentGalleryGroup.TAG && mGalleryGroups.size > 0 && mSelectedGalleryGroup != null)
            loadGalleryGroupFragment(mSelectedGalleryGroup!!)
        else
            loadGalleryHome()
    }

    private fun updateGallery() {
        // The observer has just replaced mGalleryGroups, so the selection is refreshed to the
        // group with the same id. forEach keeps the last match, and with no match the old
        // selection object stays. The list given to the home fragment here comes straight from
        // retrieveGallery, without the name sort done in loadGalleryHome.
        if (mFragmentTag == FragmentGalleryGroup.TAG && mGalleryGroups.size > 0 && mSelectedGalleryGroup != null) {
            //Update Selected Gallery Group based on Gallery Groups
            mGalleryGroups.asSequence().filter {
                (it.groupId == mSelectedGalleryGroup?.groupId)
            }.forEach {
                mSelectedGalleryGroup = it
            }

            val frgGalleryGroup = supportFragmentManager.findFragmentByTag(FragmentGalleryGroup.TAG)
            // The group is pushed only into a fragment that exists under its tag and is not
            // detached; otherwise the refresh is dropped.
            if (frgGalleryGroup != null && frgGalleryGroup.isDetached === false && frgGalleryGroup is FragmentGalleryGroup)
                frgGalleryGroup.updateGalleryGroup(mSelectedGalleryGroup)

        } else {
            val frgGalleryHome = supportFragmentManager.findFragmentByTag(FragmentGalleryHome.TAG)
            if (frgGalleryHome != null && frgGalleryHome.isDetached === false && frgGalleryHome is FragmentGalleryHome)
                frgGalleryHome.updateGalleryGroups(mGalleryGroups)
        }
    }

    /**
     * Re-queries every time it runs, including each return from a group. With no groups,
     * showEmptyView replaces the container and no fragment is added.
     */
    private fun loadGalleryHome() {
        // Load Gallery Group
        mGalleryGroups = retrieveGallery(mGalleryType)

        // Load Fragment
        if (mGalleryGroups.size > 0) {
            //Sort Alphabetical
            mGalleryGroups = ArrayList(mGalleryGroups.sortedBy {
                (it.groupName)
            })
            loadGalleryHomeFragment(mGalleryGroups)
        } else {
            //Display Empty View
            showEmptyView()
        }
    }

    private fun retrieveGallery(galleryType: MediaGallery.Type): ArrayList<GalleryGroup> {
        // Images are sorted by datetaken and video and audio by date_added, newest first. The
        // field mGalleryType, not the galleryType argument, is passed on to getGalleryGroups. Any
        // other type returns an empty list, which leads to the empty view.
        val galleryGroups: ArrayList<GalleryGroup> = when (galleryType.type) {
            41 -> getGalleryGroups(
                    mGalleryType,
                    UiMCommon.MEDIA_STORE_IMAGE_URI,
                    UiMCommon.MEDIA_STORE_IMAGE_COLUMNS,
                    "datetaken DESC"
            )
            42 -> getGalleryGroups(
                    mGalleryType,
                    UiMCommon.MEDIA_STORE_VIDEO_URI,
                    UiMCommon.MEDIA_STORE_VIDEO_COLUMNS,
                    "date_added DESC"
            )
            43 -> getGalleryGroups(
                    mGalleryType,
                    UiMCommon.MEDIA_STORE_AUDIO_URI,
                    UiMCommon.MEDIA_STORE_AUDIO_COLUMNS,
                    "date_added DESC"
            )
            else -> return ArrayList()
        }
        return galleryGroups
    }

    private fun retrieveCustomGalleryItem(
        fileUri: Uri,
        filePath: String,
        galleryType: MediaGallery.Type
    ): GalleryItem? {
        var itemUri: Uri? = fileUri
        // On SDK 23 and lower, the file path is first turned into an images content URI by
        // convertFileUriToContentUri, and that URI is queried. On newer SDKs the given fileUri is
        // queried as it is.
        if (Build.VERSION.SDK_INT <= 23) {
            itemUri = convertFileUriToContentUri(
                this@ActivityGalleryHome,
                filePath
            )
        }

        val contentResolver = contentResolver
        // Only the OpenableColumns name and size are read. The id is the current time in
        // milliseconds, the path is the given filePath, and duration and group id and name are all
        // "0". A null size becomes "0".
        val cursor = contentResolver.query(
            itemUri,
            arrayOf(
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE
            ), null, null, null
        )

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    //Generate Custom Gallery Item
                    val itemId = System.currentTimeMillis().toString()
                    val itemName =
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    val itemSize =
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE)) ?: "0"
                    val groupId = "0"
                    val groupName = "0"
                    return GalleryItem(
                        galleryType,
                        itemId,
                        itemName,
                        filePath,
                        "0",
                        itemSize,
                        groupId,
                        groupName
                    )
                }
            } catch (ex: Exception) {
                // A failure is only logged, and the method returns null; the finally block closes
                // the cursor on every path, including the early return.
                Log.d(Companion.TAG, "Exception Occurred: " + ex.message)
            } finally {
                //Release Cursor
                cursor.close()
            }
        }

        return null
    }

    private fun convertFileUriToContentUri(context: Context, absPath: String): Uri? {
        var imageId: Int
        var uri: Uri? = null
        Log.v(Companion.TAG, "GetImageContentUriFor: $absPath")
        val cr = context.contentResolver
        cr.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(absPath), null
        ).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                uri = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageId.toString()
                )
            } else if (absPath.length != 0) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, absPath)
                uri = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            }
        }
        return uri
    }

    private fun retrieveGalleryItem(
        imageUri: Uri,
        galleryType: MediaGallery.Type
    ): GalleryItem? {
        // Picks the projection from the field mGalleryType rather than from the galleryType
        // argument; image columns are the default for 41 and for any unlisted type.
        var galleryProjectionColumns: Array<String> =
            UiMCommon.MEDIA_STORE_IMAGE_COLUMNS
        if (mGalleryType.type == 42)
            galleryProjectionColumns =
                    UiMCommon.MEDIA_STORE_VIDEO_COLUMNS
        else if (mGalleryType.type == 43)
            galleryProjectionColumns =
                    UiMCommon.MEDIA_STORE_AUDIO_COLUMNS

        val contentResolver = contentResolver
        // Queries the single changed item. Its first row becomes an item through
        // generateGalleryItem, and an empty cursor or an exception yields null.
        val cursor = contentResolver.query(imageUri, galleryProjectionColumns, null, null, null)

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    //Generate Gallery Item
                    return generateGalleryItem(cursor, galleryProjectionColumns, galleryType)
                }
            } catch (ex: Exception) {
                Log.d(Companion.TAG, "Exception Occurred: " + ex.message)
            } finally {
                //Release Cursor
                cursor.close()
            }
        }

        return null
    }

    /**
     * Builds all groups for one media type in a single pass. Positions 5 and 6 of the projection
     * are read as group id and group name, the same positions generateGalleryItem uses, so each
     * projection array needs at least seven columns in that order. Groups keep the order in which
     * their first row appears in the sorted cursor. For example, rows in groups g1, g2, g1 give
     * the groups [g1, g2], and g1 holds the first and third items.
     */
    private fun getGalleryGroups(
        galleryType: MediaGallery.Type,
        contentUri: Uri,
        projectionColumns: Array<String>,
        sortOrderColumn: String
    ): ArrayList<GalleryGroup> {
        val galleryGroups =
            ArrayList<GalleryGroup>()
        val galleryItems =
            ArrayList<GalleryItem>()

        val contentResolver = contentResolver
        val uriImages = contentUri
        val cursor = contentResolver.query(uriImages, projectionColumns, null, null, sortOrderColumn)

        val groupIds = ArrayList<String>()

        if (cursor != null && cursor.moveToFirst()) {
            do {
                //Retrieve fields to identify Gallery Group
                val groupId = cursor.getString(cursor.getColumnIndex(projectionColumns[5]))
                val groupName = cursor.getString(cursor.getColumnIndex(projectionColumns[6]))

                //Generate Gallery Items to attach to Gallery Groups
                try {
                    val galleryItem = generateGalleryItem(
                        cursor,
                        projectionColumns,
                        galleryType
                    )
                    galleryItems.add(galleryItem)
                } catch (ex: Exception) {
                    Log.d(Companion.TAG, "Exception Occurred: " + ex.message)
                }

                //Generate Gallery Group
                if (!groupIds.contains(groupId)) {
                    // groupIds is a list, so each contains check scans every group seen so far.
                    groupIds.add(groupId)
                    val galleryGroup =
                        GalleryGroup(groupId, groupName)
                    galleryGroups.add(galleryGroup)
                }
            } while (cursor.moveToNext())
        }

        // Closed only after the loop ends normally; an exception thrown outside the inner try
        // would leave it open.
        if (cursor != null) {
            cursor.close()
        }

        // Attach Gallery Items to Gallery Groups
        for (galleryGroup in galleryGroups) {
            val galleryItemTemp =
                ArrayList<GalleryItem>()
            //for iteration through each Gallery Item
            galleryItems.asSequence().filter {
                galleryGroup.groupId == it.groupId
            }.mapTo(galleryItemTemp) { it }
            galleryGroup.galleryItems = galleryItemTemp
        }

        val galleryHelper = GalleryHelper.getGalleryHelperInstance()
        // Caches the result under the current type; onCreate reads this cache after recreation.
        galleryHelper?.setGalleryGroups(galleryGroups, mGalleryType)

        return galleryGroups
    }

    /**
     * Maps projection positions to fields: 0 id, 1 name, 2 path, 3 duration, 4 size, 5 group id
     * and 6 group name. Only the cursor's own column names are walked, so a projection column
     * missing from the cursor keeps its default, and so does a null value. The defaults are the
     * current time in milliseconds for id, "0" for size and group, and empty strings for the rest.
     */
    private fun generateGalleryItem(
        cursor: Cursor,
        projectionColumns: Array<String>,
        galleryType: MediaGallery.Type
    ): GalleryItem {
        var itemId = System.currentTimeMillis().toString()
        var itemSize = "0"
        var groupId = "0"
        var groupName = "0"
        var itemName = ""
        var itemPath = ""
        var itemDuration = ""

        for (columnName in cursor.columnNames) {
            if (columnName == projectionColumns[0])
                // The name was taken from cursor.columnNames, so getColumnIndex finds it here and
                // never returns -1.
                itemId = cursor.getString(cursor.getColumnIndex(projectionColumns[0])) ?: itemId
            else if (columnName == projectionColumns[1])
                itemName = cursor.getString(cursor.getColumnIndex(projectionColumns[1])) ?: itemName
            else if (columnName == projectionColumns[2])
                itemPath = cursor.getString(cursor.getColumnIndex(projectionColumns[2])) ?: itemPath
            else if (columnName == projectionColumns[3])
                itemDuration = cursor.getString(cursor.getColumnIndex(projectionColumns[3])) ?: itemDuration
            else if (columnName == projectionColumns[4])
                itemSize = cursor.getString(cursor.getColumnIndex(projectionColumns[4])) ?: itemSize
            else if (columnName == projectionColumns[5])
                groupId = cursor.getString(cursor.getColumnIndex(projectionColumns[5])) ?: groupId
            else if (columnName == projectionColumns[6])
                groupName = cursor.getString(cursor.getColumnIndex(projectionColumns[6])) ?: groupName
        }

        //Generate Gallery Item
        return GalleryItem(
                galleryType,
                itemId,
                itemName,
                itemPath,
                itemDuration,
                itemSize,
                groupId,
                groupName
        )
    }

    /**
     * Hides the fragment container and shows the empty layout. The message defaults to the image
     * text and is replaced for video or audio.
     */
    private fun showEmptyView() {
        activityGalleryHome_container.visibility = View.GONE
        fragmentGallery_emptyLinearLayout.visibility = View.VISIBLE

        var emptyMessage =
            getString(R.string.errorMessage_noImageFilesFound)
        when (mGalleryType.type) {
            41 -> emptyMessage =
                    getString(R.string.errorMessage_noImageFilesFound)
            42 -> emptyMessage =
                    getString(R.string.errorMessage_noVideoFilesFound)
            43 -> emptyMessage =
                    getString(R.string.errorMessage_noAudioFilesFound)
        }
        fragmentGallery_emptyMessageTextView.text = emptyMessage
    }

    /**
     * Reuses the empty layout, with the permission rationale text as its message.
     */
    private fun showPermissionRequiredView() {
        activityGalleryHome_container.visibility = View.GONE
        fragmentGallery_emptyLinearLayout.visibility = View.VISIBLE

        fragmentGallery_emptyMessageTextView.text = getString(
            R.string.permissionReadExternalStorageRationale
        )
    }

    /**
     * Load Gallery Home Fragment
     */
    private fun loadGalleryHomeFragment(galleryGroups: ArrayList<GalleryGroup>) {
        // An exception is only logged, and the container keeps whatever it showed before.
        try {
            //Instantiate the Fragment
            val frgGalleryHome = FragmentGalleryHome.getInstance(
                galleryGroups,
                mGalleryType,
                this@ActivityGalleryHome
            )
            //Attach Fragment
            switchFragment(
                frgGalleryHome,
                FragmentGalleryHome.TAG,
                getString(R.string.activityGalleryHomeTitle)
            )
        } catch (ex: Exception) {
            Log.d(Companion.TAG, "[loadGalleryHomeFragment]Exception Occurred: " + ex.message)
        }
    }

    /**
     * Gallery Home Fragment Interface Methods
     */
    override fun onGalleryGroupSelected(galleryGroup: GalleryGroup) {

        Log.d(Companion.TAG, "Selected Gallery Group: " + galleryGroup.groupName)

        //Update Selected Gallery Group
        mSelectedGalleryGroup = galleryGroup

        //Load Gallery Group based on selected Group
        loadGalleryGroupFragment(mSelectedGalleryGroup!!)
    }

    /**
     * Load Gallery Group Fragment
     *
     * @param selectedGalleryGroup
     */
    private fun loadGalleryGroupFragment(selectedGalleryGroup: GalleryGroup) {
        // Creation or switching failures are only logged; the title focus request below still
        // runs.
        try {
            //Instantiate the Fragment
            val frgGalleryGroup =
                FragmentGalleryGroup.getInstance(selectedGalleryGroup, this@ActivityGalleryHome)
            //Attach Fragment
            switchFragment(
                frgGalleryGroup,
                FragmentGalleryGroup.TAG,
                selectedGalleryGroup.groupName
            )
        } catch (ex: Exception) {
            Log.d(Companion.TAG, "[loadGalleryGroupFragment]Exception Occurred: " + ex.message)
        }

        requestFocusToTitle()
    }

    /**
     * Gallery Group Fragment Interface Methods
     */
    override fun onGalleryGroupItemSelected(galleryItem: GalleryItem) {
        Log.d(Companion.TAG, "Selected Gallery Group Item: " + galleryItem.itemName)

        //Return selected Gallery Item to parent
        returnSelectedGalleryItem(galleryItem)
    }

    /**
     * Also hides the progress dialog shown during image capture. When isEnabled is false, the
     * alert is shown and the activity stays open so another item can be chosen. Otherwise the item
     * goes back under PARAM_KEY_GALLERY_ITEM with RESULT_OK.
     */
    private fun returnSelectedGalleryItem(selectedGalleryItem: GalleryItem) {
        //Dismiss Progress Dialog
        DialogCustomProgress.hideCustomDialog(supportFragmentManager)

        //Check if Gallery Item is within permissible file size limit
        if (!selectedGalleryItem.isEnabled) {
            //Display Max Size Reached Dialog
            val dialogTitle = getString(
                R.string.dialogCustomAlert_maxSizeReachedTitleText
            )
            val dialogMessage = getString(
                R.string.dialogCustomAlert_maxSizeReachedMessageText
            )
            DialogCustomAlert.show(
                supportFragmentManager,
                dialogTitle,
                dialogMessage
            )
        } else {
            val intent = Intent()
            intent.putExtra(Companion.PARAM_KEY_GALLERY_ITEM, selectedGalleryItem)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The error travels under PARAM_KEY_GALLERY_ERROR with RESULT_CANCELED.
     */
    private fun returnError(errorResponse: MediaGallery.Error) {
        val intent = Intent()
        intent.putExtra(Companion.PARAM_KEY_GALLERY_ERROR,errorResponse)
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Switch the fragment within the app
     */
    private fun switchFragment(fragment: Fragment, fragmentTag: String, title: String) : Boolean {
        //Update Title
        activityGalleryHome_titleTextView.text = title

        //Update Fragment Tag
        mFragmentTag = fragmentTag

        //Validate fragment has not been instantiated and attached
        if ((supportFragmentManager.findFragmentByTag(fragmentTag) != null)) {
            // Returns false without a transaction when an attached fragment already holds the tag.
            // The title and mFragmentTag above are changed even then.
            val currentFragment = supportFragmentManager.findFragmentByTag(fragmentTag)

            //Assess fragment detach state
            if (currentFragment != null && !currentFragment.isDetached)
            //Fragment already attached
                return false
        }

        attachFragment(fragment, fragmentTag)
        // Runs the commit made in attachFragment at once, so the next findFragmentByTag, as in
        // updateGallery or a later switch, already sees the new fragment.
        supportFragmentManager.executePendingTransactions()

        //successfully switched fragment, return true
        return true
    }

    /**
     * Attach Fragment
     */
    private fun attachFragment(fragment: Fragment, fragmentTag: String) {
        // A detached fragment under the tag is reused: the back stack is popped down to the entry
        // named by the tag, with flags 0 keeping that entry, and the fragment is re-attached.
        // Otherwise the new fragment replaces the container content and is pushed under its tag as
        // the back-stack name, which is the name that pop matches.
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        val existingFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        //Attach Existing Fragment
        if (existingFragment != null) {
            //Pop back stack down to the existing fragment's entry
            supportFragmentManager.popBackStackImmediate(
                fragmentTag,
                0
            )
            fragmentTransaction.attach(existingFragment)
        } else {
            //Replace or Attach Fragment
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.activityGalleryHome_container, fragment, fragmentTag)
            if (supportFragmentManager.getFragments() != null) {
                Log.v(Companion.TAG, "Adding Fragment[$fragmentTag] to back-stack.")
                fragmentTransaction.addToBackStack(fragmentTag)
            }
        }

        // commit only schedules the transaction; switchFragment runs executePendingTransactions
        // right after this call.
        fragmentTransaction.commit()
    }

    /**
     * Resets the orientation locked by UiMCommon.fixOrientation after a 250 ms delay.
     */
    private fun releaseOrientation() {
        //Reset Activity Orientation
        Handler().postDelayed(object : Runnable {
            override fun run() {
                UiMCommon.resetOrientation(this@ActivityGalleryHome)
            }
        }, 250)
    }

    //DialogCustomAlert Fragment Listener
    override fun onDialogButtonClicked(
        buttonWhich: String, requestCode: Int) {
        // Only the rationale dialog's request code is handled. "YES" asks the system, and the
        // answer comes to onRequestPermissionsResult. "NO" shows a toast and the permission view.
        // Any other button string is ignored.
        if (requestCode == Companion.REQUEST_CODE_DIALOG_EXTERNAL_STORAGE_PERM_RATIONALE) {
            if (buttonWhich == "YES") {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    Companion.REQUEST_PERM_EXTERNAL_STORAGE
                )
            }
            //Dismiss Permission Dialog and Cancel permission request
            else if (buttonWhich == "NO") {
                Toast.makeText(
                    this@ActivityGalleryHome,
                    getString(R.string.requestReadExternalStoragePermissionDenied),
                    Toast.LENGTH_SHORT
                ).show()
                showPermissionRequiredView()
            }
        }
    }

    /**
     * Custom Content Observer Callback Interface Methods
     */
    interface CustomContentObserverListener {
        /**
         * Receives every change the observer reports; a null changedUri asks for a full reload.
         */
        fun onContentChange(selfChange: Boolean, changedUri: Uri?)
    }

    /**
     * Custom Content Observer
     */
    inner class CustomContentObserver(handler: Handler, private val listener: CustomContentObserverListener?) : ContentObserver(handler) {

        /**
         * The single-argument form passes a null URI, which the listener in onCreate treats as a
         * full reload.
         */
        override fun onChange(selfChange: Boolean) {
            Log.d(Companion.TAG, "[CustomContentObserver::onChange]selfChange:$selfChange")
            this.onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, changedUri: Uri?) {
            Log.d(
                    Companion.TAG,
                    ("[CustomContentObserver::onChange]selfChange:"
                            + selfChange
                            + ", Uri:"
                            + changedUri?.toString())
            )
            // With a null listener, change notifications are only logged.
            listener?.onContentChange(selfChange, changedUri)
        }
    }
}
