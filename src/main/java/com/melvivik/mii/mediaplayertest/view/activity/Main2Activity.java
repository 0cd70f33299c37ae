/*
 * Builds one CustomMediaPlayer inline in the activity layout from a configuration filled in during
 * onCreate, then hands orientation changes and back presses to it. Those callbacks rely on the
 * player already existing, which initPlayer in onCreate provides. A button in the layout hides the
 * soft keyboard when tapped.
 */
package com.melvivik.mii.mediaplayertest.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvivik.mii.mediaplayertest.R;
import com.melvivik.mii.mediaplayertest.mediaplayer.model.MediaPlayerConfiguration;
import com.melvivik.mii.mediaplayertest.mediaplayer.service.CustomMediaPlayer;

public class Main2Activity extends AppCompatActivity {

    Context context;
    CustomMediaPlayer mp;
    String videoPath ="http://cdn.example/playManifest/entry/video/format/url/protocol/http";
    String thumbURI = "http://thumbs.example/thumbnail/entry/61";
    Toolbar toolbar = null;
    boolean mIsInternetAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        context = this;

        Button button = (Button ) findViewById(R.id.button);

        // Called after setContentView because the configuration looks up activity_main as the
        // player's base view; before the layout is set, findViewById would return null.
        initPlayer();

        //hide the soft keyboard when the button is pressed
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentFocus();
                // getCurrentFocus is null when no view holds focus, and then there is no window
                // token to hide the keyboard from.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

    }

    /**
     * The context is cast to Activity, so passing an application or service context throws
     * ClassCastException; the width and height come back in pixels.
     */
    public static DisplayMetrics getScreenHeightWidth(Context context){
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    private void initPlayer(){
        // Player width is the screen width minus the horizontal margin on both sides, each margin
        // truncated to int first; for a 1080 px wide screen and a 48 px margin this gives 1080 -
        // (48 + 48) = 984.
        int playerDefWidth = getScreenHeightWidth(this).widthPixels - ((int) getApplicationContext().getResources().getDimension(R.dimen.activity_horizontal_margin) + (int) getApplicationContext().getResources().getDimension(R.dimen.activity_horizontal_margin));
        int playerDefHeight = (int) getResources().getDimension(R.dimen.layout_toolMediaPlayerBase_defaultHeight);

        MediaPlayerConfiguration mediaPlayerConfiguration = new MediaPlayerConfiguration();
        mediaPlayerConfiguration.baseView = findViewById(R.id.activity_main);
        mediaPlayerConfiguration.toolBar = toolbar;
        mediaPlayerConfiguration.context = this;
        mediaPlayerConfiguration.playerDefWidth = playerDefWidth;
        mediaPlayerConfiguration.playerDefHeight = playerDefHeight;
        mediaPlayerConfiguration.onCompletionViewStatus = 3;
        mediaPlayerConfiguration.isNeedAutoPlay = true;
        mediaPlayerConfiguration.isNeedFakeThumb = false;
        mediaPlayerConfiguration.isNeedToMakeFullscreenInStart = false;
        mediaPlayerConfiguration.listViewsNeedToHide = null;  //Put the list of views below player which you want to hide when going full screen
        mediaPlayerConfiguration.videoPath = videoPath;
        mediaPlayerConfiguration.thumbnailPath = thumbURI;
        mp = new CustomMediaPlayer(mediaPlayerConfiguration);
    }

    /*
        Forwards orientation changes to the player.
    */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mp is set in onCreate, which runs before any configuration callback for this instance,
        // so it is not null here.
        mp.handleOrientationChange(newConfig);
    }

    /*
        Handles the back button press.
     */
    @Override
    public void onBackPressed() {
        // The default back action runs only when the player returns false; a true result leaves
        // the activity open.
        if(!mp.handleBackButtonPressed()){ // Let the player handle the press first.
            super.onBackPressed();
        }
    }
}
