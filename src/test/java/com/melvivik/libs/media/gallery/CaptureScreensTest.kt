/*
 * Exercises the three capture screens that the gallery opens from its toolbar: a photo through the
 * system camera, a video on a camera preview, and audio with playback and notification controls.
 * Each test grants permissions and gets its intent by actually tapping the gallery's toolbar
 * button. It then drives the screen with clicks and looper idling and checks the returned file
 * through assertCaptured. Robolectric shadows supply the camera, the microphone feature,
 * MediaPlayer durations and the bound NotificationService. setUp must run before any FileProvider
 * URI is made, and tearDown releases the AudioRecorderHelper instance so recorder state does not
 * carry into the next test.
 */
package com.melvivik.libs.media.gallery

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.view.TextureView
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.melvivik.libs.media.gallery.model.GalleryItem
import com.melvivik.libs.media.gallery.model.MediaGallery
import com.melvivik.libs.media.gallery.tool.recorder.audio.AudioRecorderHelper
import com.melvivik.libs.media.gallery.tool.recorder.audio.NotificationService
import com.melvivik.libs.media.gallery.view.activity.ActivityCamera
import com.melvivik.libs.media.gallery.view.activity.ActivityGalleryHome
import com.melvivik.libs.media.gallery.view.activity.ActivityRecordAudio
import com.melvivik.libs.media.gallery.view.activity.ActivityRecordVideo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CaptureScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // As on a device, DCIM lies in the external storage that the FileProvider paths name.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // FileProvider keeps the roots it first read, but each test has its own storage folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /**
     * Releases the shared recorder instance so each test's audio screen starts from a fresh one.
     */
    @After
    fun tearDown() = AudioRecorderHelper.releaseInstance()

    /**
     * Set by captureIntent; the photo test later feeds the camera's result back into this same
     * gallery instance.
     */
    private lateinit var gallery: ActivityGalleryHome

    /** The capture screen's intent as the gallery's toolbar button starts it. */
    private fun captureIntent(type: Int): Intent {
        // The type goes in as MediaGallery.Type, and the toolbar button picks the capture screen
        // from it: 41 is the camera, 42 video and 43 audio.
        gallery = Robolectric.buildActivity(ActivityGalleryHome::class.java, Intent(app, ActivityGalleryHome::class.java)
            .putExtra("param_key_gallery_type", MediaGallery.Type(type))).setup().get()
        gallery.findViewById<View>(R.id.activityGalleryHome_rightMenuImageView).performClick()
        // The button starts the screen for a result, so the intent comes from the for-result
        // queue; receiveResult later matches on this same intent.
        return shadowOf(gallery).nextStartedActivityForResult.intent
    }

    /**
     * Idling after the click lets posted UI updates, such as status text, land before the
     * assertions.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(mainLooper).idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Checks the result the gallery reads: code 3 with the file's path and URI. */
    private fun assertCaptured(activity: Activity, extension: String): File {
        // The screen returns code 3, not RESULT_OK; the photo test shows the gallery turning it
        // into RESULT_OK for its own caller.
        assertEquals(3, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // The !! makes the test fail at once if the screen put no path extra.
        val file = File(result.getStringExtra("path")!!)
        assertTrue(file.name.endsWith(extension) && file.exists())
        assertNotNull(result.getParcelableExtra<Uri>("fileUri"))
        return file
    }

    @Test
    fun takesAPhotoThroughTheSystemCamera() {
        grant(CAMERA, WRITE_EXTERNAL_STORAGE)
        val intent = captureIntent(41)
        val camera = Robolectric.buildActivity(ActivityCamera::class.java, intent).setup().get()
        // ActivityCamera starts the image-capture activity during setup, so its intent is already
        // queued.
        val capture = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)

        // The camera app writes the photo to the file behind the content URI it was given.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI's path is "/external_files/" followed by a path relative to external
        // storage. Stripping that prefix finds the same file, and writing three bytes makes it
        // exist.
        File(Environment.getExternalStorageDirectory(), output.path!!.substringAfter("/external_files/")).writeBytes(ByteArray(3))
        // With EXTRA_OUTPUT the photo is in the file, so the result carries no data intent.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null)

        val photo = assertCaptured(camera, ".jpg")
        // A length of 3 shows the returned file is the one written above, not a fresh empty file.
        assertEquals(3L, photo.length())

        // The gallery that opened the camera returns the photo as its picked item.
        shadowOf(gallery).receiveResult(intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        // Advances the gallery's clock by a second so any delayed work it posts on the result runs
        // before the result is read.
        shadowOf(gallery.mainLooper).idleFor(Duration.ofSeconds(1))
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        assertEquals(photo.path, shadowOf(gallery).resultIntent.getParcelableExtra<GalleryItem>("param_key_gallery_item")!!.itemPath)
    }

    @Test
    fun recordsAVideoOnTheCameraPreview() {
        // Video recording also needs the microphone, so RECORD_AUDIO is granted along with the
        // camera.
        grant(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Camera "0" offers a single 640x480 output size, so that is the only size the camera
        // manager reports.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(640, 480)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        val recorder = Robolectric.buildActivity(ActivityRecordVideo::class.java, captureIntent(42)).setup().get()
        val texture = recorder.findViewById<TextureView>(R.id.fragmentRecordVideo_textureView)
        // The test calls the texture listener itself with a portrait 480x640 size to hand the
        // screen its surface.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 480, 640)
        shadowOf(recorder.mainLooper).idle()

        recorder.click(R.id.fragmentRecordVideo_recordButton)
        assertEquals("Recording", recorder.text(R.id.fragmentRecordVideo_statusTextView))
        recorder.click(R.id.fragmentRecordVideo_stopButton)
        assertEquals("Recording-Stopped", recorder.text(R.id.fragmentRecordVideo_statusTextView))
        // Done is checked before it is tapped, so the test fails if stopping does not enable it.
        assertTrue(recorder.findViewById<View>(R.id.activityVideoRecorder_doneButton).isEnabled)
        recorder.click(R.id.activityVideoRecorder_doneButton)

        assertCaptured(recorder, ".mp4")
    }

    /** Opens the audio recorder with a microphone and its notification service bound. */
    private fun openAudioRecorder(): ActivityController<ActivityRecordAudio> {
        grant(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        // Binding to NotificationService returns this created instance's binder, so the activity
        // talks to a real service object.
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NotificationService::class.java),
            service.onBind(Intent(app, NotificationService::class.java)))
        // The controller is returned, not just the activity, so tests can pause and resume the
        // screen.
        return Robolectric.buildActivity(ActivityRecordAudio::class.java, captureIntent(43)).setup()
    }

    @Test
    fun recordsPausesStopsPlaysAndReturnsAudio() {
        // The recording plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        val recorder = openAudioRecorder().get()
        recorder.click(R.id.activityAudioRecorder_recordButton)
        // The first tick, a second in, shows that second, the size against the limit and pulses the circle;
        // each second after adds one.
        for (second in 1..2) {
            shadowOf(recorder.mainLooper).idleFor(Duration.ofSeconds(1))
            assertEquals("00:0$second.0", recorder.text(R.id.activityAudioRecorder_tickTextView))
        }
        // The size text is set off the main thread, so waitUntil polls for it. A file of a few
        // seconds rounds to 0 against the 10 MB limit.
        waitUntil { recorder.text(R.id.activityAudioRecorder_RemainingSpaceTextView) == "0 / 10 MB" }
        assertNotNull(recorder.findViewById<View>(R.id.activityAudioRecorder_pulsatingCircleView).animation)

        // The same stop button ends recording and later ends playback. The 1,000 ms duration set
        // above gives the playback a length.
        for ((button, status) in listOf(R.id.activityAudioRecorder_pauseButton to "Recording-Paused",
            R.id.activityAudioRecorder_stopButton to "Recording-Stopped", R.id.activityAudioRecorder_playButton to "Playing",
            R.id.activityAudioRecorder_stopButton to "Playing-Stopped")) {
            recorder.click(button)
            assertEquals(status, recorder.text(R.id.activityAudioRecorder_statusTextView))
        }
        recorder.click(R.id.activityAudioRecorder_doneButton)

        assertCaptured(recorder, ".m4a")
        // The audio screen also tags its result with mediaType 13; the default of 0 would show the
        // extra is missing.
        assertEquals(13, shadowOf(recorder).resultIntent.getIntExtra("mediaType", 0))
    }

    @Test
    fun notificationActionsDriveTheRecorder() {
        // The controller is kept so the test can move the screen through pause and resume.
        val controller = openAudioRecorder()
        val recorder = controller.get()
        recorder.click(R.id.activityAudioRecorder_recordButton)
        // Leaving the screen while recording posts the notification.
        controller.pause()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Fires the PendingIntent of the action with this title on the one posted notification;
        // single() fails if there are none or several.
        fun tap(action: String) {
            notifications.allNotifications.single().actions.first { it.title == action }.actionIntent.send()
            shadowOf(recorder.mainLooper).idle()
        }

        tap("Pause")
        assertEquals("Recording-Paused", recorder.text(R.id.activityAudioRecorder_statusTextView))
        // The notification's text follows the recorder's state, not just the screen's.
        assertEquals("Recording-Paused", notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT))
        tap("Resume")
        assertEquals("Recording", recorder.text(R.id.activityAudioRecorder_statusTextView))

        // Returning to the screen removes the notification.
        controller.resume()
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
