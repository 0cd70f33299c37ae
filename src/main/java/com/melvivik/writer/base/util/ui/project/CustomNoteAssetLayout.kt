/*
 * Displays one note attachment as one of four panels chosen by the numeric asset type, plus an
 * optional delete control. setAsset hides every panel and the delete control, shows the panel for
 * the type, loads images through Glide and wires the panel's tap to report the stored type and
 * URL. setEditableAsset stores an asset item, picks its location, calls setAsset and then shows
 * the delete control, whose tap reports the item. Listeners read fields at tap time, so the latest
 * setAsset or setEditableAsset call decides what is reported, and taps do nothing until
 * setCustomNoteAssetLayoutListener has been called.
 */
package com.melvivik.writer.base.util.ui.project

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.note.NoteAsset

class CustomNoteAssetLayout : LinearLayout {

    interface ICustomNoteAssetLayoutListener {
        fun onAssetClicked(mode: NoteAsset.Type, assetUrl: String?)
        fun onDeleteNoteAssetClicked(mode: NoteAsset.Type, assetItem: NoteAsset.AssetItem?)
    }

    /**
     * Gives onDeleteNoteAssetClicked an empty body so a listener only needs onAssetClicked; the
     * setter accepts only this class, not a bare interface implementation.
     */
    abstract class CustomNoteAssetLayoutListener : ICustomNoteAssetLayoutListener {
        override fun onDeleteNoteAssetClicked(mode: NoteAsset.Type, assetItem: NoteAsset.AssetItem?) {
        }
    }

    /**
     * Default type value equals the one setAsset handles as an image.
     */
    private var mAssetType: NoteAsset.Type = NoteAsset.Type(41)
    private var mAssetUrl: String? = null
    private var mAssetItem: NoteAsset.AssetItem? = null

    private var mListener: CustomNoteAssetLayoutListener? = null

    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initializeView(context)
    }

    private fun initializeView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_note_asset_layout, this, true)
    }

    fun setCustomNoteAssetLayoutListener(listener: CustomNoteAssetLayoutListener) {
        mListener = listener
    }

    /**
     * Types other than the four handled values leave every panel and the delete control hidden and
     * attach no tap listener.
     */
    fun setAsset(assetType: NoteAsset.Type, assetUrl: String?) {

        mAssetType = assetType
        mAssetUrl = assetUrl

        // Everything is hidden first so reusing the view for another type never leaves an earlier
        // panel or delete control showing.
        findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetsVideoLinearLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetAudioLinearLayout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.customNoteAssetLayout_assetImageRelativeLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetUnknownLinearLayout).visibility = View.GONE

        findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetDeleteLinearLayout).visibility = View.GONE

        when (assetType.type) {
            // image
            41 -> {

                findViewById<RelativeLayout>(R.id.customNoteAssetLayout_assetImageRelativeLayout).visibility = View.VISIBLE

                if (assetUrl != null) {

                    Glide.with(context)
                        .load(Uri.parse(assetUrl))
                        .into(findViewById<ImageView>(R.id.customNoteAssetLayout_assetImageView))

                    // After 500 ms the image view is shown and the progress bar hidden whether or
                    // not Glide has finished loading; with a null URL neither view is touched.
                    Handler().postDelayed({

                        findViewById<ImageView>(R.id.customNoteAssetLayout_assetImageView).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.customNoteAssetLayout_assetImageProgressBar).visibility = View.GONE
                    }, 500)
                }

                // The listener reads mAssetType and mAssetUrl when tapped, not the values passed
                // to this call.
                findViewById<RelativeLayout>(R.id.customNoteAssetLayout_assetImageRelativeLayout)
                    .setOnClickListener {
                        if (mListener == null) {
                            return@setOnClickListener
                        }
                        mListener?.onAssetClicked(mAssetType, mAssetUrl)
                    }

                // Only the delete control's description is set here; its visibility stays gone
                // unless setEditableAsset shows it.
                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetDeleteLinearLayout)
                    .contentDescription = context.getString(R.string.activityNoteEditBase_customAssetLayoutDeleteImageAttachmentText)
            }
            // video
            42 -> {

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetsVideoLinearLayout).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetsVideoLinearLayout)
                    .setOnClickListener {
                        if (mListener == null) {
                            return@setOnClickListener
                        }
                        mListener?.onAssetClicked(mAssetType, mAssetUrl)
                    }

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetDeleteLinearLayout)
                    .contentDescription = context.getString(R.string.activityNoteEditBase_customAssetLayoutDeleteVideoAttachmentText)
            }
            // audio
            43 -> {

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetAudioLinearLayout).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetAudioLinearLayout)
                    .setOnClickListener {
                        if (mListener == null) {
                            return@setOnClickListener
                        }
                        mListener?.onAssetClicked(mAssetType, mAssetUrl)
                    }

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetDeleteLinearLayout)
                    .contentDescription = context.getString(R.string.activityNoteEditBase_customAssetLayoutDeleteAudioAttachmentText)
            }
            // unknown
            44 -> {

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetUnknownLinearLayout).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetUnknownLinearLayout)
                    .setOnClickListener {
                        if (mListener == null) {
                            return@setOnClickListener
                        }
                        mListener?.onAssetClicked(mAssetType, mAssetUrl)
                    }

                findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetDeleteLinearLayout)
                    .contentDescription = context.getString(R.string.activityNoteEditBase_customAssetLayoutDeleteAttachmentText)
            }
        }
    }

    /**
     * The location passed on is the file path when set, else the URL when set, else the previous
     * mAssetUrl; e.g. an item with both a URL and a path uses the path.
     */
    fun setEditableAsset(mode: NoteAsset.Type, assetItem: NoteAsset.AssetItem) {

        mAssetItem = assetItem

        if (assetItem.getAssetUrl() != null) {
            mAssetUrl = assetItem.getAssetUrl()
        }

        // Checked after the URL so a non-null file path overrides it.
        if (assetItem.getAssetFilePath() != null) {
            mAssetUrl = assetItem.getAssetFilePath()
        }

        setAsset(mode, mAssetUrl)

        // Must come after setAsset, which hides the delete control on every call.
        findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetDeleteLinearLayout).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.customNoteAssetLayout_assetDeleteLinearLayout)
            .setOnClickListener {
                if (mListener == null) {
                    return@setOnClickListener
                }
                // Reports the stored item, which a later setEditableAsset call replaces.
                mListener?.onDeleteNoteAssetClicked(mAssetType, mAssetItem)
            }
    }
}
