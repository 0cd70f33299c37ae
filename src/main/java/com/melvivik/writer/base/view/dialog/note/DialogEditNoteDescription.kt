/*
 * Shows a full-screen dialog that cannot be cancelled by back press or outside touch, in which a
 * note description is edited inside a WebView loaded from a bundled HTML page. Each native toolbar
 * click runs a named JavaScript function in that page. The page answers through
 * NoteDescriptionWebInterface: updateUI sets the selected and enabled state of the buttons, and
 * getDescription hands the final text to the listener and closes the dialog. The starting text
 * goes from show() into mNoteDescription, then into NoteDescriptionWebViewClient, which injects it
 * when the page finishes loading. The fragment is retained across configuration changes, so
 * onDestroyView, onViewCreated and onAttach move the same WebView to the new layout and point it
 * at the new host.
 */
package com.melvivik.writer.base.view.dialog.note

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import org.json.JSONException
import org.json.JSONObject

/**
 * A single click listener serves every toolbar button; onClick tells them apart by comparing the
 * clicked view with fresh lookups by id.
 */
class DialogEditNoteDescription : DialogFragment(), View.OnClickListener {

    /**
     * Host callback. show() sets it first, onAttach replaces it with the host activity, and
     * onDetach clears it.
     */
    private var mListener: DialogEditNoteDescriptionListener? = null
    /**
     * Created once and kept while the instance is retained, so the page and any edits in it
     * survive re-creation of the view.
     */
    private var mWebView: WebView? = null
    /**
     * Holds its own copy of the listener, so it must be refreshed whenever mListener changes.
     */
    private var mNoteDescriptionWebInterface: NoteDescriptionWebInterface? = null

    /**
     * Initial text only. Edits made in the page are never written back here, so saved state
     * carries the text the dialog opened with.
     */
    private var mNoteDescription: String? = null

    /** The system calls this to get the DialogFragment's layout, regardless of whether it's being displayed as a dialog or an embedded fragment. */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout to use as dialog or embedded fragment
        val v: View = inflater.inflate(R.layout.dialog_edit_note_description, container)

        // Neither back press nor an outside tap closes the dialog. In the code shown here,
        // dismiss() is called by the Cancel button and by the save round trip.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UiCommon.setupSurface(
            requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_mainLinearLayout),
            requireActivity())

        // Retained fields already survive rotation. The bundle matters when the fragment is
        // rebuilt from saved state with fresh fields.
        savedInstanceState?.let {
            mNoteDescription = savedInstanceState.getString(KEY_NOTE_DESCRIPTION)
        }

        val rootView: View = view

        val cancelButtonLinearLayout: LinearLayout? = rootView.findViewById<LinearLayout>(R.id.dialogEditNoteDescription_cancelButtonLinearLayout)
        cancelButtonLinearLayout?.setOnClickListener(this)
        val saveButtonLinearLayout: LinearLayout? = rootView.findViewById<LinearLayout>(R.id.dialogEditNoteDescription_saveButtonLinearLayout)
        saveButtonLinearLayout?.setOnClickListener(this)
        val formatBoldButton: ImageButton? = rootView.findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatBoldButton)
        formatBoldButton?.setOnClickListener(this)
        val formatItalicButton: ImageButton? = rootView.findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatItalicButton)
        formatItalicButton?.setOnClickListener(this)
        val formatBulletedListButton: ImageButton? = rootView.findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatBulletedListButton)
        formatBulletedListButton?.setOnClickListener(this)
        val formatListNumberedButton: ImageButton? = rootView.findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatListNumberedButton)
        formatListNumberedButton?.setOnClickListener(this)
        val undoLinearLayout: LinearLayout? = rootView.findViewById<LinearLayout>(R.id.dialogEditNoteDescription_undoLinearLayout)
        undoLinearLayout?.setOnClickListener(this)
        val redoLinearLayout: LinearLayout? = rootView.findViewById<LinearLayout>(R.id.dialogEditNoteDescription_redoLinearLayout)
        redoLinearLayout?.setOnClickListener(this)
        // Undo and redo start disabled until the page reports hasUndo or hasRedo through updateUI.
        setButtonEnabledStatus(requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_undoLinearLayout), false)
        setButtonEnabledStatus(requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_redoLinearLayout), false)

        val containerLinearLayout: LinearLayout = rootView.findViewById<LinearLayout>(R.id.dialogEditNoteDescription_containerLinearLayout)
        // After a rotation onViewCreated runs again on the retained instance. mWebView is then
        // non-null, so the existing page is reused instead of reloaded.
        if (mWebView == null) {
            try {
                Log.d(TAG, "Initializing the web view.")
                mWebView = WebView(requireActivity())
                initializeTheWebView()
            }
            catch (e: Exception) {
                // A failure to create or set up the WebView is only logged.
                Log.d(TAG, "[DialogEditNoteDescription]Exception occurred: " + e.message)
            }
        }

        // The web view must have no parent before addView. onDestroyView detaches it from the old
        // layout, and this clears the new container.
        containerLinearLayout.removeAllViews()
        containerLinearLayout.addView(mWebView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

        // On the reuse path this makes the page resend its button states, so the freshly inflated
        // buttons match the content.
        initializeButtons()
    }

    override fun onDetach() {
        // NoteDescriptionWebInterface keeps its own reference, which onAttach overwrites on the
        // next attach.
        mListener = null
        super.onDetach()
    }


    override fun onDestroyView() {
        // Detach the retained web view from its old parent so it can be re-added later
        if ((retainInstance) && (mWebView!!.parent is ViewGroup)) {
            val viewGroup = mWebView!!.parent as ViewGroup
            viewGroup.removeView(mWebView!!)
        }

        if ((dialog != null) && (retainInstance)) {
            // Clearing the dismiss message stops the Dialog from reporting a dismissal while its
            // view is torn down during a configuration change, so the retained dialog stays open.
            dialog!!.setDismissMessage(null)
        }

        super.onDestroyView()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Verify that the host activity implements the callback interface
        if (context is DialogEditNoteDescriptionListener) {
            // Instantiate the DialogEditNoteDescriptionListener so we can send events to the host
            mListener = context
            // The interface exists only after the first onViewCreated. After a rotation it still
            // holds the previous host, so it is pointed at the new one here.
            if (mNoteDescriptionWebInterface != null) {
                mNoteDescriptionWebInterface!!.updateDialogEditNoteDescriptionListener(mListener)
            }
        } else {
            // The context doesn't implement the interface, throw exception
            throw RuntimeException("$context must implement DialogEditNoteDescriptionListener")
        }
    }


    /**
     * Used only by show() before the fragment is attached. onAttach then overrides the value with
     * the host activity.
     */
    private fun setDialogNoteDescriptionListener(listener: DialogEditNoteDescriptionListener) {
        mListener = listener
    }

    private fun setNoteDescription(noteDescription: String?) {
        mNoteDescription = noteDescription
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only once the dialog is shown, so the full-screen size is
        // applied in onStart rather than in onCreate.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only if called before the dialog is built, which is why it runs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DefaultDialogTheme)

        // Retain this fragment across configuration changes.
        retainInstance = true

        // Handler() binds to the calling thread's looper, here the main thread. The label is
        // announced 100 ms later, and the context check skips it if the fragment was detached in
        // between.
        Handler().postDelayed({
            val ctx = context ?: return@postDelayed
            BlCommon.announceForAccessibility(ctx, getString(R.string.dialogEditNoteDescription_contentDescriptionScreenLabel))
        }, 100.toLong())
    }


    private fun initializeTheWebView() {
        // JavaScript is enabled and the interface is registered before loadUrl, so the page can
        // call the android object while loading. The client is set before loading so that
        // onPageFinished injects the initial text.
        mWebView?.settings?.javaScriptEnabled = true
        mWebView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        // The interface captures the listener current at creation time. onAttach updates it later.
        mNoteDescriptionWebInterface = NoteDescriptionWebInterface(mListener)
        mWebView?.addJavascriptInterface(mNoteDescriptionWebInterface, JAVASCRIPT_INTERFACE_NAME)
        mWebView?.webViewClient = NoteDescriptionWebViewClient(mNoteDescription)
        mWebView?.loadUrl(OFFLINE_URL)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the initial text, not the content currently in the page.
        outState.putString(KEY_NOTE_DESCRIPTION, mNoteDescription)
        super.onSaveInstanceState(outState)
    }

    override fun onClick(view: View?) {
        // Cancel discards the page content without notifying the listener.
        if (view == requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_cancelButtonLinearLayout)) {
            UiCommon.hideSoftKeyboard(requireActivity())
            dismiss()
        }
        else if (view == requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_saveButtonLinearLayout)) {
            // Save returns no text here. The dialog closes only after the page calls back through
            // NoteDescriptionWebInterface.getDescription.
            mWebView?.loadUrl("javascript:getDescription();")
        }
        else if (view == requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatBoldButton)) {
            mWebView?.loadUrl("javascript:setBold();")
        }
        else if (view == requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatItalicButton)) {
            mWebView?.loadUrl("javascript:setItalic();")
        }
        else if (view == requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatBulletedListButton)) {
            mWebView?.loadUrl("javascript:setBulletList();")
        }
        else if (view == requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatListNumberedButton)) {
            mWebView?.loadUrl("javascript:setNumberedList();")
        }
        else if (view == requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_undoLinearLayout)) {
            mWebView?.loadUrl("javascript:setUndo();")
        }
        else if (view == requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_redoLinearLayout)) {
            mWebView?.loadUrl("javascript:setRedo();")
        }
    }


    /**
     * Asks the page to report the current state of the formatting and undo/redo buttons.
     */
    private fun initializeButtons() {
        mWebView?.loadUrl("javascript:updateButtonStatus();")
    }


    /**
     * updateUI runs on the JavaScript bridge thread rather than the UI thread, so the view change
     * is posted to the UI thread. If the activity is gone, the update is dropped.
     */
    private fun setButtonSelectedStatus(button: View, isSelected: Boolean) {
        activity?.runOnUiThread {
            button.isSelected = isSelected
        }
    }


    /**
     * Only the undo and redo layouts are handled; any other view is ignored. Their icon and label
     * are toggled, and the content description is rebuilt so screen readers hear the state, e.g.
     * undo label, a space, then the enabled or disabled string.
     */
    private fun setButtonEnabledStatus(button: View, isEnabled: Boolean) {
        activity?.runOnUiThread {
            if (button == requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_undoLinearLayout)) {
                requireView().findViewById<ImageView>(R.id.dialogEditNoteDescription_undoImageView)?.isEnabled = isEnabled
                requireView().findViewById<TextView>(R.id.dialogEditNoteDescription_undoTextView)?.isEnabled = isEnabled
                if (isEnabled) {
                    requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_undoLinearLayout).contentDescription =
                        getString(R.string.dialogEditNoteDescription_contentDescriptionUndoButton) + " " +
                                getString(R.string.dialogEditNoteDescription_contentDescriptionButtonEnabled)
                }
                else {
                    requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_undoLinearLayout).contentDescription =
                        getString(R.string.dialogEditNoteDescription_contentDescriptionUndoButton) + " " +
                                getString(R.string.dialogEditNoteDescription_contentDescriptionButtonDisabled)
                }
            }
            else if (button == requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_redoLinearLayout)) {
                requireView().findViewById<ImageView>(R.id.dialogEditNoteDescription_redoImageView)?.isEnabled = isEnabled
                requireView().findViewById<TextView>(R.id.dialogEditNoteDescription_redoTextView)?.isEnabled = isEnabled
                if (isEnabled) {
                    requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_redoLinearLayout).contentDescription =
                        getString(R.string.dialogEditNoteDescription_contentDescriptionRedoButton) + " " +
                                getString(R.string.dialogEditNoteDescription_contentDescriptionButtonEnabled)
                }
                else {
                    requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_redoLinearLayout).contentDescription =
                        getString(R.string.dialogEditNoteDescription_contentDescriptionRedoButton) + " " +
                                getString(R.string.dialogEditNoteDescription_contentDescriptionButtonDisabled)
                }
            }
        }
    }


    /**
     * Inner class, so its bridge methods can reach requireView, the button helpers and dismiss of
     * the enclosing dialog.
     */
    inner class NoteDescriptionWebInterface(var listener: DialogEditNoteDescriptionListener?) {
        /**
         * Field names expected in the JSON passed to updateUI. A missing key leaves its button
         * unchanged.
         */
        val jsonKeyBold: String = "bold"
        val jsonKeyItalic: String = "italic"
        val jsonKeyIsBullet: String = "isBullet"
        val jsonKeyIsNumbered: String = "isNumbered"
        val jsonKeyHasUndo: String = "hasUndo"
        val jsonKeyHasRedo: String = "hasRedo"


        fun updateDialogEditNoteDescriptionListener(listener: DialogEditNoteDescriptionListener?) {
            this.listener = listener
        }


        /**
         * Example: {"bold":true,"hasUndo":true} selects the bold button and enables undo, leaving
         * the other four untouched. Malformed JSON or a non-boolean value throws JSONException,
         * which is printed, and the remaining keys are skipped.
         */
        @JavascriptInterface
        fun updateUI(jsonData: String) {
            try {
                val jsonObject: JSONObject = JSONObject(jsonData)

                if (jsonObject.has(jsonKeyBold)) {
                    Log.d(TAG, "Bold: " + jsonObject.getBoolean(jsonKeyBold))
                    val formatBoldButton =
                        requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatBoldButton) ?: null
                    if (formatBoldButton != null) {
                        setButtonSelectedStatus(requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatBoldButton), jsonObject.getBoolean(jsonKeyBold))
                    }
                }
                if (jsonObject.has(jsonKeyItalic)) {
                    Log.d(TAG, "Italic: " + jsonObject.getBoolean(jsonKeyItalic))
                    val formatItalicButton =
                        requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatItalicButton) ?: null
                    if (formatItalicButton != null) {
                        setButtonSelectedStatus(requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatItalicButton), jsonObject.getBoolean(jsonKeyItalic))
                    }
                }
                if (jsonObject.has(jsonKeyIsBullet)) {
                    Log.d(TAG, "Bullet: " + jsonObject.getBoolean(jsonKeyIsBullet))
                    val formatBulletedListButton =
                        requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatBulletedListButton) ?: null
                    if (formatBulletedListButton != null) {
                        setButtonSelectedStatus(requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatBulletedListButton), jsonObject.getBoolean(jsonKeyIsBullet))
                    }
                }
                if (jsonObject.has(jsonKeyIsNumbered)) {
                    Log.d(TAG, "Numbered: " + jsonObject.getBoolean(jsonKeyIsNumbered))
                    val formatListNumberedButton =
                        requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatListNumberedButton) ?: null
                    if (formatListNumberedButton != null) {
                        setButtonSelectedStatus(requireView().findViewById<ImageButton>(R.id.dialogEditNoteDescription_formatListNumberedButton), jsonObject.getBoolean(jsonKeyIsNumbered))
                    }
                }
                if (jsonObject.has(jsonKeyHasUndo)) {
                    Log.d(TAG, "HasUndo: " + jsonObject.getBoolean(jsonKeyHasUndo))
                    val undoLinearLayout =
                        requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_undoLinearLayout) ?: null
                    if (undoLinearLayout != null) {
                        setButtonEnabledStatus(requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_undoLinearLayout), jsonObject.getBoolean(jsonKeyHasUndo))
                    }
                }
                if (jsonObject.has(jsonKeyHasRedo)) {
                    Log.d(TAG, "HasRedo: " + jsonObject.getBoolean(jsonKeyHasRedo))
                    val redoLinearLayout =
                        requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_redoLinearLayout) ?: null
                    if (redoLinearLayout != null) {
                        setButtonEnabledStatus(requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_redoLinearLayout), jsonObject.getBoolean(jsonKeyHasRedo))
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


        /**
         * Receives the page's current text. It hops to the UI thread, passes the text to the
         * listener if one is set, hides the keyboard and dismisses. If the activity is already
         * gone, nothing runs and the dialog stays.
         */
        @JavascriptInterface
        fun getDescription(description: String) {
            Log.d(TAG, "Description: " + description)
            this@DialogEditNoteDescription.activity?.runOnUiThread {
                Log.d(TAG, "Refactored Description: " + description)
                if (listener != null) {
                    listener!!.onSaveButtonClicked(description)
                }
                UiCommon.hideSoftKeyboard(requireActivity())
                dismiss()
            }
        }


        /**
         * Lets the page write to the Android log under this class's tag.
         */
        @JavascriptInterface
        fun logMessage(message: String) {
            Log.d(TAG, "[NoteDescriptionWebInterface:logMessage]" + message)
        }

    }


    /**
     * Implemented by the host activity, as onAttach enforces; it receives the saved text.
     */
    interface DialogEditNoteDescriptionListener {
        fun onSaveButtonClicked(noteDescription: String?)
    }


    /**
     * Keeps its own copy of the text captured when the web view was set up. Later changes to the
     * fragment field do not reach it.
     */
    private inner class NoteDescriptionWebViewClient(noteDescription: String?) : WebViewClient() {
        private var mNoteDescription: String? = noteDescription

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            if (mNoteDescription == null) {
                // A null description becomes empty, so the page still receives setDescription("").
                mNoteDescription = ""
            }

            // The text is URL-encoded so quotes, backslashes and line breaks cannot end the
            // JavaScript string literal early. Example: a b, newline, c" becomes a+b%0Ac%22, then
            // a%20b%20c%22 after the two replaces. The script is evaluated, not loaded as a
            // javascript: URL, which the WebView would percent-decode before running it.
            var encodedDescription = try {
                URLEncoder.encode(mNoteDescription, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                Log.d(TAG, "UnsupportedEncodingException: " + e.message)
                // If encoding fails, the raw text is inserted without encoding.
                mNoteDescription
            }
            encodedDescription = encodedDescription!!.replace("+", "%20")
            encodedDescription = encodedDescription.replace("%0A", "%20")
            // setDescription receives percent-encoded text, not the raw note.
            val command = "setDescription(\"" + encodedDescription + "\");"

            Log.d(TAG, "Setting Description: " + command)
            view?.evaluateJavascript(command, null)
        }
    }

    /**
     * Writes the text into the cache directory under NoteTemp/description-<timestamp>.txt and
     * returns the absolute path. From API 26 the timestamp uses yyyyMMdd-kkmmss, where kk counts
     * hours 1 to 24. Earlier versions use epoch milliseconds.
     */
    private fun writeDescriptionToFile(description: String) : String {
        val timestamp: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-kkmmss"))
        } else {
            System.currentTimeMillis().toString()
        }
        val myFile = File(activity?.cacheDir, "/NoteTemp/description-" + timestamp + ".txt")
        // An existing file with the same name is deleted before rewriting. Otherwise the NoteTemp
        // directory is created if needed.
        if (myFile.exists()) {
            myFile.delete()
        }
        else {
            myFile.parentFile?.mkdirs()
        }
        // Kotlin's toByteArray encodes as UTF-8. Both use blocks close their streams even if the
        // copy throws.
        ByteArrayInputStream(description.toByteArray()).use { input ->
            FileOutputStream(myFile).use { output ->
                input.copyTo(output)
            }
        }

        return myFile.absolutePath
    }


    companion object {
        private val TAG = DialogEditNoteDescription::class.java.simpleName
        /**
         * Bundled asset page that supplies setDescription, getDescription, updateButtonStatus and
         * the formatting functions called from Kotlin.
         */
        private const val OFFLINE_URL = "file:///android_asset/note_description/edit_note_description.html"
        /**
         * Global name under which the page reaches NoteDescriptionWebInterface, e.g.
         * android.updateUI(json).
         */
        private const val JAVASCRIPT_INTERFACE_NAME = "android"
        private const val KEY_NOTE_DESCRIPTION = "key_note_description"

        /**
         * Fields are set directly rather than through arguments. After the fragment is rebuilt
         * from saved state, the text comes only from the bundle and the listener only from
         * onAttach.
         */
        fun show(activity: AppCompatActivity, noteDescription: String?, listener: DialogEditNoteDescriptionListener) {
            val dialog = DialogEditNoteDescription()
            dialog.setNoteDescription(noteDescription)

            dialog.setDialogNoteDescriptionListener(listener)

            // Show the dialog
            val supportFragmentManager = activity.supportFragmentManager
            dialog.show(supportFragmentManager, TAG)
        }
    }
}
