/*
 * Provides a tab header view with a title and an optional count badge. The constructors inflate
 * the layout and cache both text views, and setTabTitle then styles the title as selected or
 * unselected and shows or hides the count.
 */
package com.melvivik.writer.base.util.ui.project

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.UiCommon

class CustomTabTitleLayout : LinearLayout {

    private lateinit var titleTextView: TextView
    private lateinit var titleCountTextView: TextView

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
     * Assigns the lateinit fields that setTabTitle reads, so it must run before any setTabTitle
     * call; the constructors run it.
     */
    fun initializeView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_tab_title_layout, this, true)

        titleTextView = findViewById<View>(R.id.customTabTitleLayout_titleTextView) as TextView
        titleCountTextView = findViewById<View>(R.id.customTabTitleLayout_countTextView) as TextView
    }

    /**
     * count sits between two defaulted parameters, so a positional call must also pass
     * isCurrentSelectedItem, or it can use named arguments. Example: setTabTitle("Notes", count =
     * 3, shouldShowCount = true) gives a default-colored normal title with a visible "3".
     */
    fun setTabTitle(tabTitle: String, isCurrentSelectedItem: Boolean = false, count: Int, shouldShowCount: Boolean = false) {
        titleTextView.text = tabTitle

        if (isCurrentSelectedItem) {
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.fragmentProjectsBase_tabTitleSelectedColor))
            titleTextView.typeface = UiCommon.getTypefaceBold(context)
        } else {
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.fragmentProjectsBase_tabTitleDefaultColor))
            titleTextView.typeface = UiCommon.getTypefaceNormal(context)
        }

        if (shouldShowCount) {
            titleCountTextView.visibility = View.VISIBLE
            titleCountTextView.text = count.toString()
        } else {
            // GONE rather than INVISIBLE frees the badge's space; the count value is not written
            // in this branch.
            titleCountTextView.visibility = View.GONE
        }
    }

}
