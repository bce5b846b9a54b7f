// Stand-in for exomedia 4's com.devbrackets.android.exomedia.ui.widget.VideoView (that exomedia
// version is not available here). It plays on android.media.MediaPlayer into a SurfaceView, with a
// preview image over it until playback starts, and no controls of its own. Seeks and starts asked
// for before the media is prepared are kept and applied once it is; a start asked for stays asked
// for across a new video path, so a source switch goes on playing.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

public class VideoView extends RelativeLayout {
    private static final String TAG = "VideoView";

    private final VideoSurface surfaceView;
    private final ImageView previewImageView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private Uri videoUri;
    private boolean prepared;
    private boolean playRequested;
    private long requestedSeek = -1;
    private float playbackSpeed = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferUpdateListener onBufferUpdateListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new VideoSurface(context);
        LayoutParams centered = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        centered.addRule(CENTER_IN_PARENT);
        addView(surfaceView, centered);
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImageView.setVisibility(GONE);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    public void setPreviewImage(int resourceId) {
        previewImageView.setImageResource(resourceId);
        previewImageView.setVisibility(VISIBLE);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /** Opens the video and prepares it in the background; a file path without scheme works too. */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        prepared = false;
        requestedSeek = -1;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (requestedSeek >= 0) {
                    mp.seekTo((int) requestedSeek);
                    requestedSeek = -1;
                }
                if (playRequested) {
                    startPlayer();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferUpdateListener != null) {
                    onBufferUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                surfaceView.setVideoSize(width, height);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled here, so MediaPlayer does not report a completion after the error.
                Log.e(TAG, "Playback error " + what + "/" + extra + " for " + videoUri);
                prepared = false;
                return true;
            }
        });
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Unable to open " + uri, e);
        }
    }

    public void start() {
        playRequested = true;
        if (prepared) {
            startPlayer();
        }
    }

    private void startPlayer() {
        mediaPlayer.start();
        if (playbackSpeed != 1f) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
        }
        previewImageView.setVisibility(GONE);
    }

    public void pause() {
        playRequested = false;
        // MediaPlayer may pause only what has started.
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Starts the current video again from its beginning; false when there is no video. */
    public boolean restart() {
        if (videoUri == null) {
            return false;
        }
        seekTo(0);
        start();
        return true;
    }

    public void seekTo(long milliSeconds) {
        if (prepared) {
            mediaPlayer.seekTo((int) milliSeconds);
        } else {
            requestedSeek = milliSeconds;
        }
    }

    /** Before the video is prepared, the position a seek asked for, else 0. */
    public long getCurrentPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return requestedSeek >= 0 ? requestedSeek : 0;
    }

    /** 0 until the video is prepared. */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** Kept for the next start; applied now if playing (on MediaPlayer a new speed also resumes). */
    public boolean setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        return true;
    }

    /** Stops and forgets the video; a new one can be set afterwards. */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        videoUri = null;
        prepared = false;
        playRequested = false;
        requestedSeek = -1;
    }

    /** Frees the player; setting a video afterwards makes a new one. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playRequested = false;
    }

    /** A SurfaceView that keeps the video's aspect ratio inside the space it is given. */
    private static class VideoSurface extends SurfaceView {
        private int videoWidth;
        private int videoHeight;

        VideoSurface(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {
                if ((long) videoWidth * height > (long) width * videoHeight) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
