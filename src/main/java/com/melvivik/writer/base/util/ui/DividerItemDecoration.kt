/*
 * Draws a horizontal drawable line under each laid-out child of a RecyclerView. Each line is inset
 * on the left by the list's padding plus leftMargin. The optional flag leaves out the line under
 * the last attached child.
 */
package com.melvivik.writer.base.util.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R

class DividerItemDecoration : RecyclerView.ItemDecoration {

    private var mDivider: Drawable? = null
    private var leftMargin = 0
    private var hideLastDivider: Boolean = false

    @JvmOverloads
    constructor(context: Context, dividerResId: Int, leftMargin: Int, hideLastDivider: Boolean = false) {

        this.leftMargin = leftMargin
        this.hideLastDivider = hideLastDivider

        mDivider = ContextCompat.getDrawable(context, dividerResId)
    }

    constructor(context: Context) {

        mDivider = ContextCompat.getDrawable(context, R.drawable.divider_recycler_view)
    }

    constructor(context: Context, dividerResId: Int) {

        mDivider = ContextCompat.getDrawable(context, dividerResId)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + leftMargin
        val right = parent.width - parent.paddingRight

        // childCount counts the attached child views, so hideLastDivider skips the bottom-most
        // visible child rather than the adapter's last item.
        var childCount = parent.childCount
        if (hideLastDivider) {
            childCount--
        }

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. For example, a bottom of 200, a margin of 4 and a
            // height of 2 give bounds from 204 to 206.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider!!.intrinsicHeight

            mDivider!!.setBounds(left, top, right, bottom)
            mDivider!!.draw(canvas)
        }
    }
}
