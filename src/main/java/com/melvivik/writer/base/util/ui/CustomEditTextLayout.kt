/*
 * A RelativeLayout that inflates an edit text with a clear button and acts as both the text
 * watcher and the click listener for them. Each text change shows the clear button only when there
 * is text and reports the new length to an optional listener. Tapping the button empties the field
 * and then reports onTextCleared. Every constructor inflates the layout first, because the
 * lateinit views are looked up there and are used by all other members.
 */
package com.melvivik.writer.base.util.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout

import com.melvivik.writer.base.R

class CustomEditTextLayout : RelativeLayout, TextWatcher, View.OnClickListener {

    private lateinit var editText: EditText

    private lateinit var clearButton: ImageButton

    interface CustomEditTextLayoutListener {
        fun onTextCleared()

        fun onTextLengthChanged(textLength: Int)
    }

    private var listener: CustomEditTextLayoutListener? = null

    var text: String
        get() = editText.text.toString()
        set(text) {
            // Setting text fires afterTextChanged, so the button visibility and the length
            // callback follow programmatic changes too.
            this.editText.setText(text)
        }


    constructor(context: Context) : super(context) {
        this.initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        this.initializeView(context)
    }

    private fun initializeView(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated children directly to this layout, which is why
        // findViewById on this finds them.
        inflater.inflate(R.layout.custom_edit_text_layout, this, true)

        this.editText = this.findViewById(R.id.customEditTextLayout_editText)
        this.clearButton = this.findViewById(R.id.customEditTextLayout_imageViewClear)

        this.editText.addTextChangedListener(this)

        this.clearButton.setOnClickListener(this)
    }

    override fun onClick(`object`: View?) {
        if (`object` != null && `object`.id == R.id.customEditTextLayout_imageViewClear) {
            // Clearing the Editable fires afterTextChanged synchronously, so the button is hidden
            // and onTextLengthChanged(0) is delivered before onTextCleared.
            this.editText.text.clear()

            this.listener?.onTextCleared()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // The button's visibility is not touched until the first text change, so before that it
        // keeps whatever the layout sets.
        if (this.editText.text == null || this.editText.text.length == 0) {
            this.clearButton.visibility = View.GONE
        } else {
            this.clearButton.visibility = View.VISIBLE
        }

        this.listener?.onTextLengthChanged(this.editText.text.length)
    }

    fun setContentDescriptionForEditText(contentDescription: String) {
        this.editText.contentDescription = contentDescription
    }

    fun setContentDescriptionForClearButton(contentDescription: String) {
        this.clearButton.contentDescription = contentDescription
    }

    fun setCustomEditTextLayoutListener(listener: CustomEditTextLayoutListener) {
        this.listener = listener
    }
}
