/*
 * Shows two buttons that each hand a fixed sample media location to ConPlayer, one opening the
 * full-screen video player with a thumbnail and the other the full-screen audio player.
 */
package com.melvivik.mii.mediaplayertest.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivik.mii.mediaplayertest.R;
import com.melvivik.mii.mediaplayertest.con.ConPlayer;

public class FullScreenPlayerTestActivty extends AppCompatActivity {

    private Button mButtonVideo;
    private Button mButtonAudio;
    private Context mContext;
    String videoPath = "https://media.example/videos/welcome.mp4";
    String thumbURI = "http://thumbs.example/thumbnail/entry/61";
    String audioPath = "http://cdn.example/playManifest/entry/audio/format/url/protocol/http";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player_test_activty);
        // Kept in a field so the anonymous click listeners below can pass the activity as the
        // Context.
        mContext = this;
        mButtonVideo = (Button) findViewById(R.id.button_video);
        mButtonAudio = (Button) findViewById(R.id.button_audio);

        mButtonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called on every tap with the same three values; false is passed as the final
                // argument, as in the audio call below.
                ConPlayer.StartFullScreenVideoPlayer(mContext, videoPath, thumbURI, false);
            }
        });

        mButtonAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConPlayer.StartFullScreenAudioPlayer(mContext, audioPath, false);
            }
        });
    }
}
