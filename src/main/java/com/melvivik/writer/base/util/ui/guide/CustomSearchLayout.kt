/*
 * Wraps a search box in a reusable layout that reports typing, clearing and search-key presses to
 * one listener. It can also switch to a non-editable mode where the whole box behaves like a
 * button. Text changes pass through the nested TextWatcherCustomSearch, which shows or hides the
 * clear button and decides whether to report each change. The outer view keeps its own listener
 * reference for clear, click and editor events, so setCustomWGSearchLayoutListener must update
 * both. setEditable switches between typing, with the saved input type, and clicking, through a
 * surface view that is shown only in that mode.
 */
package com.melvivik.writer.base.util.ui.guide

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.TextWatcherBase
import com.melvivik.writer.base.util.ui.UiCommon

class CustomSearchLayout : ConstraintLayout, View.OnClickListener, TextView.OnEditorActionListener {

    private var listener: CustomWGSearchLayoutListener? = null
    private var textWatcherCustomSearch: TextWatcherCustomSearch? = null

    private lateinit var mainLayout: ConstraintLayout
    private lateinit var editText: EditText
    private lateinit var clearButton: ImageButton
    private lateinit var surfaceView: View

    private var isEditable = true
    /**
     * Holds the input type read from the inflated EditText so that setEditable(true) can restore
     * it after TYPE_NULL.
     */
    private var editableInputType = InputType.TYPE_CLASS_TEXT

    interface CustomWGSearchLayoutListener {

        fun onSearchTextChanged(searchTerm: String, textLength: Int)
        fun onSearchTextCleared()
        fun onSearchRequested(searchTerm: String)
        fun onSearchLayoutClicked()
    }

    constructor(context: Context) : super(context) {

        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        initializeView(context)
    }

    private fun initializeView(context: Context) {

        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.custom_search_container_layout, this, true)

        mainLayout = findViewById(R.id.customWGSearchLayout_constraintLayout_main)
        editText = findViewById(R.id.customWGSearchLayout_editText_search)
        clearButton = findViewById(R.id.customWGSearchLayout_imageButton_searchClear)
        surfaceView = findViewById(R.id.customWGSearchLayout_view_surfaceView)
        editableInputType = editText.inputType

        // The watcher is built while listener is still null; it only receives a listener later,
        // through setCustomWGSearchLayoutListener.
        textWatcherCustomSearch = TextWatcherCustomSearch(editText, clearButton, listener)

        editText.addTextChangedListener(textWatcherCustomSearch)
        editText.setOnEditorActionListener(this)
        clearButton.setOnClickListener(this)
    }

    class TextWatcherCustomSearch(private val editText: EditText, private val clearButton: ImageButton, private var listener: CustomWGSearchLayoutListener?, private var informListener: Boolean = true) : TextWatcherBase(editText) {

        /**
         * Suppresses reporting of the very first afterTextChanged this watcher sees, whatever
         * caused it.
         */
        private var isFirstTime = true

        override fun afterTextChanged(editable: Editable?) {

            super.afterTextChanged(editable)

            // The clear button is visible only while there is text, so an empty box never offers
            // it.
            if (editText.text.isNullOrEmpty()) {

                clearButton.visibility = View.GONE
            }
            else {

                clearButton.visibility = View.VISIBLE
            }

            /* The first change, and any change right after a silent one, is not reported */
            if (informListener && !isFirstTime) {

                listener?.onSearchTextChanged(editText.text.toString(), editText.text.length)
            }
            else {

                // Resetting here means a silent setText skips exactly one change: setText(term,
                // false) clears informListener, the synchronous afterTextChanged lands in this
                // branch and turns the flag back on, and the next edit is reported.
                informListener = true
                isFirstTime = false
            }
        }

        fun setInformListener(informListener: Boolean = true) {

            this.informListener = informListener
        }

        fun setCustomWGSearchLayoutListener(listener: CustomWGSearchLayoutListener) {

            this.listener = listener
        }
    }

    override fun onClick(view: View?) {

        when (view?.id) {

            R.id.customWGSearchLayout_imageButton_searchClear -> {

                // Clearing fires afterTextChanged, so unless that change is suppressed the
                // listener gets onSearchTextChanged with an empty string and length 0 just before
                // onSearchTextCleared.
                editText.text.clear()
                listener?.onSearchTextCleared()
            }

            R.id.customWGSearchLayout_constraintLayout_main, R.id.customWGSearchLayout_view_surfaceView -> {

                if (isEditable) {

                    /* Nothing to do here */
                }
                else {

                    /* This request is forwarded to the listener */
                    listener?.onSearchLayoutClicked()
                }
            }
        }
    }

    fun setCustomBackground(backgroundDrawable: Drawable) {

        mainLayout.background = backgroundDrawable
    }

    /**
     * In non-editable mode the main layout and surface view send clicks to onClick, which forwards
     * them as onSearchLayoutClicked; editable mode removes those handlers and hides the surface
     * view.
     */
    fun setEditable(isEditable: Boolean) {

        this.isEditable = isEditable

        if (isEditable) {

            mainLayout.setOnClickListener(null)
            surfaceView.setOnClickListener(null)
            surfaceView.visibility = View.GONE
            editText.inputType = editableInputType
        }
        else {

            mainLayout.setOnClickListener(this) // this == onClick()
            surfaceView.setOnClickListener(this) // this == onClick()
            surfaceView.visibility = View.VISIBLE

            /* Prevent user from having the keyboard pop up on non-editable */
            editText.inputType = InputType.TYPE_NULL
        }
    }

    fun getText(): String {

        return editText.text.toString()
    }

    /**
     * The flag is set on the watcher before setText runs, so passing false silences only the
     * change this call causes.
     */
    fun setText(searchTerm: String, informListener: Boolean = true) {

        this.textWatcherCustomSearch?.setInformListener(informListener)

        editText.setText(searchTerm)
    }

    fun setHintText(hintText: String) {

        editText.hint = hintText
    }

    fun clearText() {

        editText.text.clear()
    }

    fun requestFocusForEditor() {

        editText.requestFocus()
        UiCommon.showSoftKeyboard(context, editText)
    }

    fun setContentDescription(contentDescription: String) {
        // The cast selects View.setContentDescription(CharSequence) instead of this String
        // overload, so the call does not recurse into itself.
        setContentDescription(contentDescription as CharSequence)
    }

    fun setContentDescriptionForEditText(contentDescription: String) {
        editText.contentDescription = contentDescription
    }

    fun setContentDescriptionForClearButton(contentDescription: String) {
        clearButton.contentDescription = contentDescription
    }

    fun setCustomWGSearchLayoutListener(listener: CustomWGSearchLayoutListener) {

        this.listener = listener
        this.textWatcherCustomSearch?.setCustomWGSearchLayoutListener(listener)
    }

    /**
     * Returns true only for the search action with non-empty text, and calls the listener before
     * dropping focus and the keyboard. For empty text or any other action it returns false, so the
     * system applies its default handling.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {

        var handledEvent = false

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            if (editText.text.isNotEmpty()) {

                val searchTerm = editText.text.toString()

                handledEvent = true

                listener?.onSearchRequested(searchTerm)

                editText.clearFocus()
                UiCommon.hideSoftKeyboard(context, editText)
            }
        }

        return handledEvent
    }
}
