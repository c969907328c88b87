// Stand-in for EasyVideoPlayer, which is not served: a view that plays a Uri through Android's
// MediaPlayer on a surface. A start() before the player is prepared plays once it is.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class EasyVideoPlayer extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final MediaPlayer mPlayer = new MediaPlayer();
    private EasyVideoCallback mCallback;
    private boolean mAutoPlay;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a bare SurfaceView is added here, with no playback controls, unlike the library's
        // player, which draws its own play button and seek bar over the video.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    public void setCallback(EasyVideoCallback callback) {
        mCallback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setSource(Uri source) {
        mPrepared = false;
        mPlayer.reset();
        try {
            mPlayer.setDataSource(getContext(), source);
            mCallback.onPreparing(this);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            mCallback.onError(this, e);
        }
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
            mCallback.onStarted(this);
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mCallback.onPaused(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mCallback.onPrepared(this);
        if (mAutoPlay || mStartWhenPrepared) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCallback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mCallback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mPlayer.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The dialog that holds the player is gone: stop playing.
        pause();
        super.onDetachedFromWindow();
    }
}
