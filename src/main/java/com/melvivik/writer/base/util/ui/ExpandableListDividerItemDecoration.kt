/*
 * Draws divider lines in a RecyclerView only around certain row types. It checks each attached
 * child together with the child after it. A line goes under the child when either of them is an
 * AdapterCourses.CourseItemViewHolder or an AdapterAssetFilterOptions.FilterSectionViewHolder.
 * This puts lines both above and below such rows. Supporting another row type means adding one
 * more check to the condition in onDrawOver.
 */
package com.melvivik.writer.base.util.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.wg.AdapterAssetFilterOptions
import com.melvivik.writer.base.adapter.wg.AdapterCourses

/**
 * Custom Divider ItemDecoration for an Expandable List.
 * If the divider is added for a given ChildViewHolder type, then it should be added to the shouldDrawXYZDivider method below
 */
class ExpandableListDividerItemDecoration : RecyclerView.ItemDecoration {

    private var mDivider: Drawable? = null
    private var leftMargin = 0

    constructor(context: Context) {

        mDivider = ContextCompat.getDrawable(context, R.drawable.divider_recycler_view)
    }

    constructor(context: Context, dividerResId: Int) {

        mDivider = ContextCompat.getDrawable(context, dividerResId)
    }

    constructor(context: Context, dividerResId: Int, leftMargin: Int) {

        this.leftMargin = leftMargin

        mDivider = ContextCompat.getDrawable(context, dividerResId)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val left = parent.paddingLeft + leftMargin
        val right = parent.width - parent.paddingRight

        for (i in 0 until parent.childCount) {

            val child = parent.getChildAt(i)
            val currentChildViewHolder = parent.getChildViewHolder(child)
            var nextChildViewHolder: RecyclerView.ViewHolder? = null

            // The last attached child has no successor, so it gets a line only if it is itself one
            // of the matching types.
            if (i + 1 < parent.childCount) {
                nextChildViewHolder = parent.getChildViewHolder(parent.getChildAt(i + 1))
            }

            // For example, the rows header, course, course, header get lines under the first
            // header (its next row is a course) and under both courses. The last header gets none,
            // because it does not match and has no next row.
            if (shouldDrawGuideCoursesDivider(currentChildViewHolder, nextChildViewHolder) ||
                    shouldDrawAssetFilterOptionsDivider(currentChildViewHolder, nextChildViewHolder)) {

                val params = child.layoutParams as RecyclerView.LayoutParams

                val top = child.bottom + params.bottomMargin
                // The !! means a null drawable fails here with a NullPointerException, but only
                // when some row actually matches.
                val bottom = top + mDivider!!.intrinsicHeight

                mDivider!!.setBounds(left, top, right, bottom)
                mDivider!!.draw(canvas)

            }

        }

    }


    /**
     * Determine if divider should be added under the AdapterCourses.CourseItemViewHolder
     */
    private fun shouldDrawGuideCoursesDivider(childViewHolder: RecyclerView.ViewHolder, nextChildViewHolder: RecyclerView.ViewHolder?): Boolean {

        return (childViewHolder is AdapterCourses.CourseItemViewHolder) || (nextChildViewHolder != null && nextChildViewHolder is AdapterCourses.CourseItemViewHolder)

    }


    /**
     * Determine if divider should be added under the AdapterAssetFilterOptions.FilterSectionViewHolder
     */
    private fun shouldDrawAssetFilterOptionsDivider(childViewHolder: RecyclerView.ViewHolder, nextChildViewHolder: RecyclerView.ViewHolder?): Boolean {

        return (childViewHolder is AdapterAssetFilterOptions.FilterSectionViewHolder) || (nextChildViewHolder != null && nextChildViewHolder is AdapterAssetFilterOptions.FilterSectionViewHolder)

    }


}
