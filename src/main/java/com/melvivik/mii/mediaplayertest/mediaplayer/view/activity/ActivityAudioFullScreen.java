/*
 * Reads an audio path and an autostart flag from the launching intent and, on first creation only,
 * adds a FragmentAudioPlayer built from them into the framelayout_main container.
 */
package com.melvivik.mii.mediaplayertest.mediaplayer.view.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvivik.mii.mediaplayertest.R;
import com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment.FragmentAudioPlayer;

/**
 * Hosts a {@link FragmentAudioPlayer} for the audio path passed in the intent.
 */
public class ActivityAudioFullScreen extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_full_screen);
        String audioPath = getIntent().getStringExtra("audioPath");
        // A missing extra means no autostart, and a missing audioPath is passed on to the fragment
        // as null.
        boolean needAutoStart = getIntent().getBooleanExtra("needAutoStart", false);
        Log.d("audiopath", String.valueOf(audioPath));
        // On re-creation the fragment manager restores the fragment added earlier, so adding
        // another here would stack a second player.
        if (savedInstanceState != null) return;
        FragmentAudioPlayer fragmentAudioPlayer = FragmentAudioPlayer.newInstance(audioPath, needAutoStart);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.framelayout_main, fragmentAudioPlayer);
        transaction.commit();
    }
}
