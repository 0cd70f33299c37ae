/*
 * Input and network helpers: a connectivity check, regex checks for email, username, password and
 * phone text, stream-to-text reading, and reformatting typed digits into a US-style phone number
 * written back into the edited text.
 */
package com.dratetia.auth.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.Editable
import android.util.Patterns
import java.io.IOException
import java.io.InputStream
import java.util.regex.Matcher
import java.util.regex.Pattern

fun isOnline(context: Context?): Boolean {
    if (context != null){
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // API 23 and up asks the active network for the internet capability; older versions use
        // the deprecated network info; no active network gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = cm.activeNetwork
            val networkCapabilities = activeNetwork?.let { cm.getNetworkCapabilities(it) }

            return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } else {
            // Deprecated version
            val networkInfo = cm.activeNetworkInfo
            return networkInfo?.isConnectedOrConnecting == true
        }
    }else{
        return false
    }
}

fun isEmailValid(email: String): Boolean {
    // Case-insensitive, so the final label is any 2 to 4 letters; a longer final label fails.
    val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
    val pattern: Pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
    val matcher: Matcher = pattern.matcher(email)
    return matcher.matches()
}

fun isValidUserName(userName: String): Boolean {
    // This and the password pattern are anchored and use *, so an empty string passes.
    val regex = "^[a-zA-Z0-9 .,@\$+!*\\-\\_]*$".toRegex()
    return regex.find(userName) != null
}

fun isValidPassword(password: String):Boolean{
    val regex = "^[a-zA-Z0-9 .@\\-\\_]*$".toRegex()
    return regex.find(password) != null
}

fun inputStreamToString(inputStream: InputStream): String? {
    try {
        val bytes = inputStream.readBytes()
        return String(bytes)
    } catch (e: IOException) {
    }
    return null
}

/**
 * Example: digits 4155551234 give (415) 555-1234; a null Editable has no digits and returns an
 * empty string.
 */
fun formatUSNumber(text: Editable?): String{
    val ret = StringBuilder()
    val checked = getPhoneNumberDigit(text.toString())
    val len = checked.length

    // No digits or more than 10 leaves the bare digits unformatted.
    if (len == 0 || len > 10) {
        text?.clear()
        text?.append(checked)
        return checked
    }
    // A leading 1 with more digits after it is skipped by starting at position 1, so 1415 becomes
    // (415) without the 1.
    var position = 0
    //Handle the leading 1
    if (checked.startsWith(Constants.COUNTRY_CODE.substring(1)) && len > 2) {
        ret.removePrefix("1")
        position = 1
    }
    if (len - position > 2) {
        ret.append(StringBuilder().append("(").append(checked.substring(position, position + 3)).append(") ").toString())
        position += 3
    }
    if (len - position > 3) {
        ret.append(StringBuilder().append(checked.substring(position, position + 3)).append("-").toString())
        position += 3
    }
    if (len > position) {
        ret.append(checked.substring(position))
    }
    text?.clear()
    text?.append(ret.toString())
    return ret.toString()
}

fun isValidMobile(phone: String): Boolean {
    return Patterns.PHONE.matcher(phone).matches()
}

fun getPhoneNumberDigit(phoneNumber: String): String {
    return phoneNumber.filter { it.isDigit() }
}
