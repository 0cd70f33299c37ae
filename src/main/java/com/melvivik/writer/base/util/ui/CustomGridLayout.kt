package com.melvivik.writer.base.util.ui

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The Grid Layout Manager, which changes the number of columns with the size of the RecyclerView
 */
class CustomGridLayout(context: Context, private val minItemWidth: Int) : GridLayoutManager(context, 1) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // The span count is recomputed on every layout pass, so a width change updates the column
        // count before children are placed.
        updateSpanCount()
        super.onLayoutChildren(recycler, state)
    }

    private fun updateSpanCount() {
        // Integer division, e.g. width 1000 with minItemWidth 300 gives 3 columns. A width of 0
        // before the first measure gives 0, which the floor of 1 catches. minItemWidth must be
        // above zero or this throws.
        val spanCount = width / minItemWidth
        this.spanCount = if (spanCount < 1) 1 else spanCount
    }

}
