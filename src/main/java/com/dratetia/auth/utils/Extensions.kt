/*
 * Small helpers for the auth screens: view visibility shortcuts, showing a dialog fragment under a
 * tag, hiding the soft keyboard, filling in the toolbar, and log calls that only write when
 * AuthenticationHelper enables error logging.
 */
package com.dratetia.auth.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.etext.R

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    // INVISIBLE keeps the view's layout space, unlike gone() below.
    this.visibility = View.INVISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun Fragment.showDialog(
    dialogFragment: DialogFragment,
    tag: String
) {

    // With no attached activity the transaction is null and nothing is shown; otherwise an older
    // fragment with this tag is removed in the same transaction that show() commits.
    var ft = activity?.supportFragmentManager?.beginTransaction()
    val prev: Fragment? = activity?.supportFragmentManager?.findFragmentByTag(tag)
    if (prev != null && ft != null) {
        ft.remove(prev)
    }

    ft?.let { dialogFragment.show(it, tag) }

}

fun hideKeyboard(activity: Activity?) {
    val view = activity?.currentFocus
    view?.let { v ->
        val imm =  activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }
}

/**
 * The casts throw if the host activity is not an AuthenticationActivity.
 */
fun Fragment.setupToolbar(title:String){
    (activity as AuthenticationActivity).findViewById<View>(R.id.tool_bar).show()
    (activity as AuthenticationActivity).findViewById<TextView>(R.id.title_header).text = title
}

fun d(tag: String = "AuthSDK", message: String?){
    if (AuthenticationHelper.isErrorLogEnabled()){
        Log.d(tag, message)
    }
}

fun e(tag: String = "AuthSDK", message: String?, exception: Throwable? = null){
    if (AuthenticationHelper.isErrorLogEnabled()){
        Log.e(tag, message, exception)
    }
}
