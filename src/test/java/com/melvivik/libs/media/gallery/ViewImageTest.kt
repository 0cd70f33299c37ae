/*
 * Checks that UiMCommon.openActivityViewImage starts ActivityViewImage with an image URI and a
 * title. It then checks that the viewer shows the title, loads the image and hides its loading
 * spinner. The image is a real 8x8 PNG written with ImageIO into the host's cache, so its file URI
 * decodes.
 */
package com.melvivik.libs.media.gallery

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import com.melvivik.libs.media.gallery.view.activity.ActivityViewImage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ViewImageTest {

    @Test
    fun showsOneImageFullScreenWithItsTitle() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val image = File(host.cacheDir, "sunset.png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        UiMCommon.openActivityViewImage(host, Uri.fromFile(image).toString(), "Sunset")
        // The viewer is built from the exact intent the helper started.
        val viewer = Robolectric.buildActivity(ActivityViewImage::class.java, shadowOf(host).nextStartedActivity).setup().get()

        assertEquals("Sunset", viewer.findViewById<TextView>(R.id.activityViewImage_titleTextView).text)
        // The image reaches the ImageView off the main thread, so waitUntil polls until it has a
        // drawable.
        waitUntil { viewer.findViewById<ImageView>(R.id.activityViewImage_imageView).drawable != null }
        // Two more seconds of looper time let any delayed hiding of the progress bar run before it
        // is checked.
        shadowOf(viewer.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.activityViewImage_progressBarLoading).visibility)
    }
}
