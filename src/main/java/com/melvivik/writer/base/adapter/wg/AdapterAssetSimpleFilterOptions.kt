/*
 * Shows each asset filter item as a checkbox row and writes taps back into that item. Binding
 * copies the title and selection into the row. A tap flips the checkbox, stores the new state in
 * the same FilterItem object held in the list, and passes that item to the listener. Selection
 * therefore lives in the list's items, not in the views.
 */
package com.melvivik.writer.base.adapter.wg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.guide.WGAsset
import com.melvivik.writer.base.util.ui.UiCommon

import kotlinx.android.synthetic.main.dialog_filter_wg_assets_item.view.*

/**
 * Asset Filter Dialog Box Simple Options Recycler Adapter
 *
 * Asset Filter options regarding Guide Asset attributes
 */

class AdapterAssetSimpleFilterOptions(
    private var filterItems: List<WGAsset.FilterItem>,
    private val listener: AssetFilterSimpleOptionsAdaptorListener
) : RecyclerView.Adapter<AdapterAssetSimpleFilterOptions.FilterItemViewHolder>() {

    // The inflated view is not attached here, since the RecyclerView attaches it itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemViewHolder {
        return FilterItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.dialog_filter_wg_assets_item, parent, false), listener)
    }

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        holder.bind(filterItems[position])
    }

    override fun getItemCount(): Int {
        return filterItems.size
    }

    class FilterItemViewHolder(
        itemView: View,
        private var listener: AssetFilterSimpleOptionsAdaptorListener
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Text, checked state and typeface are all set on each bind because reused holders still
         * show the previous item.
         */
        fun bind(filterItem: WGAsset.FilterItem) {

            itemView.dialogFilterWGAssets_itemCheckBox.text = filterItem.itemTitle
            itemView.dialogFilterWGAssets_itemCheckBox.isChecked = filterItem.isItemSelected
            itemView.dialogFilterWGAssets_itemCheckBox.typeface = UiCommon.getTypefaceNormal(itemView.context)

            // Tapping the row toggles the checkbox and reports the new selection
            itemView.setOnClickListener {
                itemView.dialogFilterWGAssets_itemCheckBox.isChecked = !itemView.dialogFilterWGAssets_itemCheckBox.isChecked
                // Storing the state in the item keeps it after scrolling rebinds the row. For
                // example, an unchecked item becomes true in both the checkbox and isItemSelected.
                filterItem.isItemSelected = itemView.dialogFilterWGAssets_itemCheckBox.isChecked
                listener.onFilterItemChanged(filterItem)
            }

            // Returning false leaves the long press unconsumed.
            itemView.setOnLongClickListener {
                false
            }
        }
    }

    interface AssetFilterSimpleOptionsAdaptorListener {
        fun onFilterItemChanged(filterItem: WGAsset.FilterItem)
    }
}
