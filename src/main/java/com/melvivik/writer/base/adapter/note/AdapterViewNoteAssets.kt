/*
 * Shows a note's assets in a RecyclerView, with an optional clipped-text row placed before them.
 * getItemCount and onBindViewHolder share one rule: when clippedText is non-null it adds a row at
 * position 0, and every asset index shifts by one. Every row uses the same layout and shows only
 * one of its two child views, depending on which bind method ran. In edit mode each asset gets an
 * editable layout; otherwise the asset shows its file path or URL. Taps on the clipped text reach
 * only the optional listener that the five-argument constructor sets.
 */
package com.melvivik.writer.base.adapter.note

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.base.util.ui.project.CustomNoteAssetLayout

import kotlinx.android.synthetic.main.note_asset_item.view.*

class AdapterViewNoteAssets : RecyclerView.Adapter<AdapterViewNoteAssets.NoteAssetsViewHolder> {

    // Null means there is no clipped-text row; an empty string still produces one.
    private val clippedText: String?
    private val assetItems: MutableList<NoteAsset.AssetItem>
    private val isInEditMode: Boolean
    private val customNoteAssetLayoutListener: CustomNoteAssetLayout.CustomNoteAssetLayoutListener
    // Stays null when the four-argument constructor is used, so taps on the clipped text are then
    // dropped.
    private var mAdapterViewNoteAssetsListener: AdapterViewNoteAssetsListener? = null

    interface AdapterViewNoteAssetsListener {
        fun onClippedTextViewClicked(clippedText: String?)
    }

    constructor(clippedText: String?, assetItems: MutableList<NoteAsset.AssetItem>, isInEditMode: Boolean, customNoteAssetLayoutListener: CustomNoteAssetLayout.CustomNoteAssetLayoutListener) {
        this.clippedText = clippedText
        this.assetItems = assetItems
        this.isInEditMode = isInEditMode
        this.customNoteAssetLayoutListener = customNoteAssetLayoutListener
    }

    constructor(clippedText: String?, assetItems: MutableList<NoteAsset.AssetItem>, isInEditMode: Boolean, customNoteAssetLayoutListener: CustomNoteAssetLayout.CustomNoteAssetLayoutListener, adapterViewNoteAssetsListener: AdapterViewNoteAssetsListener) {
        this.clippedText = clippedText
        this.assetItems = assetItems
        this.isInEditMode = isInEditMode
        this.customNoteAssetLayoutListener = customNoteAssetLayoutListener
        this.mAdapterViewNoteAssetsListener = adapterViewNoteAssetsListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteAssetsViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.note_asset_item, parent, false)
        return NoteAssetsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: NoteAssetsViewHolder, position: Int) {
        // When clipped text exists it occupies the first row, shifting the assets by one
        if (clippedText != null) {
            if (position == 0) {
                holder.bindClippedText(clippedText, isInEditMode, mAdapterViewNoteAssetsListener)
            } else {
                // With clipped text and three assets, getItemCount returns 4, and position 2 shows
                // assetItems[1].
                holder.bindAssets(assetItems.get(position - 1), isInEditMode, customNoteAssetLayoutListener)
            }
        } else {
            holder.bindAssets(assetItems.get(position), isInEditMode, customNoteAssetLayoutListener)
        }
    }

    override fun getItemCount(): Int {
        if (clippedText != null) {
            return assetItems.size.plus(1)
        } else {
            return assetItems.size
        }
    }

    class NoteAssetsViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){


        fun bindClippedText(clippedText: String?, isInEditMode: Boolean, adapterViewNoteAssetsListener: AdapterViewNoteAssetsListener?): Unit = with(itemView) {
            noteAssetItem_clippedTextView.visibility = View.VISIBLE
            noteAssetItem_noteViewAssetLinearLayout.visibility = View.GONE
            noteAssetItem_clippedTextView.text = clippedText

            if (isInEditMode) {
                noteAssetItem_clippedTextView.contentDescription = context.getString(R.string.activityNoteEditBase_ContentDescriptionClippedText)
            } else {
                noteAssetItem_clippedTextView.contentDescription = context.getString(R.string.activityNoteEditBase_ContentDescriptionClippedTextAvailableText)
                // The listener is attached only in view mode, and the ?. call drops the tap when
                // no listener was supplied.
                setOnClickListener { adapterViewNoteAssetsListener?.onClippedTextViewClicked(clippedText) }
            }
        }

        fun bindAssets(assetItem: NoteAsset.AssetItem, isInEditMode: Boolean, listener: CustomNoteAssetLayout.CustomNoteAssetLayoutListener): Unit = with(itemView) {
            noteAssetItem_clippedTextView.visibility = View.GONE
            noteAssetItem_noteViewAssetLinearLayout.visibility = View.VISIBLE
            // Removes a click handler left by an earlier clipped-text binding of this recycled
            // holder, so asset rows do not report clipped-text taps.
            setOnClickListener(null)

            // A new CustomNoteAssetLayout is built on every bind and wired to the listener before
            // its asset is set.
            val customNoteAssetLayout = CustomNoteAssetLayout(context)
            customNoteAssetLayout.setCustomNoteAssetLayoutListener(listener)

            if(isInEditMode) {
                customNoteAssetLayout.setEditableAsset(assetItem.type, assetItem)
            } else {
                // The local file path wins over the URL when both exist; if both are null,
                // setAsset receives null.
                val assetToShow = if (assetItem.getAssetFilePath() != null) assetItem.getAssetFilePath() else assetItem.getAssetUrl()
                customNoteAssetLayout.setAsset(assetItem.type, assetToShow)
            }

            // Recycled rows still hold the layout from their previous bind, and without this step
            // they would pile up several asset layouts.
            noteAssetItem_noteViewAssetLinearLayout.removeAllViews()
            noteAssetItem_noteViewAssetLinearLayout.addView(customNoteAssetLayout)
        }
    }

}
