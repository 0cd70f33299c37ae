/*
 * Drives the player library's full-screen video and audio screens under Robolectric against a
 * StubServer started on a free port, whose URL goes into the writer.server system property. Each
 * test launches a player through ConPlayer from a plain host activity, then builds the full-screen
 * activity from the intent that host started. It takes the player from the fragment in
 * R.id.framelayout_main. The test object registers on BusManagerPlayer in setUp, so player events
 * land in events in the order they are posted. It unregisters in tearDown so later tests see none
 * of them.
 */
package com.melvivik.mii.mediaplayertest

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.melvivik.libs.media.gallery.decodeServedMedia
import com.melvivik.libs.media.gallery.waitUntil
import com.melvivik.mii.mediaplayertest.con.ConPlayer
import com.melvivik.mii.mediaplayertest.mediaplayer.eventbus.BusManagerPlayer
import com.melvivik.mii.mediaplayertest.mediaplayer.service.CustomMediaPlayer
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityAudioFullScreen
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityVideoFullScreen
import com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment.FragmentAudioPlayer
import com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment.FragmentVideoPlayer
import com.melvivik.writer.stub.server.StubServer
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaPlayerTest {

    /**
     * A var because the retry test stops this server and starts a new one on the same port;
     * tearDown stops whichever one is current then.
     */
    private var server = StubServer.start(0)
    private val events = ArrayList<Int>()

    /**
     * Otto delivers CustomMediaPlayer events here only while this object is registered on
     * BusManagerPlayer; each event number is appended in arrival order.
     */
    @Subscribe
    fun onPlayerEvent(event: CustomMediaPlayer.MediaPlayerEvent) {
        events.add(event.eventNo)
    }

    @Before
    fun setUp() {
        decodeServedMedia()
        System.setProperty("writer.server", server.url())
        BusManagerPlayer.register(this)
    }

    @After
    fun tearDown() {
        BusManagerPlayer.unregister(this)
        System.clearProperty("writer.server")
        server.stop()
    }

    /**
     * Clicks, then runs what is already due on the main looper with idle(), which leaves the
     * looper clock where it is, so reads right after a skip are not moved by elapsed playback
     * time.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(mainLooper).idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun videoPlaysFullScreenWithPauseSeekBarAndSkips() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConPlayer.StartFullScreenVideoPlayer(host, server.url() + "/media/frames-336699-60.mp4", null, true)
        val screen = Robolectric.buildActivity(ActivityVideoFullScreen::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val player = (screen.supportFragmentManager.findFragmentById(R.id.framelayout_main) as FragmentVideoPlayer).videoPlayer
        waitUntil { player.isPlaying }
        // Opening full screen posts one event before playback; the list must hold that event
        // alone.
        assertEquals(listOf(CustomMediaPlayer.EVENT_FULL_SCREEN_MODE_ON), events)

        // Advances the paused looper by 12.1 s of simulated time; with the total shown as 1:00, 12
        // s is a fifth of the clip, which agrees with the bar at 20 and the current time 0:12.
        shadowOf(screen.mainLooper).idleFor(Duration.ofMillis(12_100))
        assertEquals(20, screen.findViewById<SeekBar>(R.id.toolMediaPlayerBase_progress_seekBar).progress)
        assertEquals("0:12", screen.text(R.id.toolMediaPlayerBase_timeCurrent_textView))
        assertEquals("1:00", screen.text(R.id.toolMediaPlayerBase_timeTotal_textView))
        // Both views must have been laid out with a nonzero width, not merely exist.
        assertTrue(listOf(R.id.toolMediaPlayerBase_timeTotal_textView, R.id.toolMediaPlayerBase_progress_seekBar).all { screen.findViewById<View>(it).width > 0 })
        val position = player.currentPosition
        // One fast-forward adds 5 000 ms; two backward taps then land 5 000 ms before the starting
        // point, so each skip is 5 s either way.
        screen.click(R.id.toolMediaPlayerBase_fastForward_relativeLayout)
        assertEquals(position + 5_000, player.currentPosition)
        screen.click(R.id.toolMediaPlayerBase_fastBackward_imageView)
        screen.click(R.id.toolMediaPlayerBase_fastBackward_imageView)
        assertEquals(position - 5_000, player.currentPosition)

        // The small play toggle pauses and the large play button resumes; after the first event,
        // the events must be pause then play.
        screen.click(R.id.toolMediaPlayerBase_play_imageView)
        assertFalse(player.isPlaying)
        screen.click(R.id.toolMediaPlayerBase_playLarge_imageView)
        waitUntil { player.isPlaying }
        assertEquals(listOf(CustomMediaPlayer.EVENT_IS_PAUSING, CustomMediaPlayer.EVENT_IS_PLAYING), events.drop(1))
    }

    @Test
    fun audioShowsAnErrorWhileTheServerIsDownAndPlaysOnRetry() {
        // The port is kept so that a new server can later take the same address the player was
        // given.
        val port = server.port()
        server.stop()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Points the audio player at the stopped server's address, so the first play cannot
        // connect.
        ConPlayer.StartFullScreenAudioPlayer(host, "http://127.0.0.1:$port/media/tone-440-3.wav", false)
        val screen = Robolectric.buildActivity(ActivityAudioFullScreen::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val player = (screen.supportFragmentManager.findFragmentById(R.id.framelayout_main) as FragmentAudioPlayer).audioPlayer
        // The audio screen keeps the full-screen toggle GONE.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.toolMediaPlayerBase_fullScreen_imageView).visibility)

        screen.click(R.id.toolMediaPlayerBase_playLarge_imageView)
        waitUntil { screen.findViewById<View>(R.id.toolMediaPlayerBase_errorRetry_relativeLayout).visibility == View.VISIBLE }
        assertEquals("Can't connect. Tap to retry.", screen.text(R.id.toolMediaPlayerBase_errorMsg_textView))

        // Restarting on the same port makes the unchanged URL reachable again, so tapping the
        // error layout retries and playback starts.
        server = StubServer.start(port)
        screen.click(R.id.toolMediaPlayerBase_errorRetry_relativeLayout)
        waitUntil { player.isPlaying }
    }
}
