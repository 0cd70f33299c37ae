/*
 * Tests ActivityGalleryHome against a content provider registered under MediaStore's authority
 * that answers with three fixed image rows. The tests cover picking an image from its album,
 * refusing one over the size limit, asking for storage before loading, and opening the matching
 * capture screen for each gallery type. Rows are read through the RecyclerView only after the main
 * looper is idled, so the list shows the loaded query results.
 */
package com.melvivik.libs.media.gallery

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcel
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.libs.media.gallery.model.GalleryItem
import com.melvivik.libs.media.gallery.model.MediaGallery
import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import com.melvivik.libs.media.gallery.view.activity.ActivityCamera
import com.melvivik.libs.media.gallery.view.activity.ActivityGalleryHome
import com.melvivik.libs.media.gallery.view.activity.ActivityRecordAudio
import com.melvivik.libs.media.gallery.view.activity.ActivityRecordVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleryHomeTest {

    private lateinit var store: MediaStoreStandIn

    @Before
    fun setUp() {
        // Registering under MediaStore.AUTHORITY routes the screen's resolver queries to this
        // provider; its rows are filled before any activity queries.
        store = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        // Camera holds a.jpg at 2,000 bytes and c.jpg at 11 × 1024 × 1024 = 11,534,336 bytes, over
        // the limit; Album holds b.jpg.
        store.rows[UiMCommon.MEDIA_STORE_IMAGE_URI] = listOf(image(1, "a.jpg", "Camera", 2_000), image(2, "b.jpg", "Album", 3_000),
            image(3, "c.jpg", "Camera", 11L * 1024 * 1024))
    }

    /**
     * BUCKET_ID comes from the album name's hash, so rows with the same name share an id and group
     * together.
     */
    private fun image(id: Int, name: String, album: String, size: Long) = mapOf<String, Any>(
        MediaStore.MediaColumns._ID to id, MediaStore.MediaColumns.DISPLAY_NAME to name,
        MediaStore.MediaColumns.DATA to "/sdcard/DCIM/$name", MediaStore.Images.Media.DATE_TAKEN to 1_600_000_000_000L,
        MediaStore.MediaColumns.SIZE to size, MediaStore.Images.Media.BUCKET_ID to album.hashCode(),
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME to album)

    /** Opens the gallery as the app's UiCommon.openMediaGallery does. */
    private fun open(type: Int): ActivityGalleryHome = Robolectric.buildActivity(ActivityGalleryHome::class.java,
        Intent(RuntimeEnvironment.getApplication(), ActivityGalleryHome::class.java)
            .putExtra("param_key_gallery_type", MediaGallery.Type(type))).setup().get()

    /**
     * Idles first so that pending query results are bound before rows are looked up.
     */
    private fun ActivityGalleryHome.rows(): RecyclerView {
        shadowOf(mainLooper).idle()
        return findViewById(R.id.fragmentGallery_recyclerView)
    }

    /**
     * The !! fails the test if that position has no laid-out holder.
     */
    private fun ActivityGalleryHome.clickRow(position: Int) = rows().findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun ActivityGalleryHome.text(position: Int, id: Int) =
        rows().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun picksAnImageFromItsAlbum() {
        grant(READ_EXTERNAL_STORAGE)
        val gallery = open(41)

        // The group list puts Album at row 0, so row 1 is Camera.
        assertEquals("Album", gallery.text(0, R.id.fragmentGalleryGroupItem_groupNameTextView))
        gallery.clickRow(1)
        assertEquals("Camera", gallery.findViewById<TextView>(R.id.activityGalleryHome_titleTextView).text)
        assertEquals("a.jpg", gallery.text(0, R.id.fragmentGalleryGroupItem_itemNameTextView))
        gallery.clickRow(0)

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        // The caller gets the item back through a parcel.
        val parcel = Parcel.obtain()
        shadowOf(gallery).resultIntent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val item = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra<GalleryItem>("param_key_gallery_item")!!
        assertEquals("/sdcard/DCIM/a.jpg", item.itemPath)
        // The item keeps the type 41 that the gallery was opened with.
        assertEquals(41, item.galleryType.type)
    }

    @Test
    fun itemsOverTheSizeLimitAreNotPicked() {
        grant(READ_EXTERNAL_STORAGE)
        val gallery = open(41)
        gallery.clickRow(1)
        // Row 1 in Camera is c.jpg, shown as 11 MB.
        assertEquals("11 MB", gallery.text(1, R.id.fragmentGalleryGroupItem_fileSizeTextView))
        gallery.clickRow(1)

        shadowOf(gallery.mainLooper).idle()
        // Instead of finishing, the screen stays open and shows the too-large snackbar.
        assertFalse(gallery.isFinishing)
        assertEquals(gallery.getString(R.string.errorMessage_selectItemsLessThanTenMB),
            gallery.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
    }

    @Test
    fun asksForStorageAndLoadsOnceGranted() {
        // No permission is granted yet, so the gallery requests it during setup.
        val gallery = open(41)
        val request = shadowOf(gallery).lastRequestedPermission
        assertEquals(listOf(READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())

        grant(READ_EXTERNAL_STORAGE)
        // No dialog runs under Robolectric, so the grant is delivered by hand with the request's
        // own code.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Advances the clock 250 ms so the load that follows the grant can run.
        shadowOf(gallery.mainLooper).idleFor(Duration.ofMillis(250))
        // Two rows: the Album and Camera groups.
        assertEquals(2, gallery.rows().adapter!!.itemCount)
    }

    @Test
    fun toolbarButtonOpensTheMatchingCaptureScreen() {
        mapOf(41 to ActivityCamera::class.java, 42 to ActivityRecordVideo::class.java, 43 to ActivityRecordAudio::class.java)
            .forEach { (type, screen) ->
                val gallery = open(type)
                gallery.findViewById<View>(R.id.activityGalleryHome_rightMenuImageView).performClick()
                // Each gallery type opens its own capture screen, checked by class name.
                assertEquals(screen.name, shadowOf(gallery).nextStartedActivity.component!!.className)
            }
    }
}
