/*
 * Registers with the player event bus between onCreate and onDestroy and, as soon as it is
 * created, asks ConPlayer to open the full-screen audio player for a fixed sample path. loadPlayer
 * instead embeds a FragmentVideoPlayer in framelayout_main, without full screen or autostart.
 */
package com.melvivik.mii.mediaplayertest.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvivik.mii.mediaplayertest.R;
import com.melvivik.mii.mediaplayertest.con.ConPlayer;
import com.melvivik.mii.mediaplayertest.mediaplayer.eventbus.BusManagerPlayer;
import com.melvivik.mii.mediaplayertest.mediaplayer.service.CustomMediaPlayer;
import com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment.FragmentVideoPlayer;
import com.squareup.otto.Subscribe;

public class TestActivity extends AppCompatActivity{

    Toolbar toolbar = null;
    String videoPath = "https://media.example/videos/welcome.mp4";
    String thumbURI = "http://thumbs.example/thumbnail/entry/61";
    String audioPath = "http://cdn.example/playManifest/entry/audio/format/url/protocol/http";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister call in onDestroy, and the Subscribe method
        // below receives events only in between.
        BusManagerPlayer.register(this);
        setContentView(R.layout.activity_test);
        ConPlayer.StartFullScreenAudioPlayer(this, audioPath, false);
    }

    private void loadPlayer(){
        // The null thumbnail and the two false flags mean no thumbnail URL, no full screen at
        // start and no autostart for this embedded player.
        FragmentVideoPlayer fragmentVideoPlayer = FragmentVideoPlayer.newInstance(videoPath, null, false, false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.framelayout_main, fragmentVideoPlayer);
        transaction.commit();
    }

    /**
     * Receives media player events posted on the bus. No action is taken on them.
     */
    @Subscribe
    public void onFullscreenChangeEvent(CustomMediaPlayer.MediaPlayerEvent mediaPlayerEvent) {
        if (mediaPlayerEvent.eventNo != 100) {
            int eventNo = mediaPlayerEvent.eventNo;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusManagerPlayer.unregister(this);
    }
}
