/*
 * Serves as an abstract LinearLayout base for custom input fields. Subclasses call initializeView
 * to copy XML attributes into the protected fields, and they must assign the lateinit child views
 * before any setter or validator runs. The validators decide pass or fail and switch the error
 * state through setErrorView, which changes the error row's visibility and the background
 * together. Subclasses report text, click and clear events through the stored listener.
 */
package com.melvivik.writer.base.util.ui.input

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvivik.writer.base.R

abstract class CustomInputBaseLayout : LinearLayout {

    /**
     * Each key is the string value that the layoutMode XML attribute is expected to hold.
     */
    enum class CustomTextInputLayoutMode(val key: String) {
        INPUT_TEXT("mode_text"),
        INPUT_DATE("mode_date"),
        INPUT_TIME("mode_time"),
        INPUT_OTHER("mode_other"),

        ;

        override fun toString(): String {
            return this.key
        }

        companion object {

            /**
             * A null or unknown key falls back to INPUT_TEXT instead of throwing, so a missing
             * attribute gives a text field.
             */
            fun fromKey(key: String?): CustomTextInputLayoutMode {
                for (mode in CustomTextInputLayoutMode.values()) {
                    if (mode.key == key) {
                        return mode
                    }
                }

                return CustomTextInputLayoutMode.INPUT_TEXT
            }
        }
    }

    /**
     * The base class reads these lateinit views but never assigns them. A subclass must inflate
     * and assign them first, or setTitle and setErrorView throw.
     */
    protected lateinit var mainConstraintLayout: ConstraintLayout
    protected lateinit var titleTextView: TextView
    protected lateinit var isRequiredTextView: TextView
    protected lateinit var errorLinearLayout: LinearLayout
    protected lateinit var errorMessageTextView: TextView

    protected var listener: CustomBaseInputLayoutListener? = null

    protected val textRequired = " required"

    protected var titleText = ""
    protected var hintText = ""

    protected var errorMessage = "Enter valid input."
    protected var isErrorModeOn = false

    /**
     * The value -1 remains only when the matching XML attribute is absent.
     */
    protected var textInputMaxLength = -1
    protected var textInputMaxLines = -1

    protected var inputIcon: Drawable? = null

    protected var textInputLines = -1
    protected var textInputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

    protected var isTextCountVisible: Boolean = false

    protected var isRequired: Boolean = false

    // Getter renamed to avoid clashing with ViewGroup.getLayoutMode()
    @get:JvmName("getLayoutMode_2")
    protected var layoutMode: CustomTextInputLayoutMode = CustomTextInputLayoutMode.INPUT_TEXT

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * When attrs is null, every field keeps its default value.
     */
    protected open fun initializeView(context: Context, attrs: AttributeSet? = null) {
        if (attrs != null) {

            val styledAttributeSet = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CustomInputLayout,
                0,
                0
            )

            try {

                // fromKey is used rather than the current value, so when the attribute is absent
                // the mode is reset to INPUT_TEXT.
                layoutMode = CustomTextInputLayoutMode.fromKey(
                    styledAttributeSet.getString(R.styleable.CustomInputLayout_layoutMode)
                )

                // Each read uses the field's current value as its fallback, so an attribute that
                // is not set leaves that field unchanged.
                isRequired = styledAttributeSet.getBoolean(R.styleable.CustomInputLayout_isRequired, isRequired)
                titleText = styledAttributeSet.getString(R.styleable.CustomInputLayout_titleText) ?: titleText
                hintText = styledAttributeSet.getString(R.styleable.CustomInputLayout_hintText) ?: hintText
                errorMessage = styledAttributeSet.getString(R.styleable.CustomInputLayout_errorMessage) ?: errorMessage

                textInputMaxLength = styledAttributeSet.getInt(
                    R.styleable.CustomInputLayout_textInputMaxLength,
                    textInputMaxLength
                )
                textInputMaxLines = styledAttributeSet.getInt(
                    R.styleable.CustomInputLayout_textInputMaxLines,
                    textInputMaxLines
                )

                textInputLines = styledAttributeSet.getInt(
                    R.styleable.CustomInputLayout_customILTextInputLines,
                    textInputLines
                )

                textInputType = styledAttributeSet.getInt(
                    R.styleable.CustomInputLayout_android_inputType,
                    textInputType
                )

                // There is no fallback here, so inputIcon becomes null when the attribute is
                // absent.
                inputIcon = styledAttributeSet.getDrawable(R.styleable.CustomInputLayout_customILIcon)

                isTextCountVisible = styledAttributeSet.getBoolean(
                    R.styleable.CustomInputLayout_customILTextCountVisible,
                    isTextCountVisible
                )

            } finally {
                // The finally block returns the TypedArray even if a read throws.
                styledAttributeSet.recycle()
            }
        }

    }

    /**
     * Only the empty string fails this check, so whitespace such as "  " passes and hides the
     * error view.
     */
    fun isInputTextValid(inputText: String): Boolean {
        if (inputText.isEmpty()) {
            setErrorView(true)
            return false
        }

        setErrorView(false)
        return true
    }

    fun isValidWebUrl(inputText: String): Boolean {
        // apply returns the match result itself after the error view has been updated to match it.
        return Patterns.WEB_URL.matcher(inputText).matches().apply {
            if (this) {
                setErrorView(false)
            } else {
                setErrorView(true)
            }
        }
    }

    // --------------- SETTERS ---------------

    fun setTitle(titleText: String) {
        // Only the TextView is updated, and the titleText field keeps its old value.
        titleTextView.text = titleText
    }

    /**
     * showErrorView defaults to false, so changing the message hides the error view unless the
     * caller asks for it to be shown.
     */
    fun setErrorMessage(errorMessage: String, showErrorView: Boolean = false) {
        errorMessageTextView.text = errorMessage
        setErrorView(showErrorView)
    }

    fun setErrorView(showErrorView: Boolean = false) {
        // isErrorModeOn is kept equal to the error row's visibility, and the background resource
        // is swapped at the same time.
        isErrorModeOn = showErrorView

        if (showErrorView) {
            errorLinearLayout.visibility = VISIBLE
            mainConstraintLayout.setBackgroundResource(R.drawable.background_custom_input_layout_error)
        } else {
            errorLinearLayout.visibility = GONE
            mainConstraintLayout.setBackgroundResource(R.drawable.background_custom_input_layout)
        }
    }

    open fun setCustomBaseInputLayoutListener(listener: CustomBaseInputLayoutListener) {
        this.listener = listener
    }

    // --------------- INTERFACE ---------------

    interface CustomBaseInputLayoutListener {
        fun onTextLengthChanged(view: View?, textLength: Int)

        fun onClicked(view: View?, layoutMode: CustomTextInputLayoutMode)

        fun onTextCleared(view: View?)
    }
}
