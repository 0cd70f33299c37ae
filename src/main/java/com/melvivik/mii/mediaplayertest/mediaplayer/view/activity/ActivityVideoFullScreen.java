/*
 * Reads a video path, a thumbnail URI and an autostart flag from the intent and places a
 * FragmentVideoPlayer that always starts in full screen into framelayout_main.
 */
package com.melvivik.mii.mediaplayertest.mediaplayer.view.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvivik.mii.mediaplayertest.R;
import com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment.FragmentVideoPlayer;

/**
 * Hosts a {@link FragmentVideoPlayer} that starts in full screen for the video passed in the intent.
 */
public class ActivityVideoFullScreen extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fullscreen);
        String videoPath = getIntent().getStringExtra("videoPath");
        String thumbURI = getIntent().getStringExtra("thumbURI");
        boolean needAutoStart = getIntent().getBooleanExtra("needAutoStart", false);
        Log.d("videoPAth", String.valueOf(videoPath));
        Log.d("thumbURI", String.valueOf(thumbURI));

        // The third argument, true, is the fragment's full-screen-at-start flag, so the intent
        // cannot turn it off.
        FragmentVideoPlayer fragmentVideoPlayer = FragmentVideoPlayer.newInstance(videoPath, thumbURI, true, needAutoStart);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is built every time but added only on first creation, since after
        // re-creation the fragment manager restores the one added earlier; the commit then carries
        // no operation.
        if (savedInstanceState == null) {
            transaction.add(R.id.framelayout_main, fragmentVideoPlayer);
        }
        transaction.commit();
    }
}
