package org.velreren.android.coreplayer;

import android.media.MediaPlayer;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Receives the player events of a MediaContorl and forwards them to the user's hooks. The player
 * that raised an event is passed on unchanged, so a user can tell player errors (non-null mp)
 * from errors it raises itself with a null mp.
 */
public abstract class AbstractControlListener implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
	protected final String TAG = getClass().getSimpleName();
	protected AbstractPlayActivity mActivity;
	protected AbstractUser mUser;

	public AbstractControlListener(AbstractPlayActivity activity, AbstractUser user) {
		mActivity = activity;
		mUser = user;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mUser != null) {
			mUser.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mUser != null) {
			mUser.onCompletion(mp);
		}
	}

	/**
	 * Always returns true: the user handles the error, so the player must not go on to report
	 * completion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DebugLog.log(TAG, "onError what=" + what + " extra=" + extra);
		if (mUser != null) {
			mUser.onError(mp, what, extra);
		}
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		DebugLog.log(TAG, "onSeekComplete");
	}

	/**
	 * Passes the buffered percentage (0..100) straight to the user. Subclasses may route it
	 * through the user's handler instead.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mUser != null) {
			mUser.changeTSBufferedPercents(percent);
		}
	}
}
