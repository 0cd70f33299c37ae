/*
 * Unit tests for note assets: an AssetItems collection accepts gallery picks only until it holds
 * three, and gallery types and MIME strings map to the asset type numbers the test expects.
 */
package com.melvivik.writer.base.note

import com.melvivik.libs.media.gallery.model.GalleryItem
import com.melvivik.libs.media.gallery.model.MediaGallery
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.base.util.bl.BlCommon
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteAssetTest {

    private fun picked(type: Int) = GalleryItem(MediaGallery.Type(type), "$type", "item$type", "/sdcard/item$type", "", "1", "", "")

    @Test
    fun aNoteTakesThreeAssetsAtMost() {
        val assets = NoteAsset.AssetItems()
        // Records canAddMoreAssets before each add, where the inner lambda's parameter is named _
        // so that it still means the picked type; the check made after all three adds must be
        // false.
        val canAdd = listOf(41, 42, 43).map { assets.canAddMoreAssets().also { _ -> assets.addGalleryItem(picked(it)) } }
        assertEquals(listOf(true, true, true, false), canAdd + assets.canAddMoreAssets())
    }

    @Test
    fun galleryAndMimeTypesGiveAssetTypes() {
        assertEquals(listOf(41, 42, 43), listOf(41, 42, 43).map { NoteAsset.AssetItem(picked(it)).type.type })
        assertEquals(listOf(41, 43, 42, 44, 44),
            listOf("image/png", "audio/mpeg", "video/mp4", "text/plain", null).map { BlCommon.getNoteAssetType(it).type })
    }
}
