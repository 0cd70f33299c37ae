/*
 * Shows the items of one gallery group as a grid and reports taps on enabled items to a listener.
 * The factory stores the group and the listener on fields, and onViewCreated sets up the grid and
 * takes any saved group from the instance state. onStart then builds the adapter from the held
 * group, and updateGalleryGroup rebuilds it only once the grid exists. onAttach replaces the
 * listener with the host context, and onDetach clears it.
 */
package com.melvivik.libs.media.gallery.view.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.adapter.AdaptorGalleryGroupItem
import com.melvivik.libs.media.gallery.model.GalleryGroup
import com.melvivik.libs.media.gallery.model.GalleryItem
import com.melvivik.libs.media.gallery.util.ui.GalleryGridItemDecoration
import com.melvivik.libs.media.gallery.util.ui.GalleryGridLayoutManager
import com.melvivik.libs.media.gallery.util.ui.UiMCommon

class FragmentGalleryGroup: Fragment() {

    interface FragmentGalleryGroupListener {
        fun onGalleryGroupItemSelected(galleryItem: GalleryItem)
    }

    private var mListener: FragmentGalleryGroupListener? = null
    private var mRecyclerView: RecyclerView ?= null
    private var mGalleryGroup: GalleryGroup ?= null

    companion object {
        val TAG: String = FragmentGalleryGroup::class.java.simpleName
        /**
         * Sizes are in dp and are converted to pixels in onViewCreated.
         */
        val GRID_ITEM_WIDTH = 172
        val GRID_ITEM_DEFAULT_SPACING = 10

        private val BUNDLE_KEY_FRG_GALLERY_GROUP = "bundle_key_frg_gallery_group"

        /**
         * The values go into fields rather than fragment arguments. A fragment that the system
         * rebuilds through its no-arg constructor therefore has neither, and its group then comes
         * only from the saved instance state.
         */
        fun getInstance(galleryGroup: GalleryGroup, listener: FragmentGalleryGroupListener): FragmentGalleryGroup {
            val frgGalleryGroup = FragmentGalleryGroup()
            frgGalleryGroup.setGalleryGroup(galleryGroup)
            frgGalleryGroup.setFragmentGalleryGroupListener(listener)
            return frgGalleryGroup
        }
    }

    private fun setGalleryGroup(galleryGroup: GalleryGroup?) {
        mGalleryGroup = galleryGroup
    }

    /**
     * Before the grid exists, the group is only stored for onStart to use. A null group leaves the
     * current adapter in place.
     */
    fun updateGalleryGroup(galleryGroup: GalleryGroup?) {
        mGalleryGroup = galleryGroup
        if (mGalleryGroup != null && mRecyclerView != null) {
            updateAdaptor()
        }
    }

    private fun setFragmentGalleryGroupListener(listener: FragmentGalleryGroupListener?) {
        mListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView = view.findViewById<View>(R.id.fragmentGallery_recyclerView) as RecyclerView

        // The assertion relies on the fragment being attached while its view is created.
        val context: Context = activity!!
        val gridItemWidth = UiMCommon.dpToPx(GRID_ITEM_WIDTH, this.resources)

        val layoutManager = GalleryGridLayoutManager(context, gridItemWidth)
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.addItemDecoration(
            GalleryGridItemDecoration(
                UiMCommon.dpToPx(
                    GRID_ITEM_DEFAULT_SPACING,
                    this.resources
                ), true)
        )
        mRecyclerView?.itemAnimator = DefaultItemAnimator()

        // Restores the group written by onSaveInstanceState, replacing the field even when the
        // saved value is null.
        if (savedInstanceState != null) {
            mGalleryGroup = savedInstanceState.getParcelable(BUNDLE_KEY_FRG_GALLERY_GROUP)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(BUNDLE_KEY_FRG_GALLERY_GROUP, mGalleryGroup)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        updateAdaptor()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context
        try {
            // The cast throws ClassCastException for a host that lacks the interface, and the
            // exception is rethrown with a message. Otherwise the listener given to getInstance is
            // replaced here.
            mListener = activity as FragmentGalleryGroupListener?
        } catch (e: ClassCastException) {
            throw RuntimeException(context.toString() + " must implement FragmentGalleryGroupListener" )
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    private fun updateAdaptor() {
        // A null group yields no adapter, so the grid keeps its current one.
        val adaptorGalleryGroupItem: AdaptorGalleryGroupItem ?= mGalleryGroup?.let {
            AdaptorGalleryGroupItem(it.galleryItems) {
                Log.d(TAG, "Selected Gallery Group Item: ${it.itemName}")
                // Enabled items go to the listener, which is null after onDetach. Disabled items
                // only show a short snackbar on the main container.
                if (it.isEnabled) {
                    mListener?.onGalleryGroupItemSelected(it)
                } else {
                    Log.d(TAG, "Must select item less than 10MB.")
                    val mainContainer = view!!.findViewById<LinearLayout>(R.id.fragmentGallery_mainLinearLayout)
                    Snackbar.make(mainContainer, R.string.errorMessage_selectItemsLessThanTenMB, Snackbar.LENGTH_SHORT).show()
                }
            }
        }

        adaptorGalleryGroupItem?.let {
            mRecyclerView?.adapter = adaptorGalleryGroupItem
        }
    }
}
