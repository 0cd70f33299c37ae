package com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melvivik.mii.mediaplayertest.R;
import com.melvivik.mii.mediaplayertest.mediaplayer.model.MediaPlayerConfiguration;
import com.melvivik.mii.mediaplayertest.mediaplayer.service.CustomMediaPlayer;
import com.melvivik.mii.mediaplayertest.mediaplayer.service.UtilitiesMP;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass that shows a video player.
 * Use the {@link FragmentVideoPlayer#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentVideoPlayer extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "videoPath";
    /**
     * Keys shared by both newInstance overloads and onCreate. Changing one of them breaks
     * restoring the arguments.
     */
    private static final String ARG_PARAM2 = "thumbUrl";
    private static final String ARG_PARAM3 = "isFullScreenInStart";
    private static final String ARG_PARAM4 = "isneedAutoStart";

    private View mMainView;
    private Toolbar mToolBar;
    private OnFragmentInteractionListener mListener;
    public CustomMediaPlayer videoPlayer;
    private String mVideoUrl;
    private String mThumbUrl;
    private boolean mIsNeedFullScreenInStart = false;
    private boolean mIsNedAutoStart = false;

    /**
     * The framework needs this empty public constructor to recreate the fragment, so pass values
     * through newInstance instead.
     */
    public FragmentVideoPlayer() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param videoUrl Parameter 1.
     * @param thumb Parameter 2.
     * @param isFullScreenInStart Parameter 3
     * @param isNeedAutoStart Parameter 4
     * @return A new instance of fragment FragmentVideoPlayer.
     */
    public static FragmentVideoPlayer newInstance(String videoUrl, String thumb, boolean isFullScreenInStart, boolean isNeedAutoStart) {
        // Values are kept in the arguments bundle so they survive the fragment being recreated.
        FragmentVideoPlayer fragment = new FragmentVideoPlayer();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, videoUrl);
        args.putString(ARG_PARAM2, thumb);
        args.putBoolean(ARG_PARAM3, isFullScreenInStart);
        args.putBoolean(ARG_PARAM4, isNeedAutoStart);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shorter factory that stores a null thumbnail and false for full screen at start. Only
     * autostart can be chosen.
     */
    public static FragmentVideoPlayer newInstance(String videoUrl, boolean isNeedAutoStart) {
        FragmentVideoPlayer fragment = new FragmentVideoPlayer();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, videoUrl);
        args.putString(ARG_PARAM2, null);
        args.putBoolean(ARG_PARAM3, false);
        args.putBoolean(ARG_PARAM4, isNeedAutoStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both paths stay null and both flags stay false.
        if (getArguments() != null) {
            mVideoUrl = getArguments().getString(ARG_PARAM1);
            mThumbUrl = getArguments().getString(ARG_PARAM2);
            mIsNeedFullScreenInStart = getArguments().getBoolean(ARG_PARAM3);
            mIsNedAutoStart = getArguments().getBoolean(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return initUi(inflater, container);
    }

    /**
     * Inflates the layout and sets up the video player.
     */
    private View initUi(LayoutInflater inflater, ViewGroup container){
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mMainView = inflater.inflate(R.layout.tool_media_player_fragment, container, false);

        /** Configure our custom media player */
        mToolBar = null;   //If you have a Toolbar then assign that to this parameter.
        List<View> listViewToToggle = new ArrayList<>();

        // Height is a dimension resource in pixels, truncated to int. Width is the full screen
        // width.
        int playerDefHeight = (int) getResources().getDimension(R.dimen.layout_toolMediaPlayerBase_defaultHeight);
        int playerDefWidth = UtilitiesMP.getScreenHeightWidth(getContext()).widthPixels;

        MediaPlayerConfiguration mediaPlayerConfiguration = new MediaPlayerConfiguration();
        mediaPlayerConfiguration.baseView = mMainView;
        mediaPlayerConfiguration.toolBar = mToolBar;
        mediaPlayerConfiguration.context = getContext();
        mediaPlayerConfiguration.playerDefWidth = playerDefWidth;
        mediaPlayerConfiguration.playerDefHeight = playerDefHeight;
        mediaPlayerConfiguration.onCompletionViewStatus = 3;
        mediaPlayerConfiguration.isNeedAutoPlay = mIsNedAutoStart;
        mediaPlayerConfiguration.isNeedFakeThumb = false;
        // Comes from the arguments; ActivityVideoFullScreen always passes true here.
        mediaPlayerConfiguration.isNeedToMakeFullscreenInStart = mIsNeedFullScreenInStart;
        mediaPlayerConfiguration.listViewsNeedToHide = null;  //Put the list of views below player which you want to hide when going full screen
        mediaPlayerConfiguration.videoPath = mVideoUrl;
        mediaPlayerConfiguration.thumbnailPath = mThumbUrl;
        // The player exists only after onCreateView, so earlier callers must check videoPlayer for
        // null.
        videoPlayer = new CustomMediaPlayer(mediaPlayerConfiguration);
        return mMainView;
    }

    /**
     * Forwards the uri to the listener, and does nothing while no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps the detached fragment from holding on to it.
        mListener = null;
    }

    /*
        Forwards orientation changes to the player.
    */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // videoPlayer is still null if the view was never created.
        if(videoPlayer != null){
            videoPlayer.handleOrientationChange(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /** Leave full screen and release the player so it is not leaked */
        videoPlayer.hideFullScreen();
        // Release runs after hideFullScreen, so full screen is left while the player still exists.
        videoPlayer.release();
    }

    /**
     * Callback for passing interaction events of this fragment to a listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
