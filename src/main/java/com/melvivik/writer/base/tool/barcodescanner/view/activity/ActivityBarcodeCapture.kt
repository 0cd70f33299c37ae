package com.melvivik.writer.base.tool.barcodescanner.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.snackbar.Snackbar
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.barcodescanner.conf.BarcodeGraphic
import com.melvivik.writer.base.tool.barcodescanner.conf.BarcodeGraphicTracker
import com.melvivik.writer.base.tool.barcodescanner.conf.BarcodeTrackerFactory
import com.melvivik.writer.base.tool.barcodescanner.util.ui.CameraSource
import com.melvivik.writer.base.tool.barcodescanner.util.ui.CameraSourcePreview
import com.melvivik.writer.base.tool.barcodescanner.util.ui.GraphicOverlay
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.lib.citation.model.response.PWCitationResponse
import com.melvivik.writer.lib.citation.net.PWCitationSearchService
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.squareup.otto.Subscribe

import java.io.IOException

/**
 * ActivityBarcodeCapture - This activity detects barcodes using Google's Mobile Vision barcode detection API
 *
 */
class ActivityBarcodeCapture : ActivityBase(), BarcodeGraphicTracker.BarcodeUpdateListener,
        DialogCustomAlertBase.FragmentDialogCustomListener {

    // Activity View Objects
    private var mPreview: CameraSourcePreview? = null
    private var mGraphicOverlay: GraphicOverlay<BarcodeGraphic>? = null

    // Activity Data Objects
    private var hasBarcodeRequested = false
    private var mCameraSource: CameraSource? = null
    private var isFlashOn: Boolean = false

    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_capture)

        mPreview = findViewById(R.id.preview) as CameraSourcePreview
        mGraphicOverlay = findViewById(R.id.graphicOverlay) as GraphicOverlay<BarcodeGraphic>

        val autoFocus = intent.getBooleanExtra(AUTO_FOCUS, false)
        // The initial flash state comes from the caller's USE_FLASH extra and is also used to
        // create the camera source.
        isFlashOn = intent.getBooleanExtra(USE_FLASH, false)

        val rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, isFlashOn)
        } else {
            // Runtime permission requests exist only from API 23 (M). Below that, no request is
            // made and no camera source is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission()
            }
        }

        scaleGestureDetector = ScaleGestureDetector(this, ScaleListener())

        val flashIconImageView = findViewById(R.id.imageView_flash) as ImageView
        flashIconImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Log.d("CamFlash", "Turned On")

                // isFlashOn is toggled even when no camera source exists yet, so the icon state
                // and the flag stay in step.
                if (isFlashOn) {
                    isFlashOn = false
                    // "off" and "torch" match the Camera.Parameters flash mode values
                    // FLASH_MODE_OFF and FLASH_MODE_TORCH.
                    mCameraSource?.setFlash("off")

                    val flashIconImageView = findViewById(R.id.imageView_flash) as ImageView
                    flashIconImageView.isSelected = false

                    flashIconImageView.announceForAccessibility(getString(R.string.activityBarcodeCapture_flashIcon_turnedOff_announceText))
                } else {
                    isFlashOn = true

                    val flashIconImageView = findViewById(R.id.imageView_flash) as ImageView
                    flashIconImageView.isSelected = true

                    mCameraSource?.setFlash("torch")

                    flashIconImageView.announceForAccessibility(getString(R.string.activityBarcodeCapture_flashIcon_turnedOn_announceText))
                }
            }
        })

        // On devices without flash hardware, the toggle is hidden and disabled.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            findViewById<ImageView>(R.id.imageView_flash)!!.isEnabled = false
            findViewById<ImageView>(R.id.imageView_flash)!!.visibility = View.GONE
        }

        initializeActionBar()
    }

    private fun initializeActionBar() {
        val customActionBar = findViewById(R.id.activityBarcodeCapture_customActionBar) as CustomActionBar
        customActionBar.setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, data: Bundle?) {
                when (menuItem) {
                    CustomActionBar.MenuItem.Left -> {
                        Log.d(TAG, "Back to source search Clicked.")
                        onBackPressed()
                    }
                    else -> Log.d(TAG, "Clicked item: " + menuItem)
                }
            }
        })

        customActionBar.focusTitleView()

    }

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a "Snackbar" message of why the permission is needed then
     * sending the request.
     */
    private fun requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission")

        val permissions = arrayOf(Manifest.permission.CAMERA)

        // When no rationale is needed, the request is sent directly. Otherwise the snackbar stays
        // up until OK sends the same request.
        if (!this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM)
            return
        }

        Log.d(TAG, "Displaying take pictures and record video permission rationale to provide additional context.")

        // The top layout must exist in activity_barcode_capture, or the !! throws.
        val topLayout = this@ActivityBarcodeCapture.findViewById(R.id.activityBarcodeCapture_topLayout) as LinearLayout?
        Snackbar.make(topLayout!!, R.string.permissionCameraRationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.buttonOkText, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        requestPermissions(permissions, RC_HANDLE_CAMERA_PERM)
                    }
                })
                .show()
    }

    /**
     * Touch handler for the scale and gesture detectors
     */
    public override fun onTouchEvent(e: MotionEvent): Boolean {
        var b = scaleGestureDetector?.onTouchEvent(e)
        val c = gestureDetector?.onTouchEvent(e)
        return b!! || c!! || super.onTouchEvent(e)
    }

    /**
     * Creates camera source, sets the focus/flash and initializes the barcode detector
     *
     * @param autoFocus
     * @param useFlash
     */
    private fun createCameraSource(autoFocus: Boolean, useFlash: Boolean) {
        val context = applicationContext

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        val barcodeDetector = BarcodeDetector.Builder(context).build()
        // This needs mGraphicOverlay, so onCreate must look up the views before calling
        // createCameraSource.
        val barcodeFactory = BarcodeTrackerFactory(mGraphicOverlay!!, this)
        barcodeDetector.setProcessor(
                MultiProcessor.Builder<Barcode>(barcodeFactory).build())

        // The camera source is still built when the detector is not operational, so the preview
        // shows even while detection is unavailable.
        if (!barcodeDetector.isOperational) {
            Log.w(TAG, "Detector dependencies are not yet available.")

            // Check for low storage.
            val lowstorageFilter = IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)
            // Passing a null receiver only reads the current sticky broadcast and registers
            // nothing. A non-null result means the low-storage condition is active.
            val hasLowStorage = registerReceiver(null, lowstorageFilter) != null

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show()
                Log.w(TAG, getString(R.string.low_storage_error))
            }
        }

        // Creates the camera source.
        val builder = CameraSource.Builder(applicationContext, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)

        // Continuous focus is only requested on API 14 and above
        mCameraSource = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A null focus or flash mode leaves the camera's default setting unchanged.
            builder.setFocusMode(
                    if (autoFocus) Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE else null)
        } else builder)
                .setFlashMode(if (useFlash) Camera.Parameters.FLASH_MODE_TORCH else null)
                .build()

    }

    /**
     * Restarts the camera.
     */
    override fun onResume() {
        super.onResume()
        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG, "Sources: Barcode Scanner")
        startCameraSource()
    }

    /**
     * Stops the camera.
     */
    override fun onPause() {
        super.onPause()

        if (mPreview != null) {
            // stop() pauses the preview only. The camera source is kept for onResume.
            mPreview!!.stop()
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mPreview != null) {
            // release() frees the camera and the detector pipeline when the activity is destroyed.
            mPreview!!.release()
        }
    }

    /**
     * Callback for the result from requesting permissions.
     * Creates the camera source when the camera permission was granted, otherwise shows an alert.
     *
     * @param requestCode  The request code passed in the permission request.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    public override fun onRequestPermissionsResult(requestCode: Int,
                                                   permissions: Array<String>,
                                                   grantResults: IntArray) {
        // Results for other request codes are handed to the superclass untouched.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // An empty result array, as from an interrupted request, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source")
            // we have permission, so create the camerasource
            val autoFocus = intent.getBooleanExtra(AUTO_FOCUS, false)
            val useFlash = intent.getBooleanExtra(USE_FLASH, false)
            // The source is only created here. The activity resumes after the permission dialog
            // closes, and onResume then starts the preview.
            createCameraSource(autoFocus, useFlash)
            return
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.size +
                " Result code = " + if (grantResults.isNotEmpty()) grantResults[0] else "(empty)")

        // REQ_CODE_DIALOG_PERMISSION_DENIED routes the OK button to finish(), because the screen
        // cannot scan without the camera.
        UiCommon.showAlertDialogWithListener(supportFragmentManager,
                getString(R.string.appName),
                getString(R.string.no_camera_permission),
                REQ_CODE_DIALOG_PERMISSION_DENIED,
                this)

    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    @Throws(SecurityException::class)
    private fun startCameraSource() {

        // check that the device has play services available.
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                applicationContext)
        // The Play Services error dialog is shown, but starting the preview is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            val dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS)
            dlg.show()
        }

        // mCameraSource is null until the permission is granted, and then nothing is started.
        if (mCameraSource != null) {
            try {
                if (mPreview != null) {
                    mPreview!!.start(mCameraSource!!, mGraphicOverlay)
                }
            } catch (e: IOException) {
                Log.e(TAG, "Unable to start camera source.", e)
                // The failed source is released and cleared, so later resumes skip the start.
                mCameraSource!!.release()
                mCameraSource = null
            }

        }
    }

    /**
     * Barcode Update Handler
     * When any barcode is detected within the view port, this callback is invoked and handled.
     * In response to the barcode detection, this callback dispatches an asynchronous request to fetch its metadata
     * .
     * @param barcode The detected barcode on the screen
     */
    override fun onBarcodeDetected(barcode: Barcode) {
        // Detections arrive for every tracked frame, so this flag lets only one search or dialog
        // be active at a time. showDialog also sets it, and it is cleared by a search response or
        // by OK on a REQ_DIALOG alert.
        if (!hasBarcodeRequested) {
            if (UiCommon.isNetworkConnected(this)) {
                if (validateBarcode(barcode)) {
                    // The flag is set before the progress dialog and the request, so detections
                    // that arrive meanwhile are dropped.
                    hasBarcodeRequested = true

                    // Turn off rotation handling
                    fixOrientation()

                    // Show Progress Dialog
                    showProgressDialog(getString(R.string.activityBarcodeCapture_searchingProgressMessage))

                    // The service is initialized before each search. The result comes back only
                    // through the @Subscribe handlers below, which clear the flag and restore
                    // orientation.
                    WriterApplication.getInstance().initializeCitationService()
                    PWCitationSearchService.searchBooks(barcode.displayValue)
                    // Citation Search Response is handled in the onSuccessfulCitationSearchBookResponse or onUnsuccessfulCitationSearchResponse method

                } else {
                    Log.e(TAG, "Barcode garbage value detected and ignored")
                }
            } else {
                showDialog(getString(R.string.dialogCustom_ErrorNetworkNotAvailableTitleText), getString(R.string.dialogCustom_ErrorNetworkNotAvailableMessageText))
            }
        }
    }

    /**
     * Show the specified dialog message
     * @param title
     * @param message
     */
    private fun showDialog(title: String, message: String) {
        try {
            hasBarcodeRequested = true
            UiCommon.showAlertDialogWithListener(
                    supportFragmentManager,
                    title,
                    message,
                    REQ_DIALOG,
                    this)
        } catch (e: Exception) {
            Log.d(TAG, "[ActivityBarcodeCapture:showDialog] Exception Occurred: " + e.message)
        }
    }

    /**
     * Determines if the supplied barcode qualifies as a valid barcode.
     * @param barcode The barcode read from the view port
     * @return True if this barcode is valid; false otherwise
     */
    private fun validateBarcode(barcode: Barcode): Boolean {
        try {
            Log.d(TAG, "Barcode: " + barcode.displayValue)
            // An ISBN-13 has 13 digits, so longer values are rejected without a dialog. Shorter
            // values still go on to the prefix check.
            if (barcode.displayValue.length > 13) {
                return false
            }

            // Only ISBN prefixes 978 and 979 are accepted
            if (Integer.parseInt(barcode.displayValue.substring(0, 3)) != 978 && Integer.parseInt(barcode.displayValue.substring(0, 3)) != 979) {
                // showDialog sets hasBarcodeRequested, so scanning stays paused until the user
                // presses OK.
                showDialog(getString(R.string.activityBarcodeCapture_invalidBarcode_title),
                        getString(R.string.activityBarcodeCapture_invalidBarcode_message))
                return false
            }
            return true
        } catch (e: Exception) {
            Log.d(TAG, "[ActivityBarcodeCapture:validateBarcode] Exception Occurred: " + e.message)
            return false
        }
    }

    @Subscribe
    fun onSuccessfulCitationSearchBookResponse(response: PWCitationResponse.CitationBooksResponse) {
        hideProgressDialog()
        // The flag is cleared and orientation restored before finishing, just as in the error
        // path.
        hasBarcodeRequested = false

        // Restore rotation handling
        resetOrientation()

        val returnIntent = Intent()
        // The books go back to the caller under BARCODE_OBJECT. The cast only succeeds if the list
        // is an ArrayList, and a null list is stored as a null extra.
        returnIntent.putParcelableArrayListExtra(BARCODE_OBJECT, response.citationBooks as ArrayList<out Parcelable>?)
        setResult(Activity.RESULT_CANCELED, returnIntent)
        finish()
    }

    @Subscribe
    fun onUnsuccessfulCitationSearchResponse(error: PWErrorEvent) {
        hideProgressDialog()

        Log.d(TAG, getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + if (error.errorMessage == null) "" else error.errorMessage)
        hasBarcodeRequested = false

        // Restore rotation handling
        resetOrientation()

        // A 401 error shows no dialog. The flag is already cleared, so scanning resumes at once.
        if (error.errorCode != 401) {
            showDialog(getString(R.string.activityBarcodeCapture_invalidBarcode_title), getString(R.string.activityBarcodeCapture_invalidBarcode_message))
        }
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        super.onDialogButtonClicked(buttonWhich, requestCode)

        // Only OK resumes scanning after a REQ_DIALOG alert. Any other button leaves scanning
        // paused.
        if (requestCode == REQ_DIALOG) {
            when (buttonWhich) {
                "OK" -> {
                    Log.d(TAG, "DialogCustomAlert OK button clicked")
                    hasBarcodeRequested = false
                }
                else -> {
                }
            }
        } else if (requestCode == REQ_CODE_DIALOG_PERMISSION_DENIED) {
            // OK on the permission-denied alert closes the screen.
            when (buttonWhich) {
                "OK" -> {
                    Log.d(TAG, "DialogCustomAlert OK button clicked")
                    // done with this activity
                    finish()
                }
                else -> {
                }
            }
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         *
         * @param detector The detector reporting the event.
         * @return Always false; zooming is applied when the gesture ends.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            return false
        }

        /**
         * Responds to the beginning of a scaling gesture.
         *
         * @param detector The detector reporting the event.
         * @return Always true, so the gesture keeps being recognized.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        /**
         * Responds to the end of a scale gesture by zooming the camera with the scale factor.
         *
         * @param detector The detector reporting the event.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // onScale returns false, so the detector keeps accumulating and scaleFactor here
            // covers the whole pinch. For example, a span going from 200 px to 300 px gives 1.5.
            mCameraSource?.doZoom(detector.scaleFactor)
        }
    }

    companion object {
        private val TAG = ActivityBarcodeCapture::class.java.simpleName

        /**
         * Each dialog, permission and Play Services request has its own code, so the callbacks can
         * tell their results apart.
         */
        private const val RC_HANDLE_GMS = 9001

        private const val REQ_DIALOG = 109001
        private const val RC_HANDLE_CAMERA_PERM = 2
        /**
         * Callers use these keys as intent extras. AUTO_FOCUS and USE_FLASH are read in onCreate
         * and again after a permission grant.
         */
        val AUTO_FOCUS = "AutoFocus"
        val USE_FLASH = "UseFlash"
        val BARCODE_OBJECT = "Barcode"
        val REQ_CODE_DIALOG_PERMISSION_DENIED = 5433
    }
}
