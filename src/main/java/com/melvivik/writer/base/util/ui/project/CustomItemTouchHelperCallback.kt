/*
 * Connects a RecyclerView's ItemTouchHelper to a listener. Each step of a vertical drag reports
 * the from and to adapter positions through onItemMoved. The start and end of a drag report the
 * row through onItemSelected and onItemClear, but only for CategoryItemViewHolder rows. onMove
 * always returns true, so the helper treats every step as done; moving the data is left to the
 * listener.
 */
package com.melvivik.writer.base.util.ui.project

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.adapter.project.AdapterEditChecklistCategoryItem

/**
 * Lets the checklist tasks be dragged up and down. A drag starts only from the row's order handle
 * (ItemTouchHelper.startDrag), not from a long press, and rows are not swiped.
 */
class CustomItemTouchHelperCallback(private val listener: CustomItemTouchHelperListener) : ItemTouchHelper.Callback() {

    interface CustomItemTouchHelperListener {
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onItemSelected(categoryItemViewHolder: AdapterEditChecklistCategoryItem.CategoryItemViewHolder)
        fun onItemClear(categoryItemViewHolder: AdapterEditChecklistCategoryItem.CategoryItemViewHolder)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Drag directions are up and down only, and 0 turns off all swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // A long drag calls this once per row passed, each time with the positions before that
        // step, e.g. 2 to 3, then 3 to 4.
        listener.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // When a drag ends, this runs with ACTION_STATE_IDLE and a null holder; that case is left
        // to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is AdapterEditChecklistCategoryItem.CategoryItemViewHolder) {
            listener.onItemSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The base class resets the row's view first, and then the listener is told the drag has
        // finished.
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is AdapterEditChecklistCategoryItem.CategoryItemViewHolder) {
            listener.onItemClear(viewHolder)
        }
    }
}
