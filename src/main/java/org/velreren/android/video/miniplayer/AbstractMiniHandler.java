package org.velreren.android.video.miniplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of a floating mini view: every message is handed to the view's doInitData on the main
 * thread.
 */
public class AbstractMiniHandler extends Handler {
	protected AbstractMiniView mMiniView;

	public AbstractMiniHandler(AbstractMiniView miniView) {
		super(Looper.getMainLooper());
		mMiniView = miniView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (mMiniView != null) {
			mMiniView.doInitData(msg);
		}
	}
}
