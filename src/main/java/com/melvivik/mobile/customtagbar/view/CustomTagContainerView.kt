/*
 * Shows a horizontally scrolling row of tag chips built from a list of CustomTag values.
 * setCustomTags stores the list and a limit, then updateLayout rebuilds every chip. Each chip
 * reports its clicks back here through CustomTagViewListener. This view first updates its list or
 * views, then forwards the event to the caller's CustomTagContainerListener.
 */
package com.melvivik.mobile.customtagbar.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import com.melvivik.mobile.customtagbar.R
import com.melvivik.mobile.customtagbar.model.CustomTag
import com.melvivik.mobile.customtagbar.model.CustomTag.Companion.CUSTOM_TAG_TYPE_CLEAR_ALL
import com.melvivik.mobile.customtagbar.model.CustomTag.Companion.CUSTOM_TAG_TYPE_MORE

class CustomTagContainerView<T> : HorizontalScrollView, CustomTagView.CustomTagViewListener<T> {

    companion object {
        val TAG: String = CustomTagContainerView::class.java.simpleName
    }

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
     * A null value means events are only logged and not forwarded.
     */
    private var listener: CustomTagContainerListener<T>? = null
    /**
     * Null until initializeView finds it in the inflated layout; layout changes are skipped while
     * it is null.
     */
    private var mainLinearLayout: LinearLayout? = null
    private var maxTagsVisible: Int = 0
    private var customTags: ArrayList<CustomTag<T>> = ArrayList()

    interface CustomTagContainerListener<T> {
        fun onCustomTagRemoved(customTag: CustomTag<T>?)
        fun onCustomTagClearAllClicked()
        fun onCustomTagMoreTagsClicked()
    }

    private fun initializeView(context: Context) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.custom_tag_container_layout, this, true)
        mainLinearLayout = this.findViewById<LinearLayout>(R.id.customFilterOptions_mainLinearLayout)
    }

    /**
     * Keeps the caller's list by reference, so tags removed with a close button also leave that
     * list.
     */
    fun setCustomTags(customTags: ArrayList<CustomTag<T>>, maxTagsVisible: Int = 0) {
        this.customTags = customTags
        this.maxTagsVisible = maxTagsVisible
        updateLayout()
    }

    /**
     * Rebuilds from scratch on each call. With 5 tags and maxTagsVisible 3, the row is clear-all,
     * tags 0 to 2, then a more chip titled 2. A negative maxTagsVisible shows no tags and no more
     * chip, only clear-all.
     */
    private fun updateLayout() {
        mainLinearLayout?.let { layout ->
            layout.removeAllViews()
            // The clear-all chip appears only when there is at least one tag, and it is always
            // first.
            if (customTags.size > 0) layout.addView(addClearAllTag())

            // A maxTagsVisible of 0 shows every tag
            customTags.indices.forEach { index ->
                if (maxTagsVisible == 0 || (maxTagsVisible > 0 && index < maxTagsVisible)) {
                    val customTagView: CustomTagView<T> = CustomTagView(context)
                    customTagView.setCustomTag(customTags[index])
                    customTagView.setListener(this)
                    layout.addView(customTagView)
                }
            }

            // The more chip is added only when a positive limit hides some tags.
            if (maxTagsVisible > 0 && maxTagsVisible < customTags.size) {
                val remainingTags: Int = customTags.size - maxTagsVisible
                layout.addView(addMoreTag(remainingTags))
            }
            layout.invalidate()
        }
    }

    private fun addMoreTag(count: Int): CustomTagView<T> {
        val customTagView: CustomTagView<T> = CustomTagView(context)
        // The hidden count goes in as the title text, which CustomTagView formats into its more
        // label; the item is null because this chip stands for no real tag.
        customTagView.setCustomTag(CustomTag(count.toString(), null, CUSTOM_TAG_TYPE_MORE))
        customTagView.setListener(this)
        return customTagView
    }

    private fun addClearAllTag(): CustomTagView<T> {
        val customTagView: CustomTagView<T> = CustomTagView(context)
        customTagView.setCustomTag(CustomTag(context.getString(R.string.customTagLayout_clearAllText), null, CUSTOM_TAG_TYPE_CLEAR_ALL))
        customTagView.setListener(this)
        return customTagView
    }

    fun setCustomTagContainerListener(listener: CustomTagContainerListener<T>) {
        this.listener = listener
    }

    /**
     * Removes the first tag equal to the clicked one, by data class equality on title, item and
     * type. It then rebuilds the row so the more count stays correct, and only then tells the
     * listener.
     */
    override fun onCloseButtonClicked(customTag: CustomTag<T>?, tagView: CustomTagView<T>) {
        Log.d(TAG, "CustomTagContainerView::onCloseButtonClicked:${customTag?.tagTitle}")
        mainLinearLayout?.removeView(tagView)
        customTags.remove(customTag)
        updateLayout()
        listener?.onCustomTagRemoved(customTag)
    }

    /**
     * Only the child views are removed; customTags is not changed here.
     */
    override fun onClearAllButtonClicked(customTag: CustomTag<T>?, tagView: CustomTagView<T>) {
        Log.d(TAG, "CustomTagContainerView::onClearAllButtonClicked:${customTag?.tagTitle}")
        mainLinearLayout?.removeAllViews()
        listener?.onCustomTagClearAllClicked()
    }

    /**
     * The row itself is not changed; what happens next is up to the listener.
     */
    override fun onMoreButtonClicked(customTag: CustomTag<T>?, tagView: CustomTagView<T>) {
        Log.d(TAG, "CustomTagContainerView::onMoreButtonClicked:${customTag?.tagTitle}")
        listener?.onCustomTagMoreTagsClicked()
    }
}
