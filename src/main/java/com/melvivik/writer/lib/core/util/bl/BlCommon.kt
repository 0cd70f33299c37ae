/*
 * Stateless helpers: parse JSON into a string-to-string map with a caller's Gson, Base64-encode a
 * string's UTF-8 bytes, and read a whole stream into text.
 */
package com.melvivik.writer.lib.core.util.bl

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object BlCommon {

    private val TAG: String = BlCommon::class.java.simpleName

    fun convertJsonToMap(gson: Gson, jsonString: String): Map<String, String>? {
        val type = object : TypeToken<Map<String, String>>() {}.type
        return gson.fromJson(jsonString, type)
    }

    fun encodeToBase64(valueToEncode: String): String {
        val data = valueToEncode.toByteArray(StandardCharsets.UTF_8)
        // DEFAULT wraps the output every 76 characters and adds a final newline; trim drops only
        // leading and trailing whitespace, so the inner line breaks stay.
        return Base64.encodeToString(data, Base64.DEFAULT).trim { it <= ' ' }
    }

    fun readInputStream(inputStream: InputStream): String? {
        try {
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                val sb = StringBuilder()
                var line: String? = null
                while ((reader.readLine().also { line = it }) != null) {
                    // Every line gets '\n' appended, so non-empty output always ends with one, and
                    // '\r\n' endings become '\n'.
                    sb.append(line).append('\n')
                }
                return sb.toString()
            }
        } catch (e: IOException) {
            Log.d(TAG, "[IOException]Exception Occurred: " + e.message)
        } catch (e: Exception) {
            Log.d(TAG, "[Exception]Exception Occurred: " + e.message)
        }
        // Reached only when reading failed; an empty stream returns an empty string instead.
        return null
    }
}
