package com.melvivik.writer.base.util.ui

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText

open class TextWatcherBase(private val editText: EditText) : TextWatcher {

    companion object {

        val TAG = TextWatcherBase::class.java.simpleName

    }

    override fun beforeTextChanged(string: CharSequence?, start: Int, count: Int, after: Int) {
        //no code required
    }


    override fun onTextChanged(string: CharSequence?, start: Int, before: Int, count: Int) {
        //no code required
    }


    override fun afterTextChanged(editable: Editable?) {

        val oldString = editText.text.toString()

        /* Remove whitespace at the start and end of the input string,
        including user-inserted newlines */
        if (oldString.startsWith(" ", true) || oldString.startsWith("\n", true) || oldString.endsWith("\n", true)) {

            // setText fires afterTextChanged again; the trimmed text no longer starts with
            // whitespace or ends with a newline, so this stops after one pass. A trailing space
            // alone is kept.
            editText.setText(oldString.trim())

            Log.d(TAG, "Updated string to " + oldString)
        }
    }
}
