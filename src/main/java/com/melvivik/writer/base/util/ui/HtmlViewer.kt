/*
 * Renders an HTML string into a TextView. List tags are first renamed so the framework parser
 * treats them as unknown tags and passes them to HtmlTagHandler. The handler then writes
 * plain-text bullets or numbers into the output and applies monospace spans for code tags. A null
 * input, or HTML that fails to parse, leaves the view empty.
 */
package com.melvivik.writer.base.util.ui

import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.util.Log
import android.widget.TextView

import org.xml.sax.XMLReader

import java.util.Vector

object HtmlViewer {

    private val TAG = HtmlViewer::class.java.simpleName

    /**
     * A null text, or a parse exception, clears the view rather than leaving stale content.
     */
    fun setTextOfATextView(view: TextView, text: String?) {

        var htmlBody: Spanned? = null
        val customizedString = customizeListTags(text)

        if (customizedString != null) {
            try {

                // The flags overload exists only from API 24.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    htmlBody = Html.fromHtml(customizedString, Html.FROM_HTML_MODE_LEGACY, null, HtmlTagHandler())
                } else {
                    @Suppress("DEPRECATION")
                    htmlBody = Html.fromHtml(customizedString, null, HtmlTagHandler())
                }
            } catch (e: Exception) {
                Log.d(TAG, "Exception Occurred: " + e.message)
            }

            if (htmlBody != null) {
                view.text = htmlBody
            } else {
                // Display empty text when the html could not be parsed
                view.text = ""
            }
        } else {
            view.text = ""
        }
    }


    /**
     * Returns null for null input; otherwise the string with list tags renamed and every literal
     * <br> removed.
     */
    private fun customizeListTags(stringToBeUpdate: String?) : String? {

        if (stringToBeUpdate == null) {
            return null
        } else {
            var updatedString = stringToBeUpdate

            // Matching is case-sensitive, so uppercase tags such as <UL keep the framework's
            // handling. Matching on the prefix keeps any attributes on the tag.
            updatedString = updatedString.replace("<ul", "<PRUL", false)
            updatedString = updatedString.replace("</ul>", "</PRUL>", false)
            updatedString = updatedString.replace("<ol", "<PROL", false)
            updatedString = updatedString.replace("</ol>", "</PROL>", false)
            updatedString = updatedString.replace("<dd", "<PRDD", false)
            updatedString = updatedString.replace("</dd>", "</PRDD>", false)
            updatedString = updatedString.replace("<li", "<PRLI", false)
            updatedString = updatedString.replace("</li>", "</PRLI>", false)
            updatedString = updatedString.replace("<br>", "", false)

            return updatedString
        }
    }


    /**
     * Keeps state across the tags of a single parse, so each fromHtml call needs a new instance.
     */
    class HtmlTagHandler : Html.TagHandler {

        /**
         * Stack of open list tags. The innermost list decides whether an item gets a bullet or a
         * number.
         */
        private val mListParents = Vector<String>()
        /**
         * Counter for the items of the current ordered list.
         */
        private var mListItemCount = 0

        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {

            if (tag == "PRUL" || tag == "PROL" || tag == "PRDD") {

                //Open tag
                if (opening) {
                    mListParents.add(tag)
                } else {
                    // Removes the first equal entry, which may be an outer list of the same kind
                    // rather than the innermost one.
                    mListParents.remove(tag)
                }

                //Reset item count
                mListItemCount = 0
            } else if (tag == "PRLI" && !opening) {
                // Prefixes are written when an item closes, because only then is the item's text
                // in the output.
                handleListTag(output)
            } else if (tag.equals("code", ignoreCase = true)) {

                if (opening) {
                    //Open Tag
                    output.setSpan(TypefaceSpan("monospace"), output.length, output.length, Spannable.SPAN_MARK_MARK)
                } else {
                    //Close Tag
                    Log.d(TAG, "Code tag encountered")
                    val index = getLast(output, TypefaceSpan::class.java)
                    val start = output.getSpanStart(index)
                    output.setSpan(TypefaceSpan("monospace"), start, output.length, 0)
                }
            }
        }


        /**
         * Walks the span array from its last element back and returns the first span whose flags
         * are SPAN_MARK_MARK. Returns null when there is none.
         */
        private fun getLast(text: Editable, kind: Class<*>): Any? {

            val spans = text.getSpans(0, text.length, kind)

            if (spans.isEmpty()) {
                return null
            } else {
                var count: Int? = null
                for (i in spans.size downTo 1) {
                    if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                        count = i
                        break
                    }
                }

                return if (count != null) spans[count - 1] else null
            }
        }


        /**
         * Does nothing for items whose innermost list is PRDD. This method needs a list on the
         * stack when it is called.
         */
        private fun handleListTag(output: Editable) {

            if (mListParents.lastElement() == "PRUL") {
                output.append("\n")

                val splitText = output.toString().split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val lastItem = splitText[splitText.size - 1]

                // For example, the output "Intro\nApple\n" has length 12, and its last line is
                // "Apple", 5 characters long. The start is 12 - 5 - 1 = 6, the index of "A", so
                // the bullet goes right before the item text.
                val start = output.length - lastItem.length - 1
                output.insert(start, "   \u2022 ")

            }else if (mListParents.lastElement() == "PROL") {

                mListItemCount++
                output.append("\n")

                val splitText = output.toString().split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val lastItem = splitText[splitText.size - 1]

                val start = output.length - lastItem.length - 1
                output.insert(start, "   " +  mListItemCount + ". ")
            }
        }
    }
}
