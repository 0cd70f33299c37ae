/*
 * Builds a labelled text input from an inflated layout and applies title, hint, length, line and
 * input-type settings when the view is created with XML attributes. A private text watcher shows
 * or hides the clear button, reports each length change to the listener and keeps a
 * remaining-character counter up to date. The editable flag and the listener are held both here
 * and in the watcher, so setEditable and setCustomBaseInputLayoutListener forward each change to
 * keep the two copies the same. A focus listener swaps the field background only while error mode
 * is off.
 */
package com.melvivik.writer.base.util.ui.input

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.TextWatcherBase

class CustomInputTextLayout : CustomInputBaseLayout, View.OnClickListener {

    /**
     * Copied into the watcher, which hides the clear button while this is false.
     */
    private var isEditable = true

    /**
     * Applied as minLines whenever the field is made read-only.
     */
    private var defaultMinLines: Int = 1

    private lateinit var clearButton: ImageButton
    private lateinit var editTextView: EditText
    private lateinit var textCountTextView: TextView

    /**
     * Stays null until initializeView creates it, so the calls made through it before that do
     * nothing.
     */
    private var customInputTextLayoutTextWatcher: CustomInputTextLayoutTextWatcher? = null

    /**
     * With no attribute set, the whole attribute block in initializeView is skipped and the title,
     * hint and limits keep their layout values.
     */
    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initializeView(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initializeView(context, attributeSet)
    }

    override fun initializeView(context: Context, attributeSet: AttributeSet?) {
        super.initializeView(context, attributeSet)
        LayoutInflater.from(context).inflate(R.layout.custom_input_text_layout, this, true)

        titleTextView = findViewById(R.id.customInputTextLayout_titleTextView)
        isRequiredTextView = findViewById(R.id.customInputTextLayout_astrixTextView)
        editTextView = findViewById(R.id.customInputTextLayout_editText)
        clearButton = findViewById(R.id.customInputTextLayout_imageViewClear)
        errorMessageTextView = findViewById(R.id.customInputTextLayout_errorTextView)
        errorLinearLayout = findViewById(R.id.customInputTextLayout_errorLinearLayout)
        mainConstraintLayout = findViewById(R.id.customInputTextLayout_mainConstraintLayout)
        textCountTextView = findViewById(R.id.customInputTextLayout_textCountTextView)

        // contentDescriptionForTitle starts as the title and gets textRequired appended when the
        // field is required, so screen readers announce both.
        if (attributeSet != null) {
            try {
                var contentDescriptionForTitle = titleText
                titleTextView.text = titleText
                errorMessageTextView.text = errorMessage

                editTextView.hint = hintText

                // -1 means the limit is not set. The LengthFilter array replaces any filters the
                // EditText already had.
                if (textInputMaxLength != -1) {
                    editTextView.filters = arrayOf(InputFilter.LengthFilter(textInputMaxLength))
                }

                if (textInputMaxLines != -1) {
                    editTextView.maxLines = textInputMaxLines
                }

                // When more than one line is set, the field becomes multi-line, its IME action
                // flag is set to no-enter-action, and the text is aligned to the start.
                if (textInputLines != -1) {
                    editTextView.setLines(textInputLines)

                    if (textInputLines > 1) {
                        editTextView.setSingleLine(false)
                        editTextView.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                        editTextView.gravity = Gravity.START
                    }
                }

                editTextView.inputType = textInputType
                isRequiredTextView.visibility = if (isRequired) {
                    contentDescriptionForTitle += textRequired
                    View.VISIBLE
                } else View.GONE
                titleTextView.contentDescription = contentDescriptionForTitle
            } catch (e: Exception) {
                Log.d(CustomInputTextLayout::class.java.simpleName, "Exception Occurred: ${e.message}")
            }
        }

        // The watcher receives isEditable as it stands now, which is true, and the listener that
        // is current at this point.
        customInputTextLayoutTextWatcher = CustomInputTextLayoutTextWatcher(
                editText = editTextView,
                clearButton = clearButton,
                listener = listener,
                mainView = this,
                isEditable = isEditable,
                isTextCountVisible = isTextCountVisible
        )

        // The watcher learns the limit and the counter view first. showTextCount(true) then makes
        // the counter visible and writes the first value.
        if (isTextCountVisible) {
            customInputTextLayoutTextWatcher?.showTextCount(textInputMaxLength, textCountTextView)
            showTextCount(isTextCountVisible)
        }

        editTextView.addTextChangedListener(customInputTextLayoutTextWatcher)

        // Focus changes are ignored while error mode is on, so the error background is not
        // overwritten.
        editTextView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(self: View, hasFocus: Boolean) {
                if (!isErrorModeOn) {
                    if (hasFocus) {
                        Log.d(CustomInputTextLayout::class.java.simpleName, "Got the Focus: ${self.id}")
                        mainConstraintLayout.setBackgroundResource(R.drawable.background_custom_input_layout_focus)
                    } else {
                        Log.d(CustomInputTextLayout::class.java.simpleName, "Got the Focus: ${self.id}")
                        mainConstraintLayout.setBackgroundResource(R.drawable.background_custom_input_layout)
                    }
                }
            }
        })

        clearButton.setOnClickListener(this)
        errorLinearLayout.visibility = View.GONE
        // Syncs the EditText enabled state and the watcher with the flag.
        setEditable(isEditable)
    }

    /**
     * Clearing the text fires the watcher, which hides the button and reports length 0. After that
     * the error view is reset and onTextCleared is sent.
     */
    override fun onClick(self: View?) {
        if (self?.id == R.id.customInputTextLayout_imageViewClear) {
            editTextView.text.clear()
            setErrorView()
            listener?.onTextCleared(this)
        }
    }

    /**
     * Surrounding whitespace is trimmed before the base class validation runs.
     */
    fun isInputTextValid(): Boolean {
        val textValue = editTextView.text.toString()
        return super.isInputTextValid(textValue.trim())
    }

    fun isValidWebUrl(): Boolean {
        val textValue = editTextView.text.toString()
        return super.isValidWebUrl(textValue.trim())
    }

    fun getText(): String {
        return editTextView.text.toString()
    }

    /**
     * Counts the untrimmed characters.
     */
    fun getSize(): Int {
        return editTextView.text.length
    }

    fun clearText() {
        editTextView.text.clear()
    }

    fun setText(text: String) {
        editTextView.setText(text)
    }

    /**
     * Read-only mode disables the field, hides the clear button and allows wrapping up to the
     * max-lines cap. Passing true only re-enables the field, and the clear button comes back at
     * the next text change if the field has text.
     */
    fun setEditable(isEditable: Boolean = true) {
        this.isEditable = isEditable
        editTextView.isEnabled = isEditable
        customInputTextLayoutTextWatcher?.setEditable(isEditable)
        if (!isEditable) {
            clearButton.visibility = View.GONE
            editTextView.setSingleLine(false)
            editTextView.minLines = defaultMinLines
            if (textInputMaxLines != -1) {
                editTextView.maxLines = textInputMaxLines
            }
        }
    }

    /**
     * Passing false only hides the counter view. The watcher keeps computing counts.
     */
    fun showTextCount(isTextCountVisible: Boolean = false) {
        if (isTextCountVisible) {
            textCountTextView.visibility = View.VISIBLE
            customInputTextLayoutTextWatcher?.showTextCount(textInputMaxLength, textCountTextView)
            // This refresh uses trimmed text, while typing passes untrimmed text. With a limit of
            // 20 and the text "ab ", this shows 18, and the next edit counts 17.
            customInputTextLayoutTextWatcher?.updateCharacterCount(editTextView.text.toString().trim())
        } else {
            textCountTextView.visibility = View.GONE
        }
    }

    fun setContentDescriptionForClearButton(contentDescription: String) {
        clearButton.contentDescription = contentDescription
    }

    /**
     * Forwarding the listener makes the watcher's length callbacks go to the new listener.
     */
    override fun setCustomBaseInputLayoutListener(listener: CustomBaseInputLayoutListener) {
        super.setCustomBaseInputLayoutListener(listener)
        customInputTextLayoutTextWatcher?.setCustomBaseInputLayoutListener(listener)
    }

    /**
     * The background stays transparent only until the next focus change outside error mode, which
     * sets it again.
     */
    fun removeBackground() {
        mainConstraintLayout.background = ContextCompat.getDrawable(context, android.R.color.transparent)
    }

    /**
     * Reacts to each edit by updating the clear button's visibility, the listener and the counter.
     */
    private class CustomInputTextLayoutTextWatcher(private val editText: EditText,
                                                   private val clearButton: ImageButton,
                                                   private var listener: CustomBaseInputLayoutListener?,
                                                   private val mainView: View,
                                                   private var isEditable: Boolean = true,
                                                   private var isTextCountVisible: Boolean = false) : TextWatcherBase(editText) {

        /**
         * Both fields stay unset, null and 0, until showTextCount is called.
         */
        private var textCountTextView: TextView? = null
        private var maxCharacterCount: Int = 0

        fun setCustomBaseInputLayoutListener(listener: CustomBaseInputLayoutListener?) {
            this.listener = listener
        }

        fun setEditable(isEditable: Boolean = true) {
            this.isEditable = isEditable
        }

        /**
         * No call sets the visible flag back to false.
         */
        fun showTextCount(maxCharacterLimit: Int, textCountTextView: TextView) {
            isTextCountVisible = true
            this.maxCharacterCount = maxCharacterLimit
            this.textCountTextView = textCountTextView
        }

        override fun afterTextChanged(self: Editable?) {
            super.afterTextChanged(self)

            // The clear button is shown only when there is text and the field is editable.
            if (editText.text == null || editText.text.isEmpty() || !isEditable) {
                clearButton.visibility = View.GONE
            } else {
                clearButton.visibility = View.VISIBLE
            }

            listener?.onTextLengthChanged(mainView, editText.text.length)
            updateCharacterCount(self.toString())
        }

        /**
         * Null text counts as length 0. The value shown is the limit minus the length, so with a
         * limit of 50 and 42 characters, 8 is shown.
         */
        fun updateCharacterCount(text: String?) {
            if (isTextCountVisible) {
                val textLength = if (text == null) {
                    0
                } else text.length
                setCharacterCount(maxCharacterCount - textLength)
            }
        }

        // Shows the remaining characters and turns the counter to the error colour near the limit
        private fun setCharacterCount(characterCount: Int) {
            textCountTextView?.text = characterCount.toString()
            // Fills the count into the string resource, so screen readers announce the remaining
            // characters.
            textCountTextView?.contentDescription = String.format(
                    mainView?.context?.getString(R.string.dialogAddTask_characterCountContentDescription)!!,
                    "$characterCount"
            )
            // Ten or fewer remaining characters switch the counter to the error colour. For
            // example, 8 turns red and 11 stays in the normal colour.
            if (characterCount <= 10) {
                textCountTextView?.setTextColor(ContextCompat.getColor(mainView!!.context!!, R.color.colorErrorText))
            } else {
                textCountTextView?.setTextColor(ContextCompat.getColor(mainView!!.context!!, R.color.colorText))
            }
        }
    }
}
