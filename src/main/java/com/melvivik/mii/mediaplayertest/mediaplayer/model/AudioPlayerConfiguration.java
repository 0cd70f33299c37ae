/*
 * Mutable holder for audio player settings: autoplay, default size, path, background colour,
 * context and base view; isWrapAudioCall starts false.
 */
package com.melvivik.mii.mediaplayertest.mediaplayer.model;

import android.content.Context;
import android.view.View;

public class AudioPlayerConfiguration {

    public boolean isNeedAutoPlay;
    public int playerDefWidth;
    public int playerDefHeight;
    public String audioPath;
    public Context context;
    public boolean isWrapAudioCall = false;
    public int backGroundColor;
    public View baseView;

}
