/*
 * Shows a list of checklist rows in a RecyclerView, where every row inflates the same layout
 * holding three alternative sections and bind shows exactly one of them according to the item's
 * mode. The listener given to the constructor is handed to each view holder. It receives "add
 * task" clicks directly and, because its interface extends the custom layout's listener, it also
 * serves as the layout's listener for custom item rows. updateCategoryItems swaps in a whole new
 * list and redraws every row.
 */
package com.melvivik.writer.base.adapter.project

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.project.ProjectChecklistCategoryItem
import com.melvivik.writer.base.util.ui.project.CustomChecklistCategoryItemLayout

import kotlinx.android.synthetic.main.adaptor_checklist_category_item.view.*

class AdapterChecklistCategoryItem(categoryItems: List<ProjectChecklistCategoryItem>, private val listener: AdapterChecklistCategoryItemListener) : RecyclerView.Adapter<AdapterChecklistCategoryItem.CategoryItemViewHolder>() {

    // Keeps the reference passed in. Only updateCategoryItems replaces it, so changes to the list
    // made elsewhere are not shown until the adapter is notified.
    private var categoryItems: List<ProjectChecklistCategoryItem> = categoryItems

    ////////// Adapter //////////

    override fun onBindViewHolder(holder: CategoryItemViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, so this index stays in range as
        // long as the list is never changed without a notify call.
        holder.bind(categoryItems[position])
    }

    override fun getItemCount(): Int {
        return categoryItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Every row uses this one layout whatever the viewType, so what a row shows depends
        // entirely on bind.
        val view = inflater.inflate(R.layout.adaptor_checklist_category_item, parent, false)
        return CategoryItemViewHolder(view, listener)
    }

    ////////// AdapterChecklistCategoryItem //////////

    class CategoryItemViewHolder(itemView: View, private val listener: AdapterChecklistCategoryItemListener) : RecyclerView.ViewHolder(itemView) {

        fun bind(categoryItem: ProjectChecklistCategoryItem) {
            // 21: custom checklist item, 24: "add new task" row, anything else: "no tasks" row
            when(categoryItem.itemMode.mode) {
                // Holders are recycled across modes, so each branch sets the visibility of all
                // three sections; otherwise a reused row could keep a section from its previous
                // item. The !! throws if the mode is 21 but checklistCategoryItem is null.
                21 -> {
                    itemView.fragmentChecklistCategoryItem_noTasksLinearLayout.visibility = View.GONE
                    itemView.fragmentProjectDetail_addCategoryItemLinearLayout.visibility = View.GONE
                    itemView.fragmentChecklistCategoryItem_customChecklistCategoryItemLayout.visibility = View.VISIBLE
                    itemView.fragmentChecklistCategoryItem_customChecklistCategoryItemLayout.setChecklistCategoryItem(categoryItem.checklistCategoryItem!!)
                    itemView.fragmentChecklistCategoryItem_customChecklistCategoryItemLayout.setChecklistCategoryItemListener(listener)
                }
                24 -> {
                    itemView.fragmentChecklistCategoryItem_customChecklistCategoryItemLayout.visibility = View.GONE
                    itemView.fragmentProjectDetail_addCategoryItemLinearLayout.visibility = View.VISIBLE
                    itemView.fragmentChecklistCategoryItem_noTasksLinearLayout.visibility = View.GONE

                    // Starts from the enabled wording. In the disabled case it is replaced by the
                    // disabled wording with disabledMessage appended directly, and no separator is
                    // added between them.
                    var contentDescription = itemView.context.getString(R.string.contentDescription_checklistAddNewItemButtonText)
                    if (categoryItem.isEnabled) {
                        itemView.fragmentProjectDetail_addCategoryItemImageView.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.icon_add_task))
                        itemView.fragmentProjectDetail_addCategoryItemTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorTextGreen))
                    } else {
                        itemView.fragmentProjectDetail_addCategoryItemImageView.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.icon_add_task_disabled))
                        itemView.fragmentProjectDetail_addCategoryItemTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorTextDisabled))
                        contentDescription = itemView.context.getString(R.string.contentDescription_checklistAddNewItemButtonDisabledText) + categoryItem.disabledMessage
                    }
                    itemView.fragmentProjectDetail_addCategoryItemLinearLayout.contentDescription = contentDescription

                    // This is set in both the enabled and disabled states, so onAddTaskClicked
                    // also fires for a disabled row and the receiver sees isEnabled on the item it
                    // gets.
                    itemView.fragmentProjectDetail_addCategoryItemLinearLayout.setOnClickListener{
                        listener.onAddTaskClicked(categoryItem)
                    }
                }
                else -> {
                    // Any mode value other than 21 or 24 lands here.
                    itemView.fragmentChecklistCategoryItem_noTasksLinearLayout.visibility = View.VISIBLE
                    itemView.fragmentProjectDetail_addCategoryItemLinearLayout.visibility = View.GONE
                    itemView.fragmentChecklistCategoryItem_customChecklistCategoryItemLayout.visibility = View.GONE
                }
            }
        }
    }

    ////////// Public //////////

    fun updateCategoryItems(categoryItems: List<ProjectChecklistCategoryItem>) {
        this.categoryItems = categoryItems
        // Rebinds every visible row without per-item change animations.
        notifyDataSetChanged()
    }

    ////////// Interfaces //////////

    interface AdapterChecklistCategoryItemListener: CustomChecklistCategoryItemLayout.CustomChecklistCategoryItemLayoutListener {
        /**
         * Implementations also handle the custom layout's callbacks, because bind passes this same
         * object to that layout.
         */
        fun onAddTaskClicked(categoryItem: ProjectChecklistCategoryItem)
    }
}
