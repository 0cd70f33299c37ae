package com.melvivik.libs.media.gallery.model

import android.graphics.Bitmap
import android.os.Parcelable

import com.melvivik.libs.media.gallery.util.ui.UiMCommon

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * One media file of the device: the picked item that the gallery returns under
 * param_key_gallery_item. Size and date are kept as the MediaStore strings.
 */
@Parcelize
class GalleryItem(
    val galleryType: MediaGallery.Type,
    val itemId: String,
    val itemName: String,
    val itemPath: String,
    val dateTaken: String,
    val itemSize: String,
    val groupId: String,
    val groupName: String
) : Parcelable {

    /**
     * Items over the size limit are shown but can't be picked.
     */
    val isEnabled: Boolean
        get() = itemSize.toLong() <= UiMCommon.DEFAULT_MAX_FILE_SIZE

    /**
     * Video thumbnail once built, so the grid builds it only once.
     */
    @IgnoredOnParcel
    var thumbnailImage: Bitmap? = null
}
