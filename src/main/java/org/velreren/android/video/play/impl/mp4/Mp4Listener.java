package org.velreren.android.video.play.impl.mp4;

import android.media.MediaPlayer;
import android.os.Message;

import org.velreren.android.coreplayer.AbstractControlListener;
import org.velreren.android.coreplayer.AbstractPlayActivity;

/**
 * Player events of the mp4/TS player. Prepared, completion and error go straight to the user;
 * buffering updates go through the user's handler as message 3 (arg1 = percent), so the buffer
 * overlay is updated on the handler's turn.
 */
public class Mp4Listener extends AbstractControlListener {

	public Mp4Listener(AbstractPlayActivity activity, Mp4User user) {
		super(activity, user);
	}

	/**
	 * Dropped once the user has no handler, that is after its teardown.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mUser != null && mUser.mControlHandler != null) {
			Message msg = mUser.mControlHandler.obtainMessage(3, percent, 0);
			mUser.mControlHandler.sendMessage(msg);
		}
	}
}
