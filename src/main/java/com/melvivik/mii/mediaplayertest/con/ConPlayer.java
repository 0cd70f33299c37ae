/*
 * Static helpers that open the full-screen video or audio player activity. Each one puts the media
 * path and an auto-start flag into an explicit intent as extras, plus a thumbnail URI for video,
 * and starts it from the given context.
 */
package com.melvivik.mii.mediaplayertest.con;

import android.content.Context;
import android.content.Intent;

import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityAudioFullScreen;
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityVideoFullScreen;

public class ConPlayer {
    public static void StartFullScreenVideoPlayer(Context context, String videoPath,
                                                  String thumbURI, boolean isNeedAutoStart) {
        Intent intentFullScreen = new Intent(context, ActivityVideoFullScreen.class);

        intentFullScreen.putExtra("videoPath", videoPath);
        intentFullScreen.putExtra("thumbURI", thumbURI);
        // The auto-start flag goes under "needAutoStart", the same key the audio launcher uses.
        intentFullScreen.putExtra("needAutoStart", isNeedAutoStart);
        context.startActivity(intentFullScreen);
    }

    /**
     * The audio counterpart of the video launcher: it adds no thumbnail extra.
     */
    public static void StartFullScreenAudioPlayer(Context context, String audioPath, boolean isNeedAutoStart) {
        Intent intentFullScreen = new Intent(context, ActivityAudioFullScreen.class);
        intentFullScreen.putExtra("audioPath", audioPath);
        intentFullScreen.putExtra("needAutoStart", isNeedAutoStart);
        context.startActivity(intentFullScreen);
    }
}
