package com.melvivik.libs.media.gallery.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Codes passed between the gallery screens and their callers.
 */
object MediaGallery {

    /**
     * Gallery type: 41 image, 42 video, 43 audio.
     */
    @Parcelize
    class Type(val type: Int) : Parcelable

    /**
     * Error returned under param_key_gallery_error: 61 system error, 63 user canceled.
     */
    @Parcelize
    class Error(val error: Int) : Parcelable
}
