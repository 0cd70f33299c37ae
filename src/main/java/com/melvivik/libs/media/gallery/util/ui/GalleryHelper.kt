/*
 * Keeps one shared list of gallery groups tagged with a gallery type, so one screen can store it
 * and another can read it back. Callers store with setGalleryGroups, read with a matching type,
 * and clear when done, after which the next get builds a fresh, empty instance.
 */
package com.melvivik.libs.media.gallery.util.ui

import com.melvivik.libs.media.gallery.model.GalleryGroup
import com.melvivik.libs.media.gallery.model.MediaGallery

/**
 * It is used to pass gallery items (object) from one view-controller to another
 */

class GalleryHelper private constructor() {

    private var mGalleryGroups: ArrayList<GalleryGroup> = ArrayList()
    private var mGalleryType: MediaGallery.Type = MediaGallery.Type(41)

    companion object {
        private var instance: GalleryHelper? = null

        fun getGalleryHelperInstance(): GalleryHelper {
            if (instance == null) {
                instance = GalleryHelper()
            }
            return instance as GalleryHelper
        }
        fun clearGalleryHelperInstance() {
            if (instance != null) {
                instance?.clearGallery()
            }

            instance = null
        }

    }

    /**
     * Keeps the caller's list by reference, not a copy, so later changes to it show through to
     * readers.
     */
    fun setGalleryGroups(galleryGroups: ArrayList<GalleryGroup>, galleryType: MediaGallery.Type) {
        this.mGalleryGroups = galleryGroups
        this.mGalleryType = galleryType

    }

    /**
     * Compares only the type field. A mismatch returns a new empty list and leaves the stored one
     * untouched.
     */
    fun getGalleryGroups(galleryType: MediaGallery.Type): ArrayList<GalleryGroup> {

        return if (galleryType.type == mGalleryType.type) {
            mGalleryGroups
        } else {
            ArrayList()
        }
    }

    private fun clearGallery() {
        mGalleryGroups = ArrayList()
        mGalleryType = MediaGallery.Type(41)
    }
}
