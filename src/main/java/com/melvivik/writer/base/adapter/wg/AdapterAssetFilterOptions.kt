/*
 * Drives an expandable filter list in which each section is a group header and each filter option
 * is a child row with a checkbox. The adapter inflates a separate layout for headers and for rows
 * and hands every holder the same listener. A tap on a row flips its checkbox, writes the new
 * state back into the model item, announces a selection when accessibility is on and then reports
 * the item. A tap on a header lets the base holder expand or collapse the section first, then
 * reports the section title. Expanding and collapsing also rotate the header arrow and rewrite the
 * header's spoken description.
 */
package com.melvivik.writer.base.adapter.wg

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.libs.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.libs.expandablerecyclerview.models.ExpandableGroup
import com.libs.expandablerecyclerview.viewholders.ChildViewHolder
import com.libs.expandablerecyclerview.viewholders.GroupViewHolder
import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.guide.WGAsset
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon

class AdapterAssetFilterOptions(filterSections: List<WGAsset.FilterItemSection>, adaptorListener: AssetFilterOptionsAdaptorListener)
    : ExpandableRecyclerViewAdapter<AdapterAssetFilterOptions.FilterSectionViewHolder, AdapterAssetFilterOptions.FilterItemViewHolder>(filterSections) {

    companion object {
        /**
         * Tag for the expand and collapse log lines in the section holder.
         */
        val TAG: String = AdapterAssetFilterOptions::class.java.simpleName
        const val ANIMATE_ROTATE_DURATION = 300L
        const val ANIMATE_DEGREES_180 = 180f
        const val ANIMATE_DEGREES_360 = 360f
        /**
         * Half of the view's own size on each axis, so the arrow turns about its centre.
         */
        const val ANIMATE_PIVOT_X_VALUE = 0.5f
    }

    /**
     * Passed to every group and child holder this adapter creates.
     */
    private var listener: AssetFilterOptionsAdaptorListener = adaptorListener

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): FilterSectionViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.dialog_filter_wg_assets_item_section, parent, false)
        return FilterSectionViewHolder(view, listener)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): FilterItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.dialog_filter_wg_assets_item, parent, false)
        return FilterItemViewHolder(view, listener)
    }

    override fun onBindChildViewHolder(holder: FilterItemViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        // The cast assumes every group given to the adapter is a FilterItemSection, and childIndex
        // must fall within that section's items.
        val filterItemSection = group as WGAsset.FilterItemSection
        holder?.bind(filterItemSection.items[childIndex])
    }

    override fun onBindGroupViewHolder(holder: FilterSectionViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        holder?.bind(group)
    }

    class FilterItemViewHolder(itemView: View, listener: AssetFilterOptionsAdaptorListener) : ChildViewHolder(itemView) {

        var listener: AssetFilterOptionsAdaptorListener

        init {
            this.listener = listener
        }

        fun bind(filterItem: WGAsset.FilterItem) {
            // Label, checked state and typeface are all set again on every bind, so a recycled row
            // shows only the current item's values.
            itemView.findViewById<CheckBox>(R.id.dialogFilterWGAssets_itemCheckBox).text = filterItem.itemTitle
            itemView.findViewById<CheckBox>(R.id.dialogFilterWGAssets_itemCheckBox).isChecked = filterItem.isItemSelected
            itemView.findViewById<CheckBox>(R.id.dialogFilterWGAssets_itemCheckBox).typeface = UiCommon.getTypefaceNormal(itemView.context)
            setContentDescription(filterItem, itemView.context)

            // Copying the checkbox state into the model keeps the selection when the row is
            // recycled and rebound, and the listener receives the item already updated.
            itemView.setOnClickListener {
                itemView.findViewById<CheckBox>(R.id.dialogFilterWGAssets_itemCheckBox).isChecked =
                        !(itemView.findViewById<CheckBox>(R.id.dialogFilterWGAssets_itemCheckBox).isChecked)
                filterItem.isItemSelected = (itemView.findViewById<CheckBox>(R.id.dialogFilterWGAssets_itemCheckBox).isChecked)
                announceForSelection(filterItem, itemView.context)
                listener.onFilterItemChanged(filterItem)
            }

            // Returning false leaves the long press unconsumed.
            itemView.setOnLongClickListener {
                return@setOnLongClickListener false
            }
        }

        /**
         * Chooses the selected or not-selected wording and inserts the item title into it.
         */
        private fun setContentDescription(filterItem: WGAsset.FilterItem, context: Context) {
            var contentDescription = String.format(context.getString(R.string.fragmentGuide_contentDescriptionFilterOptionNotSelected),
                    filterItem.itemTitle)

            if (filterItem.isItemSelected) {
                contentDescription = String.format(context.getString(R.string.fragmentGuide_contentDescriptionFilterOptionSelected),
                        filterItem.itemTitle)
            }

            itemView.contentDescription = contentDescription
        }

        /**
         * Speaks only when accessibility is enabled and the item has just become selected, so
         * clearing a checkbox produces no announcement.
         */
        fun announceForSelection(filterItem: WGAsset.FilterItem, context: Context) {
            if (BlCommon.isAccessibilityEnabled(context)  && filterItem.isItemSelected) {
                BlCommon.announceForAccessibility(context, String.format(
                        context.getString(R.string.fragmentGuide_contentDescriptionAnnounceFilterOptionSelected),
                        filterItem.itemTitle))
            }
        }
    }

    class FilterSectionViewHolder(itemView: View, listener: AssetFilterOptionsAdaptorListener) : GroupViewHolder(itemView) {

        /**
         * Looked up in bind and rotated by the expand and collapse animations.
         */
        private var mArrowIndicator: ImageView? = null
        private var listener = listener
        /**
         * Set only in bind; the description strings are read through it and forced non-null, so
         * bind must run before expand or collapse.
         */
        private var mContext: Context? = null

        fun bind(filterSection: ExpandableGroup<*>?) {
            mContext = itemView.context
            itemView.findViewById<TextView>(R.id.dialogFilterWGAssets_itemSectionNameTextView).text =
                    filterSection?.title
            itemView.findViewById<TextView>(R.id.dialogFilterWGAssets_itemSectionNameTextView).typeface =
                    UiCommon.getTypefaceMedium(itemView.context)
            mArrowIndicator = itemView.findViewById<ImageView>(R.id.dialogFilterWGAssets_imageView)
            itemView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    // Let the group holder handle expand/collapse before notifying the listener
                    super@FilterSectionViewHolder.onClick(view)
                    // The title is null when the bound group is null.
                    listener.onFilterSectionSelected(filterSection?.title)
                }
            })
            // Each bind starts with the expanded wording, and expand or collapse replace it
            // afterwards.
            updateContentDescription(true)

            itemView.setOnLongClickListener {
                return@setOnLongClickListener false
            }
        }

        /**
         * Turns the arrow 360 to 180 degrees and switches the description to the collapse prompt.
         */
        override fun expand() {

            Log.d(TAG, "Group Expanding")
            animateExpand()
            updateContentDescription(true)
        }

        /**
         * Reverses the expand animation and switches the description to the expand prompt.
         */
        override fun collapse() {

            Log.d(TAG, "Group Collapsing")
            animateCollapse()
            updateContentDescription(false)
        }

        private fun updateContentDescription(isExpanded: Boolean) {
            // The wording names the next action: an expanded section is described as one to
            // collapse, a collapsed one as one to expand, each with the section title inserted.
            val contentDescription = if (isExpanded) {
                String.format(mContext?.getString(R.string.fragmentGuide_contentDescriptionCourseToCollapse)!!,
                        itemView.findViewById<TextView>(R.id.dialogFilterWGAssets_itemSectionNameTextView).text)
            } else {
                String.format(mContext?.getString(R.string.fragmentGuide_contentDescriptionCourseToExpand)!!,
                        itemView.findViewById<TextView>(R.id.dialogFilterWGAssets_itemSectionNameTextView).text)
            }

            itemView.contentDescription = contentDescription
        }

        /**
         * Spins the arrow half a turn, from 360 to 180 degrees, over 300 ms about its centre, and
         * fillAfter keeps it at 180 once the animation ends.
         */
        private fun animateExpand() {
            val rotate = RotateAnimation(ANIMATE_DEGREES_360, ANIMATE_DEGREES_180,
                    RotateAnimation.RELATIVE_TO_SELF, ANIMATE_PIVOT_X_VALUE, RotateAnimation.RELATIVE_TO_SELF, ANIMATE_PIVOT_X_VALUE)
            rotate.duration = ANIMATE_ROTATE_DURATION
            rotate.fillAfter = true
            mArrowIndicator?.animation = rotate
        }

        /**
         * Spins the arrow from 180 back to 360 degrees, so after an expand and a collapse it faces
         * the same way it started.
         */
        private fun animateCollapse() {
            val rotate = RotateAnimation(ANIMATE_DEGREES_180, ANIMATE_DEGREES_360,
                    RotateAnimation.RELATIVE_TO_SELF, ANIMATE_PIVOT_X_VALUE, RotateAnimation.RELATIVE_TO_SELF, ANIMATE_PIVOT_X_VALUE)
            rotate.duration = ANIMATE_ROTATE_DURATION
            rotate.fillAfter = true
            mArrowIndicator?.animation = rotate
        }
    }

    /**
     * Receives each toggled filter item and the title of each section the user taps.
     */
    interface AssetFilterOptionsAdaptorListener {
        fun onFilterItemChanged(filterItem: WGAsset.FilterItem)
        fun onFilterSectionSelected(title: String?)
    }
}
