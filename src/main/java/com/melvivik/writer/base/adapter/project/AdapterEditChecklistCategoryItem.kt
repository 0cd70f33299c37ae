/*
 * Backs an editable checklist where items can be selected and reordered by drag. Each
 * PWChecklistCategoryItem is wrapped in a ChecklistCategoryItem that carries a selection flag, and
 * the adapter works only on that wrapper list. The adapter is itself the listener for the edit
 * layouts and for the item touch helper: selection and drag-handle events update its state and are
 * then forwarded to the outer listener. Moves reorder the wrapper list in place, so
 * getCategoryItems and getSelectedCategoryItems report the order currently on screen.
 * updateCategoryItems rebuilds the wrappers from scratch.
 */
package com.melvivik.writer.base.adapter.project

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.project.CustomChecklistEditCategoryItemLayout
import com.melvivik.writer.base.util.ui.project.CustomItemTouchHelperCallback
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem

import kotlinx.android.synthetic.main.adaptor_checklist_category_item.view.*

import java.util.ArrayList
import java.util.Collections

class AdapterEditChecklistCategoryItem(categoryItems: List<PWChecklistCategoryItem>, private val listener: AdapterAdapterEditChecklistCategoryItemListener) : RecyclerView.Adapter<AdapterEditChecklistCategoryItem.CategoryItemViewHolder>(), CustomChecklistEditCategoryItemLayout.CustomChecklistEditCategoryItemLayoutListener, CustomItemTouchHelperCallback.CustomItemTouchHelperListener {

    private var categoryItems: List<PWChecklistCategoryItem> = categoryItems
    /**
     * Property initializers run in declaration order, so categoryItems is already set when
     * generateCategoryItemsList reads it.
     */
    private var categoryItemsList: MutableList<ChecklistCategoryItem> = generateCategoryItemsList()

    ////////// Adapter //////////

    override fun onBindViewHolder(holder: CategoryItemViewHolder, position: Int) {
        // Passes the adapter itself, so layout events reach onCategoryItemSelected and
        // onCategoryItemOrderSelected here before the outer listener sees them.
        holder.bind(categoryItemsList[position], this)
    }

    override fun getItemCount(): Int {
        return categoryItemsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.adaptor_checklist_category_item, parent, false)
        return CategoryItemViewHolder(view)
    }

    ////////// AdapterEditChecklistCategoryItem //////////

    class CategoryItemViewHolder(categoryItemView: View) : RecyclerView.ViewHolder(categoryItemView) {

        /**
         * Hides the three view-mode sections of the shared layout on every bind and shows only the
         * edit section. The holder (this) is given to the layout so it can be returned in
         * onCategoryItemOrderSelected to start a drag.
         */
        internal fun bind(categoryItem: ChecklistCategoryItem, listener: CustomChecklistEditCategoryItemLayout.CustomChecklistEditCategoryItemLayoutListener) {
            itemView.fragmentChecklistCategoryItem_noTasksLinearLayout.visibility = View.GONE
            itemView.fragmentProjectDetail_addCategoryItemLinearLayout.visibility = View.GONE
            itemView.fragmentChecklistCategoryItem_customChecklistCategoryItemLayout.visibility = View.GONE
            itemView.fragmentChecklistCategoryItem_customChecklistEditCategoryItemLayout.visibility = View.VISIBLE
            itemView.fragmentChecklistCategoryItem_customChecklistEditCategoryItemLayout.setChecklistCategoryItem(categoryItem.categoryItem, categoryItem.isSelected, this)
            itemView.fragmentChecklistCategoryItem_customChecklistEditCategoryItemLayout.setEditChecklistCategoryItemListener(listener)
        }
    }

    /**
     * isSelected is declared in the body, so the generated equals, hashCode and copy use only
     * categoryItem.
     */
    data class ChecklistCategoryItem(var categoryItem: PWChecklistCategoryItem): Parcelable {

        var isSelected: Boolean = false

        /**
         * Reads in the same order writeToParcel writes: first the item, then one byte for the
         * flag.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<PWChecklistCategoryItem>(PWChecklistCategoryItem::class.java.classLoader) as PWChecklistCategoryItem) {
            isSelected = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(categoryItem, flags)
            // Stored as byte 1 or 0. On reading, any nonzero byte becomes true.
            parcel.writeByte(if (isSelected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Parcelable requires a static CREATOR field, and a companion object with this name
         * provides it.
         */
        companion object CREATOR : Parcelable.Creator<ChecklistCategoryItem> {
            override fun createFromParcel(parcel: Parcel): ChecklistCategoryItem {
                return ChecklistCategoryItem(parcel)
            }

            override fun newArray(size: Int): Array<ChecklistCategoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    ////////// Public //////////

    fun updateCategoryItems(categoryItems: List<PWChecklistCategoryItem>) {
        this.categoryItems = categoryItems
        // The new wrappers all start unselected and follow the order of the given list, so any
        // earlier selection and drag order are dropped.
        this.categoryItemsList = generateCategoryItemsList()
        notifyDataSetChanged()
    }

    fun getCategoryItems(): List<PWChecklistCategoryItem> {
        // Returns a new list in the current on-screen order, including moves made by dragging.
        val categoryItems = ArrayList<PWChecklistCategoryItem>()
        for (categoryItem in categoryItemsList) {
            categoryItems.add(categoryItem.categoryItem)
        }
        return categoryItems
    }

    fun getSelectedCategoryItems(): MutableList<PWChecklistCategoryItem> {
        // Keeps the on-screen order of the selected items.
        val selectedCategoryItems = mutableListOf<PWChecklistCategoryItem>()
        for (categoryItem in categoryItemsList) {
            if (categoryItem.isSelected) {
                selectedCategoryItems.add(categoryItem.categoryItem)
            }
        }
        return selectedCategoryItems
    }

    ////////// Interfaces //////////

    interface AdapterAdapterEditChecklistCategoryItemListener : StartDragListener {
        fun onTaskSelected(categoryItem: PWChecklistCategoryItem)
        fun onTaskDragStarted()
        fun onTaskDragEnded()
    }

    interface StartDragListener {
        fun requestDrag(viewHolder: RecyclerView.ViewHolder)
    }

    ////////// CustomChecklistEditCategoryItemLayoutListener //////////

    override fun onCategoryItemSelected(checklistCategoryItem: PWChecklistCategoryItem, isSelected: Boolean) {
        // The flag is updated before the listener is told, so a call to getSelectedCategoryItems
        // from onTaskSelected already sees the change.
        this.updateCategoryItem(checklistCategoryItem, isSelected)
        listener.onTaskSelected(checklistCategoryItem)
    }

    override fun onCategoryItemOrderSelected(checklistCategoryItem: PWChecklistCategoryItem, viewHolder: RecyclerView.ViewHolder) {
        listener.requestDrag(viewHolder)
    }

    ////////// CustomItemTouchHelperListener //////////

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Moves one item through adjacent swaps. For example, moving from 1 to 3 in [A,B,C,D]
        // swaps (1,2) and then (2,3), giving [A,C,D,B]. Moving from 3 to 1 swaps (3,2) and then
        // (2,1), giving [A,D,B,C]. When both positions are equal the range is empty, so nothing is
        // swapped.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(categoryItemsList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(categoryItemsList, i, i - 1)
            }
        }
        // Tells the RecyclerView about this single move instead of rebinding the whole list, so it
        // can animate just that row.
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemSelected(categoryItemViewHolder: CategoryItemViewHolder) {
        listener.onTaskDragStarted()
    }

    override fun onItemClear(categoryItemViewHolder: CategoryItemViewHolder) {
        listener.onTaskDragEnded()
    }

    ////////// Private //////////

    private fun generateCategoryItemsList(): MutableList<ChecklistCategoryItem> {
        // Each wrapper starts with isSelected false.
        return categoryItems.map { ChecklistCategoryItem(it) }.toMutableList()
    }

    private fun updateCategoryItem(checklistCategoryItem: PWChecklistCategoryItem, isSelected: Boolean) {
        for (categoryItem in categoryItemsList) {
            // An entry matches only when both itemUid and itemId are equal. Every matching entry
            // is updated, and if nothing matches no state changes.
            if (categoryItem.categoryItem.itemUid == checklistCategoryItem.itemUid && categoryItem.categoryItem.itemId == checklistCategoryItem.itemId) {
                categoryItem.isSelected = isSelected
            }
        }
    }
}
