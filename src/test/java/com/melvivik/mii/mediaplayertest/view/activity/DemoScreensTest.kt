/*
 * Checks the player library's demo activities in two ways. They are declared in the manifest but
 * none is a launcher entry. Each one's buttons or start-up open a player that reaches the playing
 * state against a StubServer. Each test gets a fresh server on a free port, stopped afterwards,
 * and decodeServedMedia runs first in setUp. Media paths are written into the demo activity before
 * setup(), so they are in place when its lifecycle runs. Any activity the demo starts is rebuilt
 * from the recorded intent to check that it plays.
 */
package com.melvivik.mii.mediaplayertest.view.activity

import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.melvivik.libs.media.gallery.decodeServedMedia
import com.melvivik.libs.media.gallery.waitUntil
import com.melvivik.mii.mediaplayertest.R
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityAudioFullScreen
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityVideoFullScreen
import com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment.FragmentAudioPlayer
import com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment.FragmentVideoPlayer
import com.melvivik.writer.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The player library's own demo screens, playing what the backend stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class DemoScreensTest {

    /**
     * Port 0 lets the server take any free port; url() then carries the real one.
     */
    private val server = StubServer.start(0)

    @Before
    fun setUp() = decodeServedMedia()

    @After
    fun tearDown() = server.stop()

    @Test
    fun areRegisteredButNotTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val demos = listOf(TestActivity::class.java, Main2Activity::class.java, FullScreenPlayerTestActivty::class.java)
        // getActivityInfo throws when a component is not in the manifest, so this loop alone fails
        // the test for an unregistered demo.
        demos.forEach { app.packageManager.getActivityInfo(ComponentName(app, it), 0) }
        // No launcher entry may name one of the demo classes.
        assertTrue(app.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .none { launcher -> demos.any { it.name == launcher.activityInfo.name } })
    }

    @Test
    fun testActivityOpensTheAudioPlayer() {
        val controller = Robolectric.buildActivity(TestActivity::class.java)
        // The controller has built the activity but not created it, so the path set here is what
        // its lifecycle sees during setup().
        controller.get().audioPath = server.url() + "/media/tone-440-3.wav"
        // Setting up TestActivity starts the audio screen on its own; that intent is taken and run
        // as the next activity.
        val next = shadowOf(controller.setup().get()).nextStartedActivity
        val screen = Robolectric.buildActivity(ActivityAudioFullScreen::class.java, next).setup().get()
        screen.findViewById<View>(R.id.toolMediaPlayerBase_playLarge_imageView).performClick()
        waitUntil { (screen.supportFragmentManager.findFragmentById(R.id.framelayout_main) as FragmentAudioPlayer).audioPlayer.isPlaying }
    }

    @Test
    fun fullScreenPlayerTestButtonsOpenThePlayers() {
        val controller = Robolectric.buildActivity(FullScreenPlayerTestActivty::class.java)
        controller.get().videoPath = server.url() + "/media/frames-336699-60.mp4"
        val demo = controller.setup().get()
        demo.findViewById<View>(R.id.button_audio).performClick()
        // nextStartedActivity removes the intent it returns, so the call after the video click
        // yields the video intent.
        assertEquals(ActivityAudioFullScreen::class.java.name, shadowOf(demo).nextStartedActivity.component!!.className)
        demo.findViewById<View>(R.id.button_video).performClick()

        val screen = Robolectric.buildActivity(ActivityVideoFullScreen::class.java, shadowOf(demo).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.toolMediaPlayerBase_playLarge_imageView).performClick()
        waitUntil { (screen.supportFragmentManager.findFragmentById(R.id.framelayout_main) as FragmentVideoPlayer).videoPlayer.isPlaying }
    }

    @Test
    fun main2PlaysInlineTogglesFullScreenAndReplays() {
        val controller = Robolectric.buildActivity(Main2Activity::class.java)
        controller.get().videoPath = server.url() + "/media/frames-336699-60.mp4"
        val demo = controller.setup().get()
        // No click is needed: Main2Activity starts inline playback during setup.
        waitUntil { demo.mp.isPlaying }

        demo.findViewById<View>(R.id.toolMediaPlayerBase_fullScreen_imageView).performClick()
        assertTrue(demo.mp.isInFullscreen)
        // Back leaves full screen first, then the screen.
        demo.onBackPressed()
        assertFalse(demo.mp.isInFullscreen || demo.isFinishing)

        // 61 s of looper time runs past the end of the 60 s clip, which brings up the replay
        // overlay.
        shadowOf(demo.mainLooper).idleFor(Duration.ofSeconds(61))
        val replay = demo.findViewById<View>(R.id.toolMediaPlayerBase_onFinishVideoPlayer_relativeLayout)
        assertEquals(View.VISIBLE, replay.visibility)
        demo.findViewById<View>(R.id.toolMediaPlayerBase_playAgain_imageView).performClick()
        // Play again restarts at once and hides the overlay as INVISIBLE, not GONE.
        assertTrue(demo.mp.isPlaying)
        assertEquals(View.INVISIBLE, replay.visibility)
    }
}
