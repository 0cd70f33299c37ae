/*
 * Models a note's attachments as Parcelable objects that can be passed between Android components.
 * AssetItems keeps an ordered list of AssetItem entries. Each entry wraps either a local
 * GalleryItem, which starts as not uploaded, or a stored PWNoteAsset, which starts as uploaded.
 * getNextAttachmentToUpload returns the first entry still not uploaded, and it keeps returning
 * that same entry until setUploaded(true) is called on it. Type wraps the int asset code so it can
 * be parcelled with each entry.
 */
package com.melvivik.writer.base.model.note

import android.os.Parcel
import android.os.Parcelable
import com.melvivik.libs.media.gallery.model.GalleryItem
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.lib.projects.model.notes.PWNoteAsset

object NoteAsset {

    class AssetItems() : Parcelable {

        private var mAssetItems = ArrayList<AssetItem>()

        val assetItemsCount: Int
            get() = mAssetItems.size

        constructor(parcel: Parcel) : this() {
            // createTypedArrayList can return null, so the fallback keeps mAssetItems non-null for
            // every later call.
            mAssetItems = parcel.createTypedArrayList(AssetItem.CREATOR) ?: ArrayList()
        }

        /**
         * Checks if we can add more assets to the note.
         * */
        fun canAddMoreAssets(): Boolean {

            // With MAX_NUMBER_OF_ASSETS at 3, two items give true and three give false. The add
            // methods below do not check this limit themselves.
            return assetItemsCount < MAX_NUMBER_OF_ASSETS
        }

        fun addGalleryItem(galleryItem: GalleryItem) {

            mAssetItems.add(AssetItem(galleryItem))
        }

        /**
         * Matches by local file path only. Items built from a PWNoteAsset have a null path, so
         * they never match.
         */
        fun containsGalleryItem(galleryItem: GalleryItem): Boolean {

            mAssetItems.forEach {

                if (it.getAssetPath() != null) {

                    if (it.getAssetPath()!! == galleryItem.itemPath) {

                        return true
                    }
                }
            }

            return false
        }

        /**
         * Appends every asset in the given order with no duplicate check. Each one is marked as
         * uploaded by the PWNoteAsset constructor.
         */
        fun addNoteAssets(noteAssets: ArrayList<PWNoteAsset>) {

            noteAssets.forEach({
                mAssetItems.add(AssetItem(it))
            })
        }

        /**
         * Returns the backing list itself, not a copy, so any change made through it changes this
         * object.
         */
        fun getAssetItems(): ArrayList<AssetItem> {

            return mAssetItems
        }

        /**
         * AssetItem does not override equals, so this removes the first entry that is the same
         * instance.
         */
        fun removeAssetItem(assetItem: AssetItem) {

            mAssetItems.remove(assetItem)
        }

        fun getNextAttachmentToUpload(): AssetItem? {

            // Returns null when the list is empty or every entry is uploaded.
            return mAssetItems.firstOrNull { !it.isUploaded() }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {

            // The list is written as one typed list, and the Parcel constructor reads it back with
            // AssetItem.CREATOR.
            parcel.writeTypedList(mAssetItems)
        }

        override fun describeContents(): Int {

            return 0
        }

        companion object {

            /**
             * Only this class can see it, so 3 is the limit in effect.
             */
            private var MAX_NUMBER_OF_ASSETS = 3

            @JvmField
            val CREATOR: Parcelable.Creator<AssetItems> = object : Parcelable.Creator<AssetItems> {
                override fun createFromParcel(parcel: Parcel): AssetItems {
                    return AssetItems(parcel)
                }

                override fun newArray(size: Int): Array<AssetItems?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Wraps one attachment from one of two sources: mGalleryItem for a local file, or mNoteAsset
     * for an asset already stored.
     */
    class AssetItem() : Parcelable {

        var type = Type(Type.ASSET_TYPE_IMAGE)

        set(type) {

            field = type
        }

        private var mGalleryItem: GalleryItem? = null

        private var mNoteAsset: PWNoteAsset? = null

        private var mIsUploaded: Boolean = false

        /**
         * The type comes from BlCommon's mapping of the stored asset type, and the asset counts as
         * already uploaded.
         */
        constructor(noteAsset: PWNoteAsset) : this() {

            mNoteAsset = noteAsset
            type = BlCommon.getNoteAssetType(noteAsset.assetType)
            mIsUploaded = true
        }
        /**
         * Codes 41, 43 and 42 match Type's image, audio and video constants. Any other code, or a
         * null gallery type, keeps the default image type.
         */
        constructor(galleryItem: GalleryItem) : this() {

            mGalleryItem = galleryItem

            // Gallery type values: 41 image, 43 audio, 42 video
            when (mGalleryItem?.galleryType?.type) {
                41 -> {
                    type = Type(Type.ASSET_TYPE_IMAGE)
                }
                43 -> {
                    type = Type(Type.ASSET_TYPE_AUDIO)
                }
                42 -> {
                    type = Type(Type.ASSET_TYPE_VIDEO)
                }
            }
        }

        /**
         * Fields must be read in the order writeToParcel writes them: gallery item, note asset,
         * type, uploaded byte. A null type falls back to image.
         */
        constructor(parcel: Parcel) : this() {

            mGalleryItem = parcel.readParcelable(GalleryItem::class.java.classLoader)
            mNoteAsset = parcel.readParcelable(PWNoteAsset::class.java.classLoader)
            type = parcel.readParcelable<Type>(Type::class.java.classLoader) ?: Type(Type.ASSET_TYPE_IMAGE)
            mIsUploaded = parcel.readByte() != 0.toByte()
        }

        fun isUploaded(): Boolean {

            return mIsUploaded
        }

        fun setUploaded(isUploaded: Boolean) {

            mIsUploaded = isUploaded
        }

        fun getAssetUrl(): String? {

            return mNoteAsset?.assetUrl
        }

        fun getAssetPath(): String? {

            return mGalleryItem?.itemPath
        }

        fun getAssetFilePath(): String? {

            if (mGalleryItem != null) {

                return "file://" + mGalleryItem!!.itemPath
            }

            return null
        }

        /**
         * Prefers the gallery item's name. For a stored asset it returns the asset id.
         */
        fun getAssetName(): String? {

            if (mGalleryItem != null) {

                return mGalleryItem?.itemName
            }
            if (mNoteAsset != null) {

                return mNoteAsset?.assetId
            }

            return null
        }

        fun getNoteAsset(): PWNoteAsset? {

            return mNoteAsset
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(mGalleryItem, flags)
            parcel.writeParcelable(mNoteAsset, flags)
            parcel.writeParcelable(type, flags)
            // The boolean is stored as 1 or 0, and any non-zero byte reads back as true.
            parcel.writeByte(if (mIsUploaded) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Because this companion object is named CREATOR, it is the Parcelable creator the
         * platform looks up.
         */
        companion object CREATOR : Parcelable.Creator<AssetItem> {
            override fun createFromParcel(parcel: Parcel): AssetItem {
                return AssetItem(parcel)
            }

            override fun newArray(size: Int): Array<AssetItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds one of the ASSET_TYPE codes. The gallery mapping above never produces
     * ASSET_TYPE_UNKNOWN.
     */
    class Type(val type: Int) : Parcelable {

        constructor(parcel: Parcel) : this(parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            const val ASSET_TYPE_IMAGE = 41
            const val ASSET_TYPE_VIDEO = 42
            const val ASSET_TYPE_AUDIO = 43
            const val ASSET_TYPE_UNKNOWN = 44

            @JvmField
            val CREATOR: Parcelable.Creator<Type> = object : Parcelable.Creator<Type> {
                override fun createFromParcel(parcel: Parcel): Type {
                    return Type(parcel)
                }

                override fun newArray(size: Int): Array<Type?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
