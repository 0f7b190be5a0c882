package org.velreren.android.corejar.thread;

import android.content.Context;

/**
 * Process-wide loading marker. Tasks that ask for it call show() when they start and hide() when
 * they end; the marker is up while at least one such task runs. onPause takes it down whatever the
 * count.
 */
public class LoadMarkor {

	private static LoadMarkor _instance;

	protected Context mContext;
	private int mRunning = 0;

	private LoadMarkor(Context context) {
		mContext = context;
	}

	/** The single instance; the application context of the first caller is kept. */
	public static synchronized LoadMarkor getInstance(Context context) {
		if (_instance == null) {
			_instance = new LoadMarkor(context == null ? null : context.getApplicationContext());
		}
		return _instance;
	}

	/** One more task is loading. */
	public synchronized void show() {
		mRunning++;
	}

	/** One loading task has ended. The count never drops below zero. */
	public synchronized void hide() {
		if (mRunning > 0) {
			mRunning--;
		}
	}

	/** True while a loading task runs and the marker was not taken down by onPause. */
	public synchronized boolean isShowing() {
		return mRunning > 0;
	}

	/** Takes the marker down, e.g. when the screen that showed it goes away. */
	public synchronized void onPause() {
		mRunning = 0;
	}
}
