/*
 * Runs the base class's whitespace trimming and then forwards each change, with its EditText, to a
 * listener.
 */
package com.melvivik.writer.base.util.ui

import android.text.Editable
import android.widget.EditText

class TextWatcherCommon(private val editText: EditText, private val listener: TextWatcherListener) : TextWatcherBase(editText) {

    interface TextWatcherListener {
        fun afterTextChanged(editText: EditText? , editable: Editable?)
    }


    override fun afterTextChanged(editable: Editable?) {

        // The listener runs after any trim by the base class has been applied.
        super.afterTextChanged(editable)

        listener.afterTextChanged(editText, editable)
    }
}
