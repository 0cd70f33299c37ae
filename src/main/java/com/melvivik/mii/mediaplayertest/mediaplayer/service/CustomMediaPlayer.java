/*
 * Wraps an Android MediaPlayer in a player layout found inside a supplied base view. It drives a
 * SurfaceView, a seek bar with time labels, play, pause and skip buttons, full-screen modes, and
 * an error overlay with retry. Either constructor looks up the views and wires the listeners in
 * initUi, may start loading, and then registers a SurfaceHolder callback. Playback begins only in
 * the prepared listener, after loadVideo has run setDataSource and prepareAsync on a background
 * thread. Shared flags such as mIsVideoPrepared, mIsExplicitlyPaused and mCurrentFullscreenStatus
 * gate most calls, and state changes are posted to BusManagerPlayer as MediaPlayerEvent objects.
 * The host must pass configuration changes and back presses to the matching public methods, and
 * mContext is cast to Activity throughout.
 */
package com.melvivik.mii.mediaplayertest.mediaplayer.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.request.RequestOptions;
import com.melvivik.mii.mediaplayertest.R;
import com.melvivik.mii.mediaplayertest.mediaplayer.eventbus.BusManagerPlayer;
import com.melvivik.mii.mediaplayertest.mediaplayer.model.AudioPlayerConfiguration;
import com.melvivik.mii.mediaplayertest.mediaplayer.model.MediaPlayerConfiguration;
import com.melvivik.mii.mediaplayertest.mediaplayer.net.NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the whole player state in instance fields that every listener and helper below shares.
 * View changes made from the helper threads (loading, network probe, surface wait) are posted back
 * through runOnUiThread.
 */
public class CustomMediaPlayer {
    //timers and speed
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Message code that MessageHandler handles to hide the controllers and the close button.
     */
    private static final int FADE_OUT = 1;
    /**
     * Values for mOnCompletionViewStatus, compared in the completion listener and in
     * showFullScreenInline to decide whether the on-finish overlay may appear.
     */
    public static final int NEED_TO_SHOW_ON_COMPLETE_IN_FULLSCREEN = 2;
    public static final int NEED_TO_SHOW_ON_COMPLETE_ALWAYS = 3;
    public static final int DO_NOT_NEED_TO_SHOW_ON_COMPLETE = 1;
    /**
     * States of mCurrentFullscreenStatus. Inline full screen is entered through the full-screen
     * button or on start in portrait, landscape full screen follows rotation, and OFF is the
     * default inline size.
     */
    public static final int FULL_SCREEN_MODE_ON_INLINE = 4;
    public static final int FULL_SCREEN_MODE_ON_LANDSCAPE = 5;
    public static final int FULL_SCREEN_MODE_OFF = 6;
    private static final String TAG = "VideoPlayer";
    /**
     * Event codes carried by MediaPlayerEvent on BusManagerPlayer, paired with
     * recycleMediaPosition so a listener can tell which player sent them.
     */
    public static final int EVENT_FULL_SCREEN_MODE_ON = 100;
    public static final int EVENT_FULL_SCREEN_MODE_OFF = 101;
    public static final int EVENT_IS_PLAYING = 102;
    public static final int EVENT_IS_PAUSING = 103;
    /**
     * Step in milliseconds for the skip buttons; handleFastForward and handleFastBackward clamp
     * the target between 0 and the duration.
     */
    private static int SEEK_FORWARD_TIME = 5000;
    private static int SEEK_BACKWARD_TIME = 5000;
    /**
     * Inline size taken from the configuration, applied in initUi and restored by hideFullScreen;
     * setVideoSizeInline fits the surface inside it.
     */
    private int mPlayerDefaultWidth;
    private int mPlayerDefaultHeight;
    private int mOnCompletionViewStatus;
    /**
     * Video dimensions read in onPrepared. They stay 0 until then, which makeSurfaceViewFullscreen
     * and setVideoSizeInline check for.
     */
    private float mVideoHeight;
    /**
     * Position tag copied into every posted MediaPlayerEvent; it is -1 until
     * setRecycleMediaPosition is called.
     */
    private int recycleMediaPosition;
    private SurfaceHolder mHolder;
    private MediaPlayer mPlayer;
    private Context mContext;
    /**
     * True from onPrepared until release or an error message. The public getters, pauseVideo and
     * resumePlayer check it before touching the MediaPlayer.
     */
    private boolean mIsVideoPrepared;
    /**
     * Set when the surface is destroyed during playback. resumePlayer restarts playback and clears
     * it, and while it is true mUpdateTimeTask stops rescheduling itself.
     */
    private boolean mIsExplicitlyPaused;
    private View mViewBase;
    /**
     * mHandlerSeekBar re-posts the progress task. mHandler is a MessageHandler that receives the
     * first progress post and the FADE_OUT messages.
     */
    private Handler mHandlerSeekBar;
    private Handler mHandler;
    private boolean mIsNeedAutoStart;
    private ImageView mImageViewPlay;
    private ImageView mImageViewThumbnail;
    private ImageView mImageViewPlayLarge;
    private ImageView mImageViewFastForward;
    private ImageView mImageViewFastBackward;
    private ImageView mImageViewPlayAgain;
    private ImageView mImageViewFullScreen;
    private TextView mTextViewVideoTotalDuration;
    private TextView mTextViewVideoCurrentDuration;
    private RelativeLayout mRelativeLayoutControllers;
    private SeekBar mSeekBarProgress;
    private ImageView mImageViewClose;

    /**
     * Caller-supplied views, hidden together with the toolbar in either full-screen mode and shown
     * again by hideFullScreen.
     */
    private ArrayList<View> mViewsNeedToHide;

    private RelativeLayout mRelativeLayoutOnFinishVideoPlayer;
    private ProgressBar mProgressBarWait;
    private RelativeLayout mRelativeLayoutPlayLarge;
    private RelativeLayout mRelativeLayoutClose;
    private RelativeLayout mRelativeLayoutErrorRetry;
    private TextView mTextViewErrorMsg;
    private String mErrorMessage;
    private RelativeLayout mRelativeLayoutPlayerM1;
    private RelativeLayout mRelativeLayoutPlayerParent;
    private RelativeLayout mRelativeLayoutFullScreen;
    private int mPlayerControllersHeight;

    /**
     * Cleared by notNeedToShowPrepareStatus to suppress the error overlay for exceptions thrown
     * inside loadVideo's thread; startPlayer and audioPlayer set it back.
     */
    private boolean mIsNeedToShowPrepareErrors = true;

    private boolean mIsErrorFree;

    private float mVideoWidth;

    private String mVideoPath;

    private boolean mIsInternetAvailable = true;
    private Toolbar mToolBar;
    private boolean mIsAudioPlayer;
    private boolean mIsAudioHeightWrappingEnabled;
    /**
     * Cleared for 2.5 seconds by handleBackButtonPressed, so the forced switch to portrait is not
     * handled by handleOrientationChange.
     */
    boolean isNeedToHandleOrientation = true;
    private SurfaceView mSurfaceViewFrame;
    /**
     * Refreshes both time labels and the seek bar, then schedules itself again 100 ms later, which
     * gives about ten updates a second. Once a run finds the player explicitly paused or
     * unprepared it stops, and only updateProgressBar starts it again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (!CustomMediaPlayer.this.mIsExplicitlyPaused && CustomMediaPlayer.this.mIsVideoPrepared) {
                long totalDuration = CustomMediaPlayer.this.mPlayer.getDuration();
                long currentDuration = CustomMediaPlayer.this.mPlayer.getCurrentPosition();
                try {
                    CustomMediaPlayer.this.mTextViewVideoCurrentDuration.setText("" + UtilitiesMP.milliSecondsToTimer(currentDuration));

                    CustomMediaPlayer.this.mTextViewVideoTotalDuration.setText("" + UtilitiesMP.milliSecondsToTimer(totalDuration));

                    // onPrepared sets the seek bar maximum to 100, which matches this percentage
                    // value.
                    int progress = UtilitiesMP.getProgressPercentage(currentDuration, totalDuration);

                    CustomMediaPlayer.this.mSeekBarProgress.setProgress(progress);

                    // The re-post sits inside the try, so an exception from the label or seek bar
                    // updates also ends the refresh loop.
                    CustomMediaPlayer.this.mHandlerSeekBar.postDelayed(this, 100L);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Changed only by showFullScreenLandscape, showFullScreenInline and hideFullScreen;
     * isInFullscreen and the completion listener read it.
     */
    private int mCurrentFullscreenStatus = FULL_SCREEN_MODE_OFF;

    /**
     * Written on the UI thread in surfaceCreated and polled by WaitForSurfaceThread; volatile
     * makes the change visible to the polling loop.
     */
    private volatile boolean mIsSurfaceCreated;

    /**
     * When set, onPrepared enters full screen at once and hides the toggle, and
     * handleOrientationChange goes back to inline full screen instead of the default size on
     * portrait.
     */
    private boolean mIsNeedToMakeFullScreenInStart;
    private SurfaceImplementation mSurface;

    /**
     * When set, onPrepared seeks to 100 ms right after starting playback.
     */
    private boolean mIsNeedFakeThumb;

    /**
     * Set in initUi and again at the end of each constructor. handleOrientationChange,
     * handleBackButtonPressed and hideFullScreen do nothing while it is false.
     */
    private boolean mIsPlayerInitialised;

    /**
     * Set when landscape full screen is entered from inline full screen, so rotating back to
     * portrait restores inline full screen. It is cleared on use and by the back button.
     */
    private boolean mIsStatusBeforePreviousStatusIsFullScreenInline;

    /**
     * Set when the surface is destroyed while the media is prepared but not playing; resumePlayer
     * uses it to keep the player paused on the new surface.
     */
    private boolean mIsAlreadyPaused;
    private String mThumbURI;

    /**
     * Configuration values are copied before initUi because initUi reads the default size, the
     * autoplay flag and the thumbnail path. The surface callback is added last, so non-autoplay
     * loading waits for surfaceCreated through WaitForSurfaceThread.
     */
    public CustomMediaPlayer(MediaPlayerConfiguration mediaPlayerConfiguration) {
        mIsVideoPrepared = false;
        recycleMediaPosition = -1;
        mIsExplicitlyPaused = false;
        mIsAudioPlayer = false;
        mIsAudioHeightWrappingEnabled = false;
        mCurrentFullscreenStatus = FULL_SCREEN_MODE_OFF;
        mHandlerSeekBar = new Handler();

        mViewBase = mediaPlayerConfiguration.baseView;
        mViewsNeedToHide = mediaPlayerConfiguration.listViewsNeedToHide;
        mContext = mediaPlayerConfiguration.context;
        mOnCompletionViewStatus = mediaPlayerConfiguration.onCompletionViewStatus;
        mToolBar = mediaPlayerConfiguration.toolBar;
        mIsNeedAutoStart = mediaPlayerConfiguration.isNeedAutoPlay;
        mIsNeedFakeThumb = mediaPlayerConfiguration.isNeedFakeThumb;
        mPlayerDefaultWidth = mediaPlayerConfiguration.playerDefWidth;
        mPlayerDefaultHeight = mediaPlayerConfiguration.playerDefHeight;
        mIsNeedToMakeFullScreenInStart = mediaPlayerConfiguration.isNeedToMakeFullscreenInStart;
        mVideoPath = mediaPlayerConfiguration.videoPath;
        mThumbURI = mediaPlayerConfiguration.thumbnailPath;
        initUi();

        // Needs the views from initUi; a device that is already not in portrait starts in
        // landscape full screen.
        moveToFullScreenByOrientation();

        // surfaceCreated attaches the display and sets mIsSurfaceCreated, which startPlayer and
        // audioPlayer wait for.
        mSurface = new SurfaceImplementation();
        mHolder = mSurfaceViewFrame.getHolder();
        mHolder.addCallback(mSurface);

        mIsPlayerInitialised = true;
    }

    /**
     * Audio variant: the same view setup without a thumbnail path, toolbar or hide list, after
     * which the layout is reshaped around the controllers.
     */
    public CustomMediaPlayer(AudioPlayerConfiguration audioPlayerConfiguration) {
        mIsVideoPrepared = false;
        recycleMediaPosition = -1;
        mIsExplicitlyPaused = false;
        mIsAudioPlayer = false;
        mIsAudioHeightWrappingEnabled = false;
        mHandlerSeekBar = new Handler();
        mViewBase = audioPlayerConfiguration.baseView;
        mContext = audioPlayerConfiguration.context;
        mPlayerDefaultWidth = audioPlayerConfiguration.playerDefWidth;
        mPlayerDefaultHeight = audioPlayerConfiguration.playerDefHeight;
        mVideoPath = audioPlayerConfiguration.audioPath;
        mIsNeedAutoStart = audioPlayerConfiguration.isNeedAutoPlay;
        mIsAudioPlayer = true;

        initUi();

        mSurfaceViewFrame.setBackgroundColor(audioPlayerConfiguration.backGroundColor);

        // Shrinks the outer layout to the controllers' height, so only the control bar takes up
        // space.
        if (audioPlayerConfiguration.isWrapAudioCall) {
            ViewGroup.LayoutParams lp = mRelativeLayoutPlayerParent.getLayoutParams();
            lp.width = mPlayerDefaultWidth;
            lp.height = mPlayerControllersHeight;
            mRelativeLayoutPlayerParent.setLayoutParams(lp);
        }

        // Centres the controllers vertically instead of pinning them to the bottom.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mRelativeLayoutControllers.getLayoutParams();
        removeRuleFromLayout(lp1, RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        mRelativeLayoutControllers.setLayoutParams(lp1);

        mIsAudioPlayer = true;
        // Audio has no full-screen mode, so the toggle is removed from the layout.
        mImageViewFullScreen.setVisibility(View.GONE);
        mSurface = new SurfaceImplementation();
        mHolder = mSurfaceViewFrame.getHolder();
        mHolder.addCallback(mSurface);
        mIsPlayerInitialised = true;
        mIsAudioPlayer = true;
    }

    /**
     * Ignored once prepared. Otherwise it sets the background and path, re-enables prepare errors,
     * and loads on the UI thread after the surface exists.
     */
    public void audioPlayer(String path, int backGroundColor) {
        if (!mIsVideoPrepared) {
            mSurfaceViewFrame.setBackgroundColor(backGroundColor);
            mVideoPath = path;
            mIsNeedToShowPrepareErrors = true;
            new WaitForSurfaceThread().start();
        }
    }

    private void removeRuleFromLayout(RelativeLayout.LayoutParams param, int rule) {
        param.removeRule(rule);
    }

    public void setRecycleMediaPosition(int pos) {
        recycleMediaPosition = pos;
    }

    public void notNeedToShowPrepareStatus() {
        mIsNeedToShowPrepareErrors = false;
    }

    /**
     * Called from surfaceCreated. After an explicit pause from surfaceDestroyed, playback simply
     * restarts. If the media was already paused, start followed by pause keeps it paused while the
     * play icon and large play button are reset. In both cases the progress loop is restarted.
     */
    private void resumePlayer() {
        if (mIsVideoPrepared) {
            if (mIsExplicitlyPaused) {
                mPlayer.start();
                mIsExplicitlyPaused = false;
            } else if(mIsAlreadyPaused) {
                mPlayer.start();
                mPlayer.pause();
                changePlayIcon(true);
                mRelativeLayoutPlayLarge.setVisibility(View.VISIBLE);
                mIsAlreadyPaused = false;
            }
            updateProgressBar();
        }
    }
    public boolean isVideoPrepared() {
        return mIsVideoPrepared;
    }

    /**
     * Clears the prepared flag first, so the guarded getters return false or 0 instead of querying
     * the released player.
     */
    public void release() {
        if (mPlayer != null) {
            mIsVideoPrepared = false;
            mPlayer.release();
        }
    }

    /**
     * Does nothing when already prepared. Otherwise a background thread polls once a second until
     * the surface exists, then calls loadVideo on the UI thread.
     */
    public void startPlayer() {
        if (!mIsVideoPrepared) {
            mIsNeedToShowPrepareErrors = true;
            new WaitForSurfaceThread().start();
        }
    }

    public void pauseVideo() {
        if (mIsVideoPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            changePlayIcon(true);
            mRelativeLayoutPlayLarge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before preparation this and getCurrentPosition return false and 0 rather than calling the
     * MediaPlayer.
     */
    public boolean isPlaying() {
        if (mIsVideoPrepared) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    public int getCurrentPosition() {
        if (mIsVideoPrepared) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Any orientation other than portrait, including undefined, goes to landscape full screen;
     * audio players are left at their size.
     */
    private void moveToFullScreenByOrientation() {
        if (mIsAudioPlayer) return;
        if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            showFullScreenLandscape();
        }
    }

    /**
     * Hides the toggle, then picks the full-screen mode that matches the current orientation;
     * other orientation values leave the size unchanged.
     */
    private void moveToFullScreenOnStart() {
        if (mIsAudioPlayer) return;
        mImageViewFullScreen.setVisibility(View.GONE);
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreenLandscape();
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showFullScreenInline(true);
        }
    }

    public boolean isInFullscreen() {
        return mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_INLINE || mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_LANDSCAPE;
    }

    /**
     * Requires mContext to be an Activity. Without a focused view there is no window token, and
     * nothing is hidden.
     */
    public void hideSoftKeyboard() {
        Activity activity = (Activity) mContext;
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Looks up every view from mViewBase, creates the MediaPlayer and the message handler, sizes
     * the player, wires the listeners, loads the thumbnail, and then either starts loading or
     * shows the large play button. Listeners are wired before loadVideo so the prepared and error
     * callbacks exist before prepareAsync runs.
     */
    private void initUi() {
        mRelativeLayoutPlayerParent = (RelativeLayout) mViewBase.findViewById(R.id.toolMediaPlayerBase_playerParent_relativeLayout);
        mRelativeLayoutPlayerM1 = (RelativeLayout) mViewBase.findViewById(R.id.toolMediaPlayerBase_playerM1_relativeLayout);
        mRelativeLayoutControllers = (RelativeLayout) mViewBase.findViewById(R.id.toolMediaPlayerBase_controllers_relativeLayout);
        mRelativeLayoutPlayLarge = (RelativeLayout) mViewBase.findViewById(R.id.toolMediaPlayerBase_playLarge_relativeLayout);

        // Raised above its siblings so the play button and the end overlay stay clickable over the
        // surface and thumbnail.
        mRelativeLayoutPlayLarge.bringToFront();

        mRelativeLayoutClose = (RelativeLayout) mViewBase.findViewById(R.id.toolMediaPlayerBase_close_relativeLayout);
        mRelativeLayoutFullScreen = (RelativeLayout) mViewBase.findViewById(R.id.toolMediaPlayerBase_fullscreen_relativeLayout);
        mRelativeLayoutOnFinishVideoPlayer = (RelativeLayout) mViewBase.findViewById(R.id.toolMediaPlayerBase_onFinishVideoPlayer_relativeLayout);
        mRelativeLayoutOnFinishVideoPlayer.bringToFront();
        mRelativeLayoutErrorRetry = (RelativeLayout) mViewBase.findViewById(R.id.toolMediaPlayerBase_errorRetry_relativeLayout);
        mSeekBarProgress = (SeekBar) mViewBase.findViewById(R.id.toolMediaPlayerBase_progress_seekBar);
        mTextViewVideoCurrentDuration = (TextView) mViewBase.findViewById(R.id.toolMediaPlayerBase_timeCurrent_textView);
        mTextViewVideoTotalDuration = (TextView) mViewBase.findViewById(R.id.toolMediaPlayerBase_timeTotal_textView);
        mTextViewErrorMsg = (TextView) mViewBase.findViewById(R.id.toolMediaPlayerBase_errorMsg_textView);
        mImageViewPlay = (ImageView) mViewBase.findViewById(R.id.toolMediaPlayerBase_play_imageView);
        mImageViewFastForward = (ImageView) mViewBase.findViewById(R.id.toolMediaPlayerBase_fastForward_imageView);
        mImageViewFastBackward = (ImageView) mViewBase.findViewById(R.id.toolMediaPlayerBase_fastBackward_imageView);
        mImageViewPlayAgain = (ImageView) mViewBase.findViewById(R.id.toolMediaPlayerBase_playAgain_imageView);
        mImageViewPlayLarge = (ImageView) mViewBase.findViewById(R.id.toolMediaPlayerBase_playLarge_imageView);
        mImageViewClose = (ImageView) mViewBase.findViewById(R.id.toolMediaPlayerBase_close_imageView);
        mProgressBarWait = (ProgressBar) mViewBase.findViewById(R.id.toolMediaPlayerBase_progressWait_progressBar);
        // getDimension returns pixels, truncated here to int; the value is used for the wrapped
        // audio height.
        mPlayerControllersHeight = (int) mContext.getResources().getDimension(R.dimen.layout_toolMediaPlayerBase_playerControllersDefaultHeight);
        // A Handler built without a Looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, normally the UI thread.
        mHandler = new MessageHandler(mRelativeLayoutControllers, mRelativeLayoutClose);
        mSurfaceViewFrame = (SurfaceView) mViewBase.findViewById(R.id.toolMediaPlayerBase_player_surfaceView);
        // The surface stays hidden behind the thumbnail until onPrepared.
        mSurfaceViewFrame.setVisibility(View.INVISIBLE);
        mImageViewThumbnail = (ImageView) mViewBase.findViewById(R.id.toolMediaPlayerBase_thumbnail_imageView);
        mRelativeLayoutControllers.setVisibility(View.INVISIBLE);
        if (mIsAudioPlayer) {
            mRelativeLayoutClose.setVisibility(View.INVISIBLE);
        }
        mPlayer = new MediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        mImageViewFullScreen = (ImageView) mViewBase.findViewById(R.id.toolMediaPlayerBase_fullScreen_imageView);

        mIsPlayerInitialised = true;

        if (mIsAudioHeightWrappingEnabled) {
            mPlayerDefaultHeight = mPlayerControllersHeight;
        }

        // The parent and inner layouts both get the default height at this stage.
        changeTheSizeOfThePlayer(mPlayerDefaultWidth, mPlayerDefaultHeight, mPlayerDefaultHeight);

        setEventHandlers();
        mProgressBarWait.setVisibility(View.GONE);

        try {
            Glide.with(mContext).load(R.drawable.ic_mediaplayer_play_icon_large).into(mImageViewPlayLarge);
            Glide.with(mContext).load(R.drawable.ic_mediaplayer_replay_icon).into(mImageViewPlayAgain);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadThumbnail();

        // Autoplay loads at once without WaitForSurfaceThread, and onPrepared then starts
        // playback.
        if (mIsNeedAutoStart) {
            loadVideo();
        } else {
            mRelativeLayoutPlayLarge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the thumbnail above the surface with the large play button on top. A thumbnail that is
     * already set is kept. Otherwise Glide loads mThumbURI with a 10000 ms HTTP timeout and disk
     * caching, and a null or empty URI falls back to the default drawable.
     */
    private void loadThumbnail() {
        mImageViewThumbnail.setVisibility(View.VISIBLE);
        mImageViewThumbnail.bringToFront();
        mRelativeLayoutPlayLarge.bringToFront();
        if (mImageViewThumbnail.getDrawable() == null) {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .set(HttpGlideUrlLoader.TIMEOUT,10000)
                    .placeholder(R.drawable.ic_mediaplayer_player_default)
                    .priority(Priority.HIGH);
            try {
                if (mThumbURI != null && !mThumbURI.isEmpty()) {
                    Glide.with(mContext).load(mThumbURI).apply(requestOptions).into(mImageViewThumbnail);
                } else {
                    Glide.with(mContext).load(R.drawable.ic_mediaplayer_player_default).apply(requestOptions).into(mImageViewThumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads one frame from the given path with getFrameAtTime. Any failure while setting the
     * source or reading the frame yields null, and the retriever is released in every case.
     */
    private static Bitmap retrieveThumbnailFromVideo(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= 14)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                // release() declares IOException from API 33.
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * reset returns the MediaPlayer to the idle state, which setDataSource in loadVideo needs
     * after an error.
     */
    private void reTryToLoadMedia() {
        mRelativeLayoutErrorRetry.setVisibility(View.GONE);
        mSurfaceViewFrame.setVisibility(View.VISIBLE);
        mPlayer.reset();
        loadVideo();
    }

    private void setEventHandlers() {
        mRelativeLayoutErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reTryToLoadMedia();
            }
        });
        // The buffered percentage shows as secondary progress on the same 0 to 100 scale.
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mSeekBarProgress.setSecondaryProgress(percent);
            }
        });

        mImageViewFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFullScrButtonClick();
            }
        });
        // The icon and its surrounding layout both act as the full-screen toggle.
        mViewBase.findViewById(R.id.toolMediaPlayerBase_fullscreen_relativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFullScrButtonClick();
            }
        });

        mViewBase.findViewById(R.id.toolMediaPlayerBase_play_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePlayButtonClick();
                handleControllerVisibility();
            }
        });

        mImageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePlayButtonClick();
                handleControllerVisibility();
            }
        });

        mImageViewPlayLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePlayButtonClick();
                handleControllerVisibility();
            }
        });

        // Closing finishes the host Activity.
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        // Order matters here. The video size is read before any full-screen decision, inline
        // sizing is skipped when full screen was entered, and the progress loop and playback start
        // only after the controllers are visible.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsVideoPrepared = true;
                mProgressBarWait.setVisibility(View.GONE);
                mSurfaceViewFrame.setVisibility(View.VISIBLE);
                mImageViewThumbnail.setVisibility(View.GONE);
                mVideoHeight = mPlayer.getVideoHeight();
                mVideoWidth = mPlayer.getVideoWidth();
                if (mIsNeedToMakeFullScreenInStart) {
                    moveToFullScreenOnStart();
                }
                if(!isInFullscreen()) {
                     setVideoSizeInline((int) mVideoWidth, (int) mVideoHeight, mSurfaceViewFrame);
                }
                mSurfaceViewFrame.setClickable(true);
                mRelativeLayoutControllers.setVisibility(View.VISIBLE);

                mSeekBarProgress.setProgress(0);
                mSeekBarProgress.setMax(100);
                updateProgressBar();
                mPlayer.start();
                changePlayIcon(false);
                mRelativeLayoutPlayLarge.setVisibility(View.INVISIBLE);
                // The seek runs after start, so playback continues from 100 ms.
                if (mIsNeedFakeThumb) {
                    mPlayer.seekTo(100);
                }
            }
        });

        // Resets the player to idle and passes a code to handleError. Returning false makes
        // MediaPlayer also call the completion listener, so the play icon is reset as well.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("Error ", "" + what);
                mPlayer.reset();
                // Example: what equal to MEDIA_ERROR_UNKNOWN with extra -110 reaches handleError
                // as -110 and shows the timeout message if the network probe succeeds; any other
                // what is passed unchanged.
                handleError(what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? extra : what);
                return false;
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                //show the play icon
                changePlayIcon(true);

                // DO_NOT_NEED_TO_SHOW_ON_COMPLETE leaves the screen as it is, apart from the play
                // icon.
                if (mOnCompletionViewStatus == DO_NOT_NEED_TO_SHOW_ON_COMPLETE) {
                } else if (mOnCompletionViewStatus == NEED_TO_SHOW_ON_COMPLETE_ALWAYS) {
                    mRelativeLayoutOnFinishVideoPlayer.setVisibility(View.VISIBLE);
                } else if (mOnCompletionViewStatus == NEED_TO_SHOW_ON_COMPLETE_IN_FULLSCREEN) {
                    // In fullscreen-only mode the overlay appears in either full-screen state, but
                    // never at the inline size.
                    if (mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_LANDSCAPE || mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_INLINE) {
                        mRelativeLayoutOnFinishVideoPlayer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mSeekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the released thumb position back to milliseconds of the current
                // duration, seeks, restarts the refresh loop, clears the end overlay and shows the
                // controllers again.
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = mPlayer.getDuration();
                int currentPosition = UtilitiesMP.progressToTimer(seekBar.getProgress(), totalDuration);

                mPlayer.seekTo(currentPosition);

                updateProgressBar();
                if (mRelativeLayoutOnFinishVideoPlayer.getVisibility() == View.VISIBLE) {
                    mRelativeLayoutOnFinishVideoPlayer.setVisibility(View.INVISIBLE);
                }
                handleControllerVisibility();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops refreshing while the user drags, so the task does not move the thumb away
                // from the finger.
                mHandlerSeekBar.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

            }
        });

        mImageViewFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handleFastForward();

            }
        });

        mImageViewFastBackward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleFastBackward();

            }
        });

        mImageViewPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handlePlayButtonClick();
                handleControllerVisibility();
            }
        });

        mViewBase.findViewById(R.id.toolMediaPlayerBase_fastForward_relativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handleFastForward();
            }
        });

        mViewBase.findViewById(R.id.toolMediaPlayerBase_fastBackward_relativeLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleFastBackward();
            }
        });

        ArrayList<View> hidingViews = new ArrayList<>();
        hidingViews.add(mSurfaceViewFrame);
        hidingViews.add(mRelativeLayoutPlayerParent);
        hidingViews.add(mRelativeLayoutControllers);
        hidingViews.add(mRelativeLayoutPlayLarge);
        hidingViews.add(mRelativeLayoutOnFinishVideoPlayer);
        setClickListenersForViews(hidingViews);
    }

    /**
     * Example: at 57000 ms of a 60000 ms clip, 57000 + 5000 exceeds the duration, so the seek goes
     * to 60000.
     */
    private void handleFastForward() {
        int currentPosition = mPlayer.getCurrentPosition();
        if ((currentPosition + SEEK_FORWARD_TIME) <= mPlayer.getDuration()) {

            mPlayer.seekTo(currentPosition + SEEK_FORWARD_TIME);
        } else {
            mPlayer.seekTo(mPlayer.getDuration());
        }
        if (mRelativeLayoutOnFinishVideoPlayer.getVisibility() == View.VISIBLE) {
            mRelativeLayoutOnFinishVideoPlayer.setVisibility(View.INVISIBLE);
        }
        handleControllerVisibility();
    }

    /**
     * Example: at 3000 ms, 3000 - 5000 is negative, so the seek goes to 0.
     */
    private void handleFastBackward() {
        int currentPosition = mPlayer.getCurrentPosition();
        if ((currentPosition - SEEK_BACKWARD_TIME) >= 0) {
            mPlayer.seekTo(currentPosition - SEEK_BACKWARD_TIME);
        } else {
            mPlayer.seekTo(0);
        }
        if (mRelativeLayoutOnFinishVideoPlayer.getVisibility() == View.VISIBLE) {
            mRelativeLayoutOnFinishVideoPlayer.setVisibility(View.INVISIBLE);
        }
        handleControllerVisibility();
    }

    /**
     * Runs on the network thread from handleError. The message is stored in a field, and all view
     * changes, including clearing mIsVideoPrepared, happen in the runnable on the UI thread.
     */
    private void showErrorMsg(String errorMsg) {
        mIsErrorFree = false;
        mErrorMessage = errorMsg;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBarWait.setVisibility(View.GONE);
                mImageViewThumbnail.setVisibility(View.GONE);
                mRelativeLayoutErrorRetry.setVisibility(View.VISIBLE);
                mRelativeLayoutErrorRetry.bringToFront();
                mSurfaceViewFrame.setVisibility(View.INVISIBLE);
                mRelativeLayoutControllers.setVisibility(View.GONE);
                mTextViewErrorMsg.setText(mErrorMessage);
                mIsVideoPrepared = false;
            }
        });

    }

    private void handleError(final int what) {
        // Used only in the generic message.
        final String mediaName = mIsAudioPlayer ? "Audio" : "Video";
        // The reachability probe runs on its own thread because Android forbids network calls on
        // the main thread. The message is chosen on that thread once the result is stored, so the
        // caller is not blocked.
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The writer.server setting points the probe at the backend stand-in.
                mIsInternetAvailable = NetworkCheck.isOnline(System.getProperty("writer.server", "https://www.google.com"));
                // No connectivity takes precedence over any error code. onError passes extra when
                // what is MEDIA_ERROR_UNKNOWN, otherwise what. 1 comes from loadVideo's own catch
                // and gets the same message as unknown codes.
                if (!mIsInternetAvailable) {
                    showErrorMsg("Can't connect. Tap to retry.");
                } else if (what == 100) {
                    showErrorMsg("Server error. Tap to retry.");
                } else if (what == -110) {
                    showErrorMsg("Timed out. Tap to retry.");
                } else if (what == -1004) {
                    showErrorMsg("Problem with the url. Tap to retry.");
                } else if (what == -1007) {
                    showErrorMsg("Problem with the url. Tap to retry.");
                } else if (what == -1010) {
                    showErrorMsg("Unsupported format. Tap to retry.");
                } else if (what == 200) {
                    showErrorMsg("Problem with the url. Tap to retry.");
                } else if (what == 1) {
                    showErrorMsg("Error in " + mediaName + " loading. Tap to retry.");
                } else {
                    showErrorMsg("Error in " + mediaName + " loading. Tap to retry.");
                }
            }
        });
        networkThread.start();
    }

    /**
     * The view changes run on the caller's thread, so callers use the UI thread. setDataSource and
     * prepareAsync run on a new thread; prepareAsync returns at once, and onPrepared or onError
     * reports the result. An exception goes to handleError(1) only when it has a message and
     * prepare errors are enabled.
     */
    private void loadVideo() {
        mRelativeLayoutControllers.setVisibility(View.INVISIBLE);
        mRelativeLayoutOnFinishVideoPlayer.setVisibility(View.INVISIBLE);
        mProgressBarWait.setVisibility(View.VISIBLE);
        mProgressBarWait.bringToFront();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayer.setDataSource(mVideoPath);
                    mPlayer.prepareAsync();
                } catch (Exception e) {
                    if (e.getMessage() != null & mIsNeedToShowPrepareErrors) {
                        handleError(1);
                        Log.e("Error while preparing", "" + e.getMessage());
                    }
                }
            }
        }).start();

    }

    /**
     * The first refresh goes through mHandler after 100 ms; later runs re-post themselves on
     * mHandlerSeekBar.
     */
    private void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * true shows the enter icon and is used when leaving full screen; false shows the exit icon.
     */
    private void changeFullScreenIcon(boolean EnterFullscreen) {
        if (EnterFullscreen) {
            mImageViewFullScreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mediaplayer_enter_fullscreen));
            mImageViewFullScreen.setContentDescription(mContext.getString(R.string.contentDescription_enterFullScreen));
        } else {
            mImageViewFullScreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mediaplayer_exit_fullscreen));
            mImageViewFullScreen.setContentDescription(mContext.getString(R.string.contentDescription_exitFullScreen));
        }
    }

    /**
     * true shows the play icon while the media is paused or finished; false shows the pause icon
     * during playback.
     */
    private void changePlayIcon(boolean isPlayButton) {
        if (isPlayButton) {
            mImageViewPlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mediaplayer_play));
            mImageViewPlay.setContentDescription(mContext.getString(R.string.contentDescription_play));
        } else {
            mImageViewPlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mediaplayer_pause));
            mImageViewPlay.setContentDescription(mContext.getString(R.string.contentDescription_pause));
        }
    }

    /**
     * Returns the display metrics of the screen.
     */
    private DisplayMetrics getScreenHeightWidth() {
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Before preparation the first tap only starts loading and returns, so onPrepared begins
     * playback. After that each tap toggles play and pause, posts the matching bus event before
     * the state change, and hides the end overlay.
     */
    private void handlePlayButtonClick() {
        if (!mIsVideoPrepared) {
            mRelativeLayoutPlayLarge.setVisibility(View.GONE);
            loadVideo();
            return;
        } else {
            if (!mPlayer.isPlaying()) {
                BusManagerPlayer.post(new MediaPlayerEvent(EVENT_IS_PLAYING, recycleMediaPosition));
                changePlayIcon(false);
                mRelativeLayoutPlayLarge.setVisibility(View.GONE);
                mPlayer.start();
            } else {
                BusManagerPlayer.post(new MediaPlayerEvent(EVENT_IS_PAUSING, recycleMediaPosition));
                mPlayer.pause();
                changePlayIcon(true);

                // Audio players keep the large play button hidden when paused.
                if (!mIsAudioPlayer) {
                    mRelativeLayoutPlayLarge.setVisibility(View.VISIBLE);
                }
            }
        }
        mRelativeLayoutOnFinishVideoPlayer.setVisibility(View.INVISIBLE);

    }

    /**
     * Toggles between the default size and inline full screen; from landscape it also goes back to
     * the default size.
     */
    private void handleFullScrButtonClick() {
        if (mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_INLINE || mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_LANDSCAPE) {
            hideFullScreen();
        } else if (mCurrentFullscreenStatus == FULL_SCREEN_MODE_OFF) {
            showFullScreenInline(true);
        }
    }

    /**
     * Must be called by the host on configuration changes. Landscape always takes priority. On any
     * other orientation, inline full screen is restored if it was active before landscape or
     * requested at start; otherwise the default size returns. Skipped while the back button has
     * cleared isNeedToHandleOrientation.
     */
    public void handleOrientationChange(Configuration newConfig) {
        if (mIsPlayerInitialised && isNeedToHandleOrientation) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // landscape
                showFullScreenLandscape();
                Log.d("Tag-Player", "ORIENTATION_LANDSCAPE");
                return;
            } else if (mIsStatusBeforePreviousStatusIsFullScreenInline) {
                mImageViewFullScreen.setVisibility(View.VISIBLE);
                mIsStatusBeforePreviousStatusIsFullScreenInline = false;
                showFullScreenInline(false);
                Log.d("Tag-Player", "mIsStatusBeforePreviousStatusIsFullScreenInline");
                return;
            } else if (mIsNeedToMakeFullScreenInStart) {
                mImageViewFullScreen.setVisibility(View.VISIBLE);
                mIsStatusBeforePreviousStatusIsFullScreenInline = false;
                showFullScreenInline(false);
                Log.d("Tag-Player", "mIsNeedToMakeFullScreenInStart");
                return;
            } else {
                hideFullScreen();
                Log.d("Tag-Player", "hideFullScreen()");
                return;
            }
        }
    }

    /**
     * Returns true when the press was used to leave full screen, and false otherwise, including
     * for audio players. In landscape it forces portrait for 2500 ms, ignores orientation
     * callbacks meanwhile, and then hands orientation back to the system.
     */
    public boolean handleBackButtonPressed() {
        if (mIsPlayerInitialised && !mIsAudioPlayer) {
            mIsStatusBeforePreviousStatusIsFullScreenInline = false; // Do it false to handle orientation
            if (mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_INLINE) {
                hideFullScreen();
                return true;
            } else if (mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_LANDSCAPE) {
                isNeedToHandleOrientation = false;
                hideFullScreen();
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The interval equals the total time, so onFinish runs once after 2.5 seconds and
                // onTick has nothing to do.
                new CountDownTimer(2500, 2500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        isNeedToHandleOrientation = true;
                    }
                }.start();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The bus event is posted only when coming from OFF, so going from inline to landscape does
     * not announce full screen twice. The surface is fitted to the screen aspect, the layouts take
     * the screen size, the caller views and toolbar are hidden, and the window goes full screen
     * before the status is updated.
     */
    private void showFullScreenLandscape() {
        hideSoftKeyboard();
        if (mCurrentFullscreenStatus == FULL_SCREEN_MODE_OFF) {
            BusManagerPlayer.post(new MediaPlayerEvent(EVENT_FULL_SCREEN_MODE_ON, recycleMediaPosition));
        }
        if (mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_INLINE) {
            mIsStatusBeforePreviousStatusIsFullScreenInline = true;
        }
        showControllerTemporary();

        mImageViewFullScreen.setVisibility(View.GONE);
        makeSurfaceViewFullscreen();
        // Both heights use the screen height, so the parent and inner layouts match.
        changeTheSizeOfThePlayer(getScreenHeightWidth().widthPixels, getScreenHeightWidth().heightPixels, getScreenHeightWidth().heightPixels);

        handleVisibilityOfViews(mViewsNeedToHide, View.GONE);

        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCurrentFullscreenStatus = FULL_SCREEN_MODE_ON_LANDSCAPE;
        if (mIsNeedToMakeFullScreenInStart) {
            mRelativeLayoutFullScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Resizing and the status change always happen. The event, icon change, view hiding and window
     * flag run only when isNeedBusPost is true and the player was at the default size.
     * handleOrientationChange passes false because landscape has already hidden the views and set
     * the flag.
     */
    private void showFullScreenInline(boolean isNeedBusPost) {
        showControllerTemporary();
        makeSurfaceViewFullscreen();
        changeTheSizeOfThePlayer(getScreenHeightWidth().widthPixels, getScreenHeightWidth().heightPixels, getScreenHeightWidth().heightPixels);
        if (isNeedBusPost && mCurrentFullscreenStatus == FULL_SCREEN_MODE_OFF) {
            BusManagerPlayer.post(new MediaPlayerEvent(EVENT_FULL_SCREEN_MODE_ON, recycleMediaPosition));
            changeFullScreenIcon(false);
            hideSoftKeyboard();

            handleVisibilityOfViews(mViewsNeedToHide, View.GONE);
            // With DO_NOT_NEED_TO_SHOW_ON_COMPLETE, a visible end overlay is also hidden on
            // entering full screen.
            if (mOnCompletionViewStatus == DO_NOT_NEED_TO_SHOW_ON_COMPLETE) {
                if (mRelativeLayoutOnFinishVideoPlayer.getVisibility() == View.VISIBLE)
                    mRelativeLayoutOnFinishVideoPlayer.setVisibility(View.GONE);
            }
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mCurrentFullscreenStatus = FULL_SCREEN_MODE_ON_INLINE;
        if (mIsNeedToMakeFullScreenInStart) {
            mRelativeLayoutFullScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until initialised. The landscape check runs before the status is reset, because
     * only landscape hid the toggle. The surface is refitted to the default size, the window flag
     * is cleared, and EVENT_FULL_SCREEN_MODE_OFF is posted on each call whatever the previous
     * state.
     */
    public void hideFullScreen() {
        if (mIsPlayerInitialised) {
            handleVisibilityOfViews(mViewsNeedToHide, View.VISIBLE);
            if (!mIsAudioPlayer && mCurrentFullscreenStatus == FULL_SCREEN_MODE_ON_LANDSCAPE) {
                mImageViewFullScreen.setVisibility(View.VISIBLE);
            }

            mCurrentFullscreenStatus = FULL_SCREEN_MODE_OFF;

            showControllerTemporary();

            changeFullScreenIcon(true);

            // Before onPrepared the video size is 0 by 0, which setVideoSizeInline turns into the
            // default size.
            setVideoSizeInline((int) mVideoWidth, (int) mVideoHeight, mSurfaceViewFrame);
            changeTheSizeOfThePlayer(mPlayerDefaultWidth, mPlayerDefaultHeight, mPlayerDefaultHeight);

            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            BusManagerPlayer.post(new MediaPlayerEvent(EVENT_FULL_SCREEN_MODE_OFF, recycleMediaPosition));
        }

    }
    /**
     * The toolbar and each list entry are skipped when null.
     */
    private void handleVisibilityOfViews(ArrayList<View> hidingViews, int viewStatus) {
        if (mToolBar != null) {
            mToolBar.setVisibility(viewStatus);
        }
        if (hidingViews != null) {
            for (View mView : hidingViews) {
                if (mView != null) {
                    mView.setVisibility(viewStatus);
                }
            }
        }
    }

    /**
     * Sets width lW on both layouts, height pH on the outer parent and height lH on the inner
     * layout; every caller here passes the same value for both heights.
     */
    private void changeTheSizeOfThePlayer(int lW, int lH, int pH) {
        ViewGroup.LayoutParams pp = mRelativeLayoutPlayerParent.getLayoutParams();
        pp.width = lW;
        pp.height = pH;
        mRelativeLayoutPlayerParent.setLayoutParams(pp);

        ViewGroup.LayoutParams mp = mRelativeLayoutPlayerM1.getLayoutParams();
        mp.width = lW;
        mp.height = lH;
        mRelativeLayoutPlayerM1.setLayoutParams(mp);
    }

    /**
     * Letterboxes the surface inside the screen. Before preparation the video size is 0 and the
     * proportion would be NaN, so the surface simply fills the screen. Example: a 1280x720 video
     * (1.78) on a 1080x1920 screen (0.56) is wider and gets 1080x607; a 720x1280 video on a
     * 1920x1080 screen gets 607x1080.
     */
    private void makeSurfaceViewFullscreen() {
        int videoWidth = (int) mVideoWidth;
        int videoHeight = (int) mVideoHeight;
        float videoProportion = (float) videoWidth / (float) videoHeight;
        int screenWidth = getScreenHeightWidth().widthPixels;
        int screenHeight = getScreenHeightWidth().heightPixels;
        float screenProportion = (float) screenWidth / (float) screenHeight;
        ViewGroup.LayoutParams lp = mSurfaceViewFrame.getLayoutParams();

        if (!mIsVideoPrepared) {
            lp.width = screenWidth;
            lp.height = screenHeight;
            mSurfaceViewFrame.setLayoutParams(lp);
            return;
        }
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        mSurfaceViewFrame.setLayoutParams(lp);
    }

    /**
     * Sizes the surface for inline display. The first test checks video width against the default
     * width and video height against the default height. A video that fits keeps its own pixel
     * size, and a zero side is replaced by the default.
     */
    private int[] setVideoSizeInline(int videoWidth, int videoHeight, SurfaceView mSurfaceView) {
        Log.d("Video height", "" + videoHeight);
        Log.d("Video width", "" + videoWidth);
        int availableHeight = mPlayerDefaultHeight;
        int availableWidth = mPlayerDefaultWidth;
        Log.d("Avilable player height", "" + availableHeight);
        Log.d("Avilable player width", "" + availableWidth);

        if (videoWidth <= availableWidth && videoHeight <= availableHeight) {
            float videoW = videoWidth, videoH = videoHeight;

            if (videoW == 0) videoW = availableWidth;
            if (videoH == 0) videoH = availableHeight;

            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            lp.width = (int) videoW;
            lp.height = (int) videoH;
            mSurfaceView.setLayoutParams(lp);
            return new int[]{(int) videoW, (int) videoH};

        } else if (videoWidth > availableWidth || videoHeight > availableHeight) {
            float dWidth = availableWidth;
            float dHeight = availableHeight;

            float m_aspectRatioX = (float) videoWidth / (float) videoHeight;
            float m_aspectRatioY = dWidth / dHeight;

            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            if (!mIsVideoPrepared) {
                lp.width = mPlayerDefaultWidth;
                lp.height = mPlayerDefaultHeight;
                mSurfaceViewFrame.setLayoutParams(lp);
                return new int[]{(int) dWidth, (int) dHeight};
            }
            if (m_aspectRatioX > m_aspectRatioY) {
                lp.width = mPlayerDefaultWidth;
                lp.height = (int) (dWidth / m_aspectRatioX);
            } else {
                lp.width = (int) (m_aspectRatioX * dHeight);
                lp.height = mPlayerDefaultHeight;
            }
            mSurfaceViewFrame.setLayoutParams(lp);
            return new int[]{(int) dWidth, (int) dHeight};
        }
        return null;
    }

    /**
     * Does nothing before preparation. Any pending FADE_OUT is removed and a new one is queued
     * 3000 ms later, so each tap restarts the countdown. The close button is shown only for video.
     */
    private void showControllerTemporary() {
        if (mIsVideoPrepared) {
            mRelativeLayoutControllers.setVisibility(View.VISIBLE);
            if (!mIsAudioPlayer) {
                mRelativeLayoutClose.setVisibility(View.VISIBLE);
            }
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, DEFAULT_TIMEOUT);
        }
    }

    /**
     * Taps on the surface, the layouts and the overlay bring back the controllers.
     */
    private void setClickListenersForViews(ArrayList<View> hidingViews) {
        for (View mView : hidingViews) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleControllerVisibility();
                }
            });
        }
    }

    private void handleControllerVisibility() {
        showControllerTemporary();
    }

    //============================================================================================
    // Messages
    //============================================================================================
    public static final class MediaPlayerEvent {
        public final int eventNo;
        public int mediaPosition;

        public MediaPlayerEvent(int eventNo, int mediaPosition) {
            this.eventNo = eventNo;
            this.mediaPosition = mediaPosition;
        }
    }

    /**
     * Inner class bound to the enclosing player, so it reads mIsAudioPlayer and mContext when each
     * message arrives. FADE_OUT hides the controllers and close button only for video, and only
     * when UtilitiesMP.isAccessibilityEnabled returns false. Any remaining FADE_OUT messages are
     * then cleared.
     */
    private class MessageHandler extends Handler {
        private final View mController;
        private final View mCloseButton;

        MessageHandler(View mContr, View closeButton) {
            this.mController = mContr;
            this.mCloseButton = closeButton;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!mIsAudioPlayer) {
                if (!UtilitiesMP.isAccessibilityEnabled(mContext)) {
                    switch (msg.what) {
                        case FADE_OUT:
                            mController.setVisibility(View.GONE);
                            mCloseButton.setVisibility(View.GONE);
                            break;
                    }
                }
            }
            try {
                removeMessages(FADE_OUT);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
        }
    }

    /**
     * Tracks the surface lifecycle. Destruction records whether playback was running or already
     * paused, and creation re-attaches the display for video and lets resumePlayer act on that
     * record.
     */
    class SurfaceImplementation implements SurfaceHolder.Callback {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            {
                if (mIsVideoPrepared) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mIsExplicitlyPaused = true;
                    }
                    else {
                        mIsAlreadyPaused = true;
                    }
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Audio playback needs no display, so the holder is not attached.
            if (!mIsAudioPlayer) {
                mPlayer.setDisplay(holder);
            }
            mIsSurfaceCreated = true;
            resumePlayer();
        }
    }

    /**
     * Polls mIsSurfaceCreated once per second, so loading starts up to about a second after the
     * surface appears, and loadVideo then runs on the UI thread. The Thread wrapper passed to
     * runOnUiThread is used only as a Runnable and is never started.
     */
    class WaitForSurfaceThread extends Thread{

        @Override
        public void run() {
            while (!mIsSurfaceCreated) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ((Activity) mContext).runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    loadVideo();
                }
            }));
        }
    }
}
