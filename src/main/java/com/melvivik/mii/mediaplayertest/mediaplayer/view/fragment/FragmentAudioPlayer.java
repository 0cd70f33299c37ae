package com.melvivik.mii.mediaplayertest.mediaplayer.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melvivik.mii.mediaplayertest.R;
import com.melvivik.mii.mediaplayertest.mediaplayer.model.AudioPlayerConfiguration;
import com.melvivik.mii.mediaplayertest.mediaplayer.service.CustomMediaPlayer;
import com.melvivik.mii.mediaplayertest.mediaplayer.service.UtilitiesMP;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass that shows an audio player.
 * Use the {@link FragmentAudioPlayer#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentAudioPlayer extends Fragment{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads, so both sides must use these same
     * constants.
     */
    private static final String ARG_PARAM2 = "param2";

    private View mMainView;
    private Toolbar mToolBar;
    private OnFragmentInteractionListener mListener;
    public CustomMediaPlayer audioPlayer;
    private String mAudioUrl;
    private boolean mIsNeedAutoPlay = false;

    /**
     * The framework needs this empty public constructor to recreate the fragment. Pass values
     * through newInstance, not through constructor parameters.
     */
    public FragmentAudioPlayer() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param audioUrl Parameter 1.
     * @param isAutoStart Parameter 2.
     * @return A new instance of fragment FragmentAudioPlayer.
     */
    public static FragmentAudioPlayer newInstance(String audioUrl, boolean isAutoStart) {
        // Values are kept in the arguments bundle rather than in fields, because the framework
        // restores arguments when it rebuilds the fragment.
        FragmentAudioPlayer fragment = new FragmentAudioPlayer();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, audioUrl);
        args.putBoolean(ARG_PARAM2, isAutoStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the url stays null and autoplay stays false.
        if (getArguments() != null) {
            mAudioUrl = getArguments().getString(ARG_PARAM1);
            mIsNeedAutoPlay = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return initUi(inflater, container);
    }

    /**
     * Inflates the layout and sets up the audio player.
     */
    private View initUi(LayoutInflater inflater, ViewGroup container){
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mMainView = inflater.inflate(R.layout.tool_media_player_audio_fragment, container, false);

        /** Configure our custom media player */
        mToolBar = null;   //If you have a Toolbar then assign that to this parameter.
        List<View> listViewToToggle = new ArrayList<>();

        // Height is a dimension resource in pixels, truncated to int. Width is the full screen
        // width in pixels.
        int playerDefHeight = (int) getResources().getDimension(R.dimen.layout_toolMediaPlayerBase_playerControllersDefaultHeight);
        int playerDefWidth = UtilitiesMP.getScreenHeightWidth(getContext()).widthPixels;

        AudioPlayerConfiguration audioPlayerConfiguration = new AudioPlayerConfiguration();
        audioPlayerConfiguration.context = getContext();
        audioPlayerConfiguration.baseView = mMainView;
        audioPlayerConfiguration.playerDefHeight = playerDefHeight;
        audioPlayerConfiguration.playerDefWidth = playerDefWidth;
        audioPlayerConfiguration.isWrapAudioCall = true;
        audioPlayerConfiguration.audioPath = mAudioUrl;
        audioPlayerConfiguration.isNeedAutoPlay = mIsNeedAutoPlay;
        audioPlayerConfiguration.backGroundColor = ContextCompat.getColor(getContext(), R.color.layout_toolMediaPlayerBase_controllers_relativeLayout_background);
        // The player exists only once onCreateView has run, so code that may run earlier has to
        // check audioPlayer for null.
        audioPlayer = new CustomMediaPlayer(audioPlayerConfiguration);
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
        // audioPlayer is still null if the view was never created.
        if(audioPlayer != null){
            audioPlayer.handleOrientationChange(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /** Release the player so it is not leaked */
        audioPlayer.release();
    }

    /**
     * Callback for passing interaction events of this fragment to a listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
