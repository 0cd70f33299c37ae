package com.melvivik.libs.media.gallery.util.ui

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * This is the layout manager class for Gallery grid view
 */

class GalleryGridLayoutManager(context: Context, /*min width of a single item of grid view*/
    private val minItemWidth: Int) : GridLayoutManager(context, DEFAULT_SPAN_COUNT) {

    companion object {
        var DEFAULT_SPAN_COUNT = 1
            private set
    }

    /**
     * The span count is recomputed before every layout pass, so the column count follows width
     * changes such as rotation.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        updateSpanCount()
        super.onLayoutChildren(recycler, state)
    }

    private fun updateSpanCount() {
        // Integer division; e.g. width 1080 with minItemWidth 344 gives 3 columns. Width 0 before
        // measuring falls back to DEFAULT_SPAN_COUNT. minItemWidth must not be 0.
        val count = width / minItemWidth
        spanCount = if (count < DEFAULT_SPAN_COUNT) DEFAULT_SPAN_COUNT else count
    }
}
