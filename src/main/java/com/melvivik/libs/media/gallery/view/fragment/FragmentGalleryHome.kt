/*
 * Shows a grid of gallery groups and passes a tapped group to a listener. The factory stores the
 * groups, a gallery type and the listener on fields, and onAttach then swaps the listener for the
 * host context. Only the type is written to the instance state; on restore, the groups are looked
 * up again from GalleryHelper by that type. onStart builds the adapter from the held list, and
 * updateGalleryGroups rebuilds it only once the grid exists.
 */
package com.melvivik.libs.media.gallery.view.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.adapter.AdaptorGalleryHome
import com.melvivik.libs.media.gallery.model.GalleryGroup
import com.melvivik.libs.media.gallery.model.MediaGallery
import com.melvivik.libs.media.gallery.util.ui.GalleryGridItemDecoration
import com.melvivik.libs.media.gallery.util.ui.GalleryGridLayoutManager
import com.melvivik.libs.media.gallery.util.ui.GalleryHelper
import com.melvivik.libs.media.gallery.util.ui.UiMCommon

class FragmentGalleryHome: Fragment() {

    interface FragmentGalleryHomeListener {
        fun onGalleryGroupSelected(galleryGroup: GalleryGroup)
    }

    private var mListener: FragmentGalleryHomeListener? = null
    private var mRecyclerView: RecyclerView ?= null
    private var mGalleryGroups: ArrayList<GalleryGroup> ?= null
    /**
     * This type is used until the factory or the saved state sets another. It is the key for
     * fetching groups on restore.
     */
    private var mGalleryType = MediaGallery.Type(41)

    companion object {
        val TAG: String = FragmentGalleryHome::class.java.simpleName
        const val GRID_ITEM_DEFAULT_SPACING = 10

        private const val BUNDLE_KEY_GALLERY_TYPE = "bundle_key_gallery_type"

        // Fields, not fragment arguments, carry these values. A fragment that the system rebuilds
        // therefore has only the default type and no groups until onViewCreated restores them.
        fun getInstance(galleryGroups: ArrayList<GalleryGroup>?, galleryType: MediaGallery.Type, listener: FragmentGalleryHomeListener): FragmentGalleryHome {
            val frgGalleryGroup = FragmentGalleryHome()
            frgGalleryGroup.setGalleryType(galleryType)
            frgGalleryGroup.setGalleryGroups(galleryGroups)
            frgGalleryGroup.setFragmentGalleryHomeListener(listener)
            return frgGalleryGroup
        }
    }

    private fun setGalleryType(galleryType: MediaGallery.Type) {
        mGalleryType = galleryType
    }

    private fun setGalleryGroups(galleryGroups: ArrayList<GalleryGroup>?) {
        mGalleryGroups = galleryGroups
    }

    /**
     * With no grid yet, the list is only stored for onStart to use. A null list leaves the current
     * adapter unchanged.
     */
    fun updateGalleryGroups(galleryGroups: ArrayList<GalleryGroup>?) {
        mGalleryGroups = galleryGroups
        if (mGalleryGroups != null && mRecyclerView != null) {
            updateAdaptor()
        }
    }

    private fun setFragmentGalleryHomeListener(listener: FragmentGalleryHomeListener?) {
        mListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRecyclerView = view.findViewById<View>(R.id.fragmentGallery_recyclerView) as RecyclerView

        val context: Context = activity!!
        // The cell width of 172 dp and the spacing of GRID_ITEM_DEFAULT_SPACING dp are converted
        // to pixels for the grid.
        val gridItemWidth = UiMCommon.dpToPx(172, this.resources)

        val layoutManager = GalleryGridLayoutManager(context, gridItemWidth)
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.addItemDecoration(
            GalleryGridItemDecoration(
                UiMCommon.dpToPx(GRID_ITEM_DEFAULT_SPACING, this.resources),
                    true)
        )
        mRecyclerView?.itemAnimator = DefaultItemAnimator()

        if (savedInstanceState != null) {
            // Falls back to the current type when none was saved.
            mGalleryType = savedInstanceState.getParcelable(BUNDLE_KEY_GALLERY_TYPE) ?: mGalleryType
            // The groups themselves are not saved; they are taken again from the shared helper
            if (GalleryHelper.getGalleryHelperInstance() != null && GalleryHelper.getGalleryHelperInstance()?.getGalleryGroups(mGalleryType) != null) {
                // The groups are replaced only when the helper exists and has a list for the type.
                // Otherwise the field keeps its value, which after a rebuild is null, so onStart
                // sets no adapter.
                mGalleryGroups = GalleryHelper.getGalleryHelperInstance()?.getGalleryGroups(mGalleryType)!!
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(BUNDLE_KEY_GALLERY_TYPE, mGalleryType)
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
            // The cast throws ClassCastException for a host that does not implement the listener,
            // and it is turned into a RuntimeException here. Otherwise the factory's listener is
            // replaced.
            mListener = activity as FragmentGalleryHomeListener?
        } catch (e: ClassCastException) {
            throw RuntimeException(context.toString() + " must implement FragmentGalleryGroupListener" )
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    private fun updateAdaptor() {
        // Wraps the whole list in one adapter. Every tapped group is logged and forwarded with no
        // enabled check, and it is dropped only when the listener is null after onDetach.
        val adaptorGalleryHome: AdaptorGalleryHome ?= mGalleryGroups?.let {
            AdaptorGalleryHome(it) {
                Log.d(TAG, "Selected Gallery Group: ${it.groupName}")
                mListener?.onGalleryGroupSelected(it)
            }
        }

        adaptorGalleryHome?.let {
            mRecyclerView?.adapter = it
        }
    }
}
