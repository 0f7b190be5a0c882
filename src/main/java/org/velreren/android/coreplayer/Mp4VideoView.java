package org.velreren.android.coreplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Plain player view: a SurfaceView driving an android.media.MediaPlayer, with the sequencing of
 * android.widget.VideoView.
 * <ul>
 * <li>setVideoPath creates a new player and prepares it asynchronously at once; the surface is
 * attached whenever it exists.</li>
 * <li>start and seekTo before the player is prepared are remembered and applied once it is,
 * after the prepared listener has run.</li>
 * <li>stopPlayback releases the player but keeps the listeners.</li>
 * <li>Every listener receives the MediaPlayer that raised the event. A path that cannot be
 * opened is reported to the error listener, with that player, as MEDIA_ERROR_UNKNOWN.</li>
 * </ul>
 */
public class Mp4VideoView extends SurfaceView implements MediaContorl {
	protected final String TAG = getClass().getSimpleName();

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/** The state of the player, and the state the caller asked for. */
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private String mPath;
	/** A seek asked for before the player was prepared, in ms; 0 means none. */
	private int mSeekWhenPrepared;
	private int mCurrentBufferPercentage;
	private int mVideoWidth;
	private int mVideoHeight;
	/** When true the video fills the view instead of keeping its aspect. */
	private boolean mFillScreen = false;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Mp4VideoView(Context context) {
		super(context);
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Creates the player for a new path. TSVideoView supplies its own player here.
	 */
	protected MediaPlayer createMediaPlayer() {
		return new MediaPlayer();
	}

	/**
	 * Called after a player has been released.
	 */
	protected void onMediaPlayerReleased(MediaPlayer mp) {
	}

	/**
	 * The player currently held, or null before setVideoPath and after stopPlayback.
	 */
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	@Override
	public void setVideoPath(String path) {
		mPath = path;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Releases any current player, keeping the target state, and prepares a new one for mPath.
	 */
	private void openVideo() {
		if (mPath == null) {
			return;
		}
		release(false);
		final MediaPlayer mp = createMediaPlayer();
		mMediaPlayer = mp;
		mCurrentBufferPercentage = 0;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mp.setOnPreparedListener(mPreparedListener);
		mp.setOnVideoSizeChangedListener(mSizeChangedListener);
		mp.setOnCompletionListener(mCompletionListener);
		mp.setOnErrorListener(mErrorListener);
		mp.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mp.setOnSeekCompleteListener(mSeekCompleteListener);
		try {
			mp.setDataSource(mPath);
			if (mSurfaceHolder != null) {
				mp.setDisplay(mSurfaceHolder);
			}
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setScreenOnWhilePlaying(true);
			mp.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (Exception e) {
			// IOException, IllegalArgumentException, IllegalStateException, SecurityException
			DebugLog.log(TAG, "Unable to open " + mPath + ": " + e);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// Reported from the message loop, so the caller of setVideoPath finishes first.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	/**
	 * Releases the player. With clearTargetState the requested state goes back to idle too.
	 */
	private void release(boolean clearTargetState) {
		mHandler.removeCallbacksAndMessages(null);
		MediaPlayer mp = mMediaPlayer;
		if (mp != null) {
			mMediaPlayer = null;
			try {
				mp.reset();
			} catch (Exception e) {
				DebugLog.log(TAG, "reset: " + e);
			}
			mp.release();
			onMediaPlayerReleased(mp);
		}
		mCurrentState = STATE_IDLE;
		if (clearTargetState) {
			mTargetState = STATE_IDLE;
		}
	}

	@Override
	public void stopPlayback() {
		if (mMediaPlayer != null && isInPlaybackState()) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				DebugLog.log(TAG, "stop: " + e);
			}
		}
		release(true);
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		if (isInPlaybackState() && mCurrentState != STATE_PLAYING) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/** The position in ms, or 0 when no prepared player is held. */
	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/** The duration in ms, or -1 when no prepared player is held. */
	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getDuration();
		}
		return -1;
	}

	@Override
	public int getBufferPercentage() {
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public View getVideoView() {
		return this;
	}

	@Override
	public String getVersion() {
		return "android.media.MediaPlayer";
	}

	@Override
	public boolean toggleScreen() {
		mFillScreen = !mFillScreen;
		requestLayout();
		return mFillScreen;
	}

	@Override
	public String getSkipLastURL() {
		return mPath;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	@Override
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	@Override
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	/**
	 * Keeps the video aspect inside the space given, like VideoView; after toggleScreen the
	 * video fills it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (!mFillScreen && mVideoWidth > 0 && mVideoHeight > 0) {
			if (mVideoWidth * height > width * mVideoHeight) {
				// the video is wider than the space: fit the width
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				// the video is taller than the space: fit the height
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mp != mMediaPlayer) {
				return;
			}
			mCurrentState = STATE_PREPARED;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			// The listener may have stopped playback or opened another path.
			if (mp != mMediaPlayer) {
				return;
			}
			int seekToPosition = mSeekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
			requestLayout();
		}
	};

	private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (mp != mMediaPlayer) {
				return;
			}
			mVideoWidth = width;
			mVideoHeight = height;
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				requestLayout();
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mp != mMediaPlayer) {
				return;
			}
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/** Always reports the error as handled, so the player does not go on to completion. */
	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mp != mMediaPlayer) {
				return true;
			}
			DebugLog.log(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mp != mMediaPlayer) {
				return;
			}
			mCurrentBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	};

	private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mp != mMediaPlayer) {
				return;
			}
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	/** Attaches the surface to the player while it exists; playback does not wait for it. */
	private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};
}
