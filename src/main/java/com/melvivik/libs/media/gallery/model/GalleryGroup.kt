package com.melvivik.libs.media.gallery.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * An album of the device's media (MediaStore bucket or audio album) with its items.
 */
@Parcelize
class GalleryGroup(
    val groupId: String,
    val groupName: String,
    var galleryItems: ArrayList<GalleryItem> = ArrayList()
) : Parcelable
