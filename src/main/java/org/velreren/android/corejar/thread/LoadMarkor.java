package org.velreren.android.corejar.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.prisafen.xvideo.R;

/**
 * Process-wide loading marker. Tasks that ask for it call show() when they start and hide() when
 * they end; a progress dialog stands over the screen of the activity whose task runs while at
 * least one such task runs. onPause takes it down whatever the count.
 */
public class LoadMarkor {

	private static LoadMarkor _instance;

	protected Context mContext;
	private int mRunning = 0;
	private ProgressDialog mDialog;

	private LoadMarkor() {
	}

	/** The single instance; it shows the marker over the screen of the latest caller. */
	public static synchronized LoadMarkor getInstance(Context context) {
		if (_instance == null) {
			_instance = new LoadMarkor();
		}
		if (context != null) {
			_instance.mContext = context;
		}
		return _instance;
	}

	/** One more task is loading; the first one puts the marker up. */
	public synchronized void show() {
		if (mRunning++ == 0 && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			mDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.label_loading));
		}
	}

	/** One loading task has ended; the last one takes the marker down. The count never drops below zero. */
	public synchronized void hide() {
		if (mRunning > 0 && --mRunning == 0) {
			dismiss();
		}
	}

	/** Takes the marker down, e.g. when the screen that showed it goes away. */
	public synchronized void onPause() {
		mRunning = 0;
		dismiss();
	}

	private void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mContext = null;
	}
}
