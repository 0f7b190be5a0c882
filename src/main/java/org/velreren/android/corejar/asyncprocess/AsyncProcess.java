package org.velreren.android.corejar.asyncprocess;

import android.content.Context;

/**
 * One instance for the whole process. It keeps the application context it was first created with;
 * later calls return the same instance.
 */
public class AsyncProcess {
	private static AsyncProcess _instance;

	private final Context mContext;
	private final boolean mFlag;

	private AsyncProcess(Context context, boolean flag) {
		mContext = context == null ? null : context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		mFlag = flag;
	}

	/**
	 * Creates the instance on the first call; the arguments of later calls are ignored.
	 */
	public static synchronized AsyncProcess getInstance(Context context, boolean flag) {
		if (_instance == null) {
			_instance = new AsyncProcess(context, flag);
		}
		return _instance;
	}
}
