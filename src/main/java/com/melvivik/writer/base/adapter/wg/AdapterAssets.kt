/*
 * Shows a list of PWAsset items in a RecyclerView, each row with a title, a type label, a type
 * icon and a bookmark toggle that turns into a progress spinner once tapped. The adapter keeps
 * three list references: the full list given at construction, the filtered subset, and the list
 * actually shown. filterAssets rebuilds the subset from the full list and then calls sortAssets,
 * which derives the shown list from that subset. filterAssets then reports the shown count back
 * through the listener. Row taps and bookmark taps go to the same listener, which each holder
 * receives from onCreateViewHolder.
 */
package com.melvivik.writer.base.adapter.wg

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.guide.WGAsset
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.bl.BlCommonGuide
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetBase
import com.melvivik.writer.lib.wg.model.PWAsset

/**
 * The given list is kept by reference, not copied, so it is both the first thing shown and the
 * source every filter pass starts from.
 */
class AdapterAssets(assets: MutableList<PWAsset>, private val listenerAdapterAssets: ListenerAdapterAssets) :
    RecyclerView.Adapter<AdapterAssets.AssetsViewHolder>() {

    /**
     * Callbacks to the host: row taps, bookmark taps with the row's layout position, and the item
     * count after each completed filterAssets call.
     */
    interface ListenerAdapterAssets {
        fun onAssetClicked(asset: PWAsset)
        fun onAssetBookmarkIconClicked( asset: PWAsset, position: Int )
        fun onAssetFiltered( filteredAssetsCount: Int )
    }

    class AssetsViewHolder(val listenerAdapterAssets: ListenerAdapterAssets, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Every bind hides the spinner and shows the bookmark icon again, so a recycled row never
         * keeps the loading state of the item it showed before.
         */
        fun bind(asset: PWAsset) {

            // Asset Name
            itemView.findViewById<TextView>(R.id.fragmentAssetBaseItem_assetNameTextView).text = asset.title
            itemView.findViewById<TextView>(R.id.fragmentAssetBaseItem_assetNameTextView).typeface = UiCommon.getTypefaceMedium(itemView.context)

            // Asset Type
            itemView.findViewById<TextView>(R.id.fragmentAssetBaseItem_assetTypeTextView).text = asset.contentType.key
            itemView.findViewById<TextView>(R.id.fragmentAssetBaseItem_assetTypeTextView).typeface = UiCommon.getTypefaceNormal(itemView.context)

            // Asset Type Icon
            setAssetIcon(itemView.findViewById(R.id.fragmentAssetBaseItem_assetTypeImageView), asset.contentType.key)

            // Bookmark Progress
            itemView.findViewById<ProgressBar>(R.id.fragmentAssetBaseItem_bookmarkProgressbar).visibility = View.GONE

            // Asset Bookmarked Icon
            itemView.findViewById<ImageView>(R.id.fragmentAssetBaseItem_bookmarkIconImageView).visibility = View.VISIBLE
            setBookmarkIcon( asset, itemView.findViewById(R.id.fragmentAssetBaseItem_bookmarkIconImageView) )

            itemView.findViewById<ProgressBar>(R.id.fragmentAssetBaseItem_bookmarkProgressbar).indeterminateDrawable.setColorFilter(ContextCompat.getColor(itemView.context, R.color.black), PorterDuff.Mode.MULTIPLY)

            // Asset Bookmarked Icon: Content Description
            if ( BlCommon.isAccessibilityEnabled( itemView.context ) ) {
                setBookmarkContentDescription( asset, itemView.findViewById(R.id.fragmentAssetBaseItem_bookmarkLinearLayout), itemView.context )
            }

            // A tap swaps the icon for the spinner and reports the asset with its layout position.
            // It then removes this listener, so further taps do nothing until the row is bound
            // again and a new listener is set.
            itemView.findViewById<LinearLayout>(R.id.fragmentAssetBaseItem_bookmarkLinearLayout).setOnClickListener( object : View.OnClickListener {
                override fun onClick(v: View?) {
                    itemView.findViewById<ImageView>(R.id.fragmentAssetBaseItem_bookmarkIconImageView).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(R.id.fragmentAssetBaseItem_bookmarkProgressbar).visibility = View.VISIBLE
                    listenerAdapterAssets.onAssetBookmarkIconClicked( asset, this@AssetsViewHolder.layoutPosition )
                    itemView.findViewById<LinearLayout>(R.id.fragmentAssetBaseItem_bookmarkLinearLayout).setOnClickListener(null)
                }
            })

            // Taps anywhere else on the row open the asset; unlike the bookmark listener, this one
            // stays in place after use.
            itemView.setOnClickListener {
                listenerAdapterAssets.onAssetClicked(asset)
            }
        }

        private fun setBookmarkContentDescription( asset: PWAsset, view: View, context: Context ) {
            if ( asset.isBookmarked ) {
                val announceText: String = context.getString(R.string.announceAccessibility_Bookmarked)
                view.contentDescription = String.format(announceText)
            }
            else {
                val announceText: String = context.getString(R.string.announceAccessibility_NonBookmarked)
                view.contentDescription = String.format(announceText)
            }
        }

        private fun setBookmarkIcon( asset: PWAsset, imageViewIcon: ImageView ) {
            if ( asset.isBookmarked ) {
                imageViewIcon.setImageResource(R.drawable.ic_wg_bookmark_selected_yellow)
            }
            else {
                imageViewIcon.setImageResource(R.drawable.ic_wg_bookmark_unselected)
            }
        }

        /**
         * The content-type key is matched exactly and case-sensitively against seven labels. For
         * null or any other value no image is set, so the view keeps whichever drawable it already
         * had.
         */
        private fun setAssetIcon(imageViewIcon: ImageView, type: String?) {
            if ( type.equals("Audio")) {
                imageViewIcon.setImageResource(R.drawable.ic_wg_asset_type_audio)
            }
            else if ( type.equals("Example")) {
                imageViewIcon.setImageResource(R.drawable.ic_wg_asset_type_example)
            }
            else if ( type.equals("Purdue OWL")) {
                imageViewIcon.setImageResource(R.drawable.ic_wg_asset_type_purdue_owl)
            }
            else if ( type.equals("Quiz")) {
                imageViewIcon.setImageResource(R.drawable.ic_wg_asset_type_quiz)
            }
            else if ( type.equals("Text")) {
                imageViewIcon.setImageResource(R.drawable.ic_wg_asset_type_text)
            }
            else if ( type.equals("Video")) {
                imageViewIcon.setImageResource(R.drawable.ic_wg_asset_type_video)
            }
            else if ( type.equals("Core Concept")) {
                imageViewIcon.setImageResource(R.drawable.ic_wg_asset_type_core_concepts)
            }

        }
    }

    /**
     * The list currently rendered. getItemCount and onBindViewHolder read from it, and every
     * reassignment is followed by notifyDataSetChanged.
     */
    private var assetsInAdapter = assets
    /**
     * Never reassigned here, so it stays the constructor's list and each filterAssets pass starts
     * over from all assets.
     */
    private var assetsInAdapterBackup = assetsInAdapter
    /**
     * The filter result before sorting. sortAssets always derives the shown list from this, so
     * sorting never brings back assets that were filtered out.
     */
    private var assetsInAdapterFiltered = assetsInAdapterBackup

    /**
     * With an empty subset this returns before notifyDataSetChanged and leaves the shown list
     * untouched. Codes 700 and 705 both give the reversed subset, and 701 and 704 both show the
     * subset as it is.
     */
    fun sortAssets( sortBy: Int ) {
        if (this.assetsInAdapterFiltered.isNullOrEmpty()) {
            return
        }

        // The assets carry no date: the list comes in the order the bookmarks were made (oldest
        // first), so 704 keeps it and 705 reverses it. Any other code leaves the current order but
        // still refreshes.
        when (sortBy) {
            700 -> { // Reversed order
                // asReversed returns a live reversed view, not a copy, so the shown list stays
                // tied to the subset.
                this.assetsInAdapter = this.assetsInAdapterFiltered.asReversed()
            }
            701 -> { // Original order
                this.assetsInAdapter = this.assetsInAdapterFiltered
            }
            702 -> { // Title A-Z
                // Titles are compared in lowercase. Assets with a null title come first here,
                // because null compares as smallest, and last under 703. The result is a new list.
                this.assetsInAdapter = this.assetsInAdapterFiltered.sortedBy { it.title?.toLowerCase() }.toMutableList()
            }
            703 -> { // Title Z-A
                this.assetsInAdapter = this.assetsInAdapterFiltered.sortedByDescending { it.title?.toLowerCase() }.toMutableList()
            }
            704 -> { // Date created, oldest first: original order
                this.assetsInAdapter = this.assetsInAdapterFiltered
            }
            705 -> { // Date created, newest first: reversed order
                this.assetsInAdapter = this.assetsInAdapterFiltered.asReversed()
            }
        }
        this.notifyDataSetChanged()
    }

    /**
     * A null filter list changes nothing and also skips the listener callback.
     */
    fun filterAssets( filterItems: ArrayList<WGAsset.FilterItem>?, tagCurrent: String, sortBy: Int ) {
        if (filterItems == null) {
            return
        }

        // Topic filters count only on the assets screen; under any other tag, only type filters
        // apply.
        val isFilterTopicSelected: Boolean =
            (tagCurrent == FragmentAssetBase.TAG_FRAGMENT_ASSETS) &&
                BlCommonGuide.isFilterTopicSelected(filterItems)
        val isFilterTypeSelected: Boolean = BlCommonGuide.isFilterTypeSelected(filterItems)
        // Example: with a backup of 10 assets and only a type filter chosen, only the assets for
        // which isAssetFiltered returns true are kept. With no filter chosen, or with no assets,
        // the whole backup is shown.
        if ( !this.assetsInAdapterBackup.isNullOrEmpty() && (isFilterTopicSelected || isFilterTypeSelected)) {
            this.assetsInAdapter = mutableListOf()
            for (item in this.assetsInAdapterBackup) {
                val isAssetFiltered: Boolean = BlCommonGuide.isAssetFiltered(item, isFilterTopicSelected, isFilterTypeSelected, filterItems)
                if ( isAssetFiltered ) {
                    this.assetsInAdapter.add(item)
                }
            }
            this.assetsInAdapterFiltered = this.assetsInAdapter
        }
        else {
            this.assetsInAdapter = this.assetsInAdapterBackup
            this.assetsInAdapterFiltered = this.assetsInAdapter
        }
        // The sort code is applied again so the newly filtered list keeps the chosen order.
        sortAssets(sortBy)
        // This is needed even though sortAssets notifies. When the filter leaves zero assets,
        // sortAssets returns early, and this is the only refresh that shows the empty list.
        this.notifyDataSetChanged()

        // Reports the count after filtering; sorting never changes the count.
        this.listenerAdapterAssets.onAssetFiltered(this.assetsInAdapter.size)
    }

    /**
     * Only the shown list is emptied. The backup and the subset stay, so a later filterAssets, or
     * a sortAssets with a code from 700 to 705, fills the view again.
     */
    fun clear() {
        this.assetsInAdapter = mutableListOf()
        this.notifyDataSetChanged()
    }

    /**
     * Inflated with attachToRoot false because the RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetsViewHolder {
        return AssetsViewHolder(
            listenerAdapterAssets,
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_asset_item, parent, false)
        )
    }

    override fun getItemCount() = this.assetsInAdapter.size

    override fun onBindViewHolder(holder: AssetsViewHolder, position: Int) {
        holder.bind(this.assetsInAdapter[position])
    }
}
