/*
 * Collects a mail subject, body, attachment file name and attachment text from the launching
 * intent, writes that text to a file in the external cache directory, and opens a send chooser
 * with the file attached. Before writing, it needs WRITE_EXTERNAL_STORAGE: if the permission is
 * present it sends at once, otherwise requestPermission asks for it and onRequestPermissionsResult
 * resumes the send. The four public fields carry the extras from onCreate to those later
 * callbacks. Every path ends through sendSuccess or sendFailure, which set RESULT_OK or
 * RESULT_CANCELED and finish the activity.
 */
package com.melvivik.writer.base.view.activity.source

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.melvivik.libs.media.gallery.util.bl.BlMCommon
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

/**
 * This Activity will generate an email, based on the content provided via the required data
 * intent extras. In some cases, the required permissions will need to be requested from the user;
 * if the user denies access to the required permissions, the activity is closed, and
 * Activity.RESULT_CANCELED is returned.
 */
class ActivityGenerateEmail : ActivityBase() {

    /**
     * These four values stay in fields because the permission callbacks run after onCreate has
     * returned and must pass the same extras to sendSourcesViaEmail.
     */
    var mailSubject = ""
    var mailBody = ""
    var fileName = ""
    var attachmentContent = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            mailSubject = intent!!.getStringExtra(EXTRA_MAIL_SUBJECT)
            mailBody = intent!!.getStringExtra(EXTRA_MAIL_BODY)
            fileName = intent!!.getStringExtra(EXTRA_ATTACHED_FILE_NAME)
            attachmentContent = intent!!.getStringExtra(EXTRA_ATTACHMENT_CONTENT)
        }

        // When the permission is missing, nothing is written here; the send happens later in
        // onRequestPermissionsResult or the dialog path, or not at all.
        if (hasRequiredPermissions()) {
            sendSourcesViaEmail(mailSubject, mailBody, fileName, attachmentContent)
        } else {
            requestPermission()
        }
    }

    /**
     * The activity finishes with RESULT_OK as soon as the chooser is started, so the result does
     * not say whether a message was actually sent. A null file from createFileWithContent shows a
     * toast and finishes with RESULT_CANCELED instead.
     */
    private fun sendSourcesViaEmail(
        mailSubject: String,
        mailBody: String,
        fileName: String,
        sourcesToSend: String
    ) {
        // Null when sourcesToSend is empty or when writing the file threw.
        val emailFile = createFileWithContent(fileName, sourcesToSend)

        if (emailFile != null) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = EMAIL_TYPE_TEXT_HTML
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
            intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject)
            intent.putExtra(Intent.EXTRA_TEXT, mailBody)
            intent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.parse("file://" + emailFile.absoluteFile)
            )

            startActivity(
                Intent.createChooser(
                    intent,
                    getString(R.string.fragmentSourcesSendEmailChooserTitle)
                )
            )

            sendSuccess()
        } else {
            Log.d(TAG, "Unable to generate sources file to attach.")
            Toast.makeText(
                this,
                getString(R.string.fragmentSources_unableToGenerateFileToAttach),
                Toast.LENGTH_SHORT
            ).show()

            sendFailure()
        }
    }

    /**
     * Returns the written file, or null when the text is empty, so an empty attachment is never
     * created, or when opening or writing throws. A file with the same name in externalCacheDir is
     * overwritten, because FileOutputStream truncates it.
     */
    private fun createFileWithContent(fileName: String, sourcesToSend: String): File? {
        if (TextUtils.isEmpty(sourcesToSend)) {
            return null
        }

        var outputFile: File? = null

        try {
            outputFile = File(externalCacheDir, fileName)
            val fileStream = FileOutputStream(outputFile)
            val outputWriter = OutputStreamWriter(fileStream)
            // Closing at the end of use flushes the writer's buffer. Without it, the text may not
            // reach the file before it is attached. The platform default charset is used.
            outputWriter.use { it.write(sourcesToSend) }
        } catch (e: IOException) {
            Log.d(TAG, "[ActivityGenerateEmail:createFileWithContent:IOException] ${e.message}")
            e.printStackTrace()
            outputFile = null
        } catch (e: Exception) {
            Log.d(TAG, "[ActivityGenerateEmail:createFileWithContent:Exception] ${e.message}")
            e.printStackTrace()
            outputFile = null
        }

        return outputFile
    }

    /**
     * On API 23 and above it asks for the permission. If the system reports that a rationale
     * should be shown, a dialog appears first, and only a YES answer leads to the system request.
     * Below API 23 permissions are granted at install time, so it sends directly.
     */
    private fun requestPermission() {
        Log.d(TAG, "Requesting permission.")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d(
                    TAG,
                    "Displaying write external storage permission rationale to provide additional context."
                )

                // fixOrientation is called before each permission prompt and is paired with
                // resetOrientationAfterDelay in onRequestPermissionsResult.
                fixOrientation()

                UiCommon.showAlertDialogWithLocalListener(
                    this.supportFragmentManager,
                    "",
                    this.getString(R.string.activityGenerateEmail_permissionWriteExternalStorageRationale),
                    object: DialogCustomAlertBase.FragmentDialogCustomListener {
                        override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
                            // Only the exact strings "YES" and "NO" are acted on; any other value
                            // does nothing.
                            if (buttonWhich == "YES") {
                                ActivityCompat.requestPermissions(
                                    this@ActivityGenerateEmail,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    REQUEST_PERM_EXTERNAL_STORAGE
                                )
                            } else if (buttonWhich == "NO") {
                                Toast.makeText(
                                    this@ActivityGenerateEmail,
                                    this@ActivityGenerateEmail.getString(R.string.activityGenerateEmail_requestWriExternalStoragePermissionDenied),
                                    Toast.LENGTH_SHORT
                                ).show()

                                // Declining the rationale cancels the activity without asking the
                                // system for the permission.
                                sendFailure()
                            }
                        }
                    }
                )
            } else {
                fixOrientation()

                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PERM_EXTERNAL_STORAGE
                )
            }
        } else {
            sendSourcesViaEmail(mailSubject, mailBody, fileName, attachmentContent)
        }
    }

    /**
     * Only the request code used by this activity is handled here; other codes go to the
     * superclass. Any granted entry counts as success, since only one permission is requested.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERM_EXTERNAL_STORAGE) {
            Log.i(TAG, "Received response for WRITE_EXTERNAL_STORAGE permission request.")

            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                Log.i(TAG, "WRITE_EXTERNAL_STORAGE permission has now been granted. Loading gallery.")

                // The send is posted to run 250 ms later on the handler of the thread that
                // receives this callback.
                Handler().postDelayed({
                    sendSourcesViaEmail(mailSubject, mailBody, fileName, attachmentContent)
                }, 250)
            } else {
                Log.i(TAG, "WRITE_EXTERNAL_STORAGE permission was NOT granted.")

                Toast.makeText(this, R.string.activityGenerateEmail_requestWriExternalStoragePermissionDenied, Toast.LENGTH_LONG).show()

                sendFailure()
            }

            // Runs on both grant and denial, so it executes before the delayed send does.
            resetOrientationAfterDelay()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun sendSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun sendFailure() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun hasRequiredPermissions(): Boolean {
        // Delegates the check to BlMCommon for the single permission this activity needs.
        return BlMCommon.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    companion object {
        /**
         * Callers put these keys on the launching intent; all four are read in onCreate.
         */
        const val EXTRA_MAIL_SUBJECT = "extra_mail_subject"
        const val EXTRA_MAIL_BODY = "extra_mail_body"
        const val EXTRA_ATTACHED_FILE_NAME = "extra_attached_file_name"
        const val EXTRA_ATTACHMENT_CONTENT = "extra_attachment_content"

        val TAG = ActivityGenerateEmail::class.java.simpleName

        /**
         * MIME type set on the ACTION_SEND intent, which limits the apps the chooser offers.
         */
        private const val EMAIL_TYPE_TEXT_HTML = "text/html"

        //Permission Request Codes
        private const val REQUEST_PERM_EXTERNAL_STORAGE = 3822
    }
}
