/*
 * Mutable holder for video player settings: autoplay and start-fullscreen flags, default size,
 * video and thumbnail paths, completion-view status, context, toolbar, views to hide and base
 * view.
 */
package com.melvivik.mii.mediaplayertest.mediaplayer.model;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class MediaPlayerConfiguration {

    public boolean isNeedAutoPlay;

    public boolean isNeedToMakeFullscreenInStart;

    public int playerDefWidth;

    public int playerDefHeight;

    public boolean isNeedFakeThumb;

    public String videoPath;

    public String thumbnailPath;

    public int onCompletionViewStatus;

    public Context context;

    public Toolbar toolBar;

    public ArrayList<View> listViewsNeedToHide;

    public View baseView;
}
