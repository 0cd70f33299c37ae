/*
 * Draws one tag chip whose look depends on the tag's type: a named tag with a close button, a
 * clear-all label, or a more label with a count. The layout is inflated once with all three
 * sections. setCustomTag stores the tag, and updateLayout shows one section, fills its text and
 * content descriptions, and wires its click handler. Clicks go to the CustomTagViewListener
 * together with this view, so the parent can tell which chip was hit.
 */
package com.melvivik.mobile.customtagbar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melvivik.mobile.customtagbar.R
import com.melvivik.mobile.customtagbar.model.CustomTag
import com.melvivik.mobile.customtagbar.model.CustomTag.Companion.CUSTOM_TAG_TYPE_CLEAR_ALL
import com.melvivik.mobile.customtagbar.model.CustomTag.Companion.CUSTOM_TAG_TYPE_DEFAULT
import com.melvivik.mobile.customtagbar.model.CustomTag.Companion.CUSTOM_TAG_TYPE_MORE

class CustomTagView<T> : LinearLayout {

    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initializeView(context)
    }

    /**
     * Null until setCustomTag is called; updateLayout does nothing before then.
     */
    private var customTag: CustomTag<T>? = null
    /**
     * Read only when a click happens, so setListener may be called before or after setCustomTag.
     */
    private var listener: CustomTagViewListener<T>? = null

    interface CustomTagViewListener<T> {
        fun onCloseButtonClicked(customTag: CustomTag<T>?, tagView: CustomTagView<T>)
        fun onMoreButtonClicked(customTag: CustomTag<T>?, tagView: CustomTagView<T>)
        fun onClearAllButtonClicked(customTag: CustomTag<T>?, tagView: CustomTagView<T>)
    }

    private fun initializeView(context: Context) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.custom_tag_layout, this, true)
    }

    /**
     * May be called again on the same view; the new type's section is shown and the others are
     * hidden again.
     */
    fun setCustomTag(customTag: CustomTag<T>) {
        this.customTag = customTag
        updateLayout()
    }

    /**
     * A type other than the three constants matches no branch, leaving text, visibility and click
     * handlers as they were.
     */
    private fun updateLayout() {
        customTag?.let { tag ->
            when (tag.customTagType) {
                CUSTOM_TAG_TYPE_DEFAULT -> {
                    toggleViews(tag.customTagType)
                    val tagNameTextView: TextView = findViewById<TextView>(R.id.customTagLayout_tagNameTextView)
                    tagNameTextView.text = tag.tagTitle
                    val closeButtonImageView: ImageView = findViewById<ImageView>(R.id.customTagLayout_closeButtonImageView)
                    // The handler passes the customTag field as it is at click time. Here this is
                    // the CustomTagView, because neither let nor the click lambda has a receiver.
                    closeButtonImageView.setOnClickListener { listener?.onCloseButtonClicked(customTag, this) }
                    // Both descriptions insert the title into a format string for accessibility
                    // services.
                    tagNameTextView.contentDescription = String.format(context.getString(R.string.customTagLayout_contentDescriptionTagName), tag.tagTitle)
                    closeButtonImageView.contentDescription = String.format(context.getString(R.string.customTagLayout_contentDescriptionCloseButton), tag.tagTitle)
                }
                CUSTOM_TAG_TYPE_CLEAR_ALL -> {
                    toggleViews(tag.customTagType)
                    val clearAllTextView: TextView = findViewById<TextView>(R.id.customTagLayout_clearAllTextView)
                    clearAllTextView.text = tag.tagTitle
                    val clearAllLayout: LinearLayout = findViewById<LinearLayout>(R.id.customTagLayout_clearAllLayout)
                    // The whole clear-all section is clickable, not only its text.
                    clearAllLayout.setOnClickListener { listener?.onClearAllButtonClicked(customTag, this) }
                }
                CUSTOM_TAG_TYPE_MORE -> {
                    toggleViews(tag.customTagType)
                    val moreTextView: TextView = findViewById<TextView>(R.id.customTagLayout_moreTextView)
                    // For this type the title holds the hidden-tag count set by the container, for
                    // example 2, which is inserted into the more text format.
                    moreTextView.text = String.format(context.getString(R.string.customTagLayout_moreText), tag.tagTitle)
                    findViewById<LinearLayout>(R.id.customTagLayout_moreLayout).setOnClickListener { listener?.onMoreButtonClicked(customTag, this) }
                    findViewById<LinearLayout>(R.id.customTagLayout_moreLayout).contentDescription = String.format(context.getString(R.string.customTagLayout_contentDescriptionMore), tag.tagTitle)
                }
            }
        }
    }

    /**
     * Makes exactly one of the three sections visible and hides the other two; an unknown type
     * changes nothing.
     */
    private fun toggleViews(customTagType: Int = CustomTag.CUSTOM_TAG_TYPE_DEFAULT) {
        when (customTagType) {
            CUSTOM_TAG_TYPE_DEFAULT -> {
                findViewById<LinearLayout>(R.id.customTagLayout_defaultLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.customTagLayout_clearAllLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.customTagLayout_moreLayout).visibility = View.GONE
            }
            CUSTOM_TAG_TYPE_CLEAR_ALL -> {
                findViewById<LinearLayout>(R.id.customTagLayout_defaultLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.customTagLayout_clearAllLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.customTagLayout_moreLayout).visibility = View.GONE
            }
            CUSTOM_TAG_TYPE_MORE -> {
                findViewById<LinearLayout>(R.id.customTagLayout_defaultLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.customTagLayout_clearAllLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.customTagLayout_moreLayout).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The container sets itself here for every chip it creates, including the clear-all and more
     * chips.
     */
    fun setListener(listener: CustomTagViewListener<T>) {
        this.listener = listener
    }
}
