package org.velreren.android.corejar.thread;

import android.app.Activity;
import android.os.AsyncTask;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Base of the background data tasks. The work runs in doInBackground; its result reaches the
 * callback on the main thread as objects[0]. A null result, or a negative Integer, is a failure
 * and is reported as onPostExecuteCallBack with no arguments.
 */
public abstract class AbstractDataTask extends AsyncTask<Object, Integer, Object> implements IDataTask {

	protected final String TAG = getClass().getSimpleName();

	/** Request type 2: fetch an album (getAlbum). */
	protected static final int TYPE_GET_ALBUM = 2;

	protected Activity mActivity;
	protected int mType;
	protected String mNotifyRequestKey;
	protected IDataTask.AbsOnAnyTimeCallBack mCallBack;
	/** Whether the loading marker is up while this task runs. */
	protected boolean mIfLoadMarkor;
	/** When true, a result that arrives after the activity finished is dropped. */
	protected boolean mIfCheckActivity = false;
	/** When true, the result is written to the debug log. */
	protected boolean mIfLogResult = false;

	public AbstractDataTask(Activity activity, int type, boolean ifLoadMarkor,
			IDataTask.AbsOnAnyTimeCallBack callBack) {
		mActivity = activity;
		mType = type;
		mIfLoadMarkor = ifLoadMarkor;
		mCallBack = callBack;
	}

	/**
	 * Sets how the result is delivered: ifCheckActivity drops results that arrive after the
	 * activity finished, ifLogResult writes the result to the debug log.
	 */
	public void setSigned(boolean ifCheckActivity, boolean ifLogResult) {
		mIfCheckActivity = ifCheckActivity;
		mIfLogResult = ifLogResult;
	}

	/** Fetches an album; the base has no source and returns the failure value -1. */
	protected Object getAlbum(Object... params) {
		return -1;
	}

	/** Type 2 runs getAlbum; any other type has no work in the base and fails with -1. */
	@Override
	protected Object doInBackground(Object... params) {
		if (mType == TYPE_GET_ALBUM) {
			return getAlbum(params);
		}
		return -1;
	}

	@Override
	protected void onPreExecute() {
		if (mIfLoadMarkor && mActivity != null) {
			LoadMarkor.getInstance(mActivity).show();
		}
		if (mCallBack != null) {
			mCallBack.onPreExecuteCallBack();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mIfLoadMarkor && mActivity != null) {
			LoadMarkor.getInstance(mActivity).hide();
		}
		if (mIfLogResult) {
			DebugLog.log(TAG, "result(" + mNotifyRequestKey + "): " + result);
		}
		if (mCallBack == null) {
			return;
		}
		if (mIfCheckActivity && (mActivity == null || mActivity.isFinishing())) {
			return;
		}
		if (isFailure(result)) {
			mCallBack.onPostExecuteCallBack();
		} else {
			mCallBack.onPostExecuteCallBack(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (mIfLoadMarkor && mActivity != null) {
			LoadMarkor.getInstance(mActivity).hide();
		}
	}

	/** A null result or a negative Integer means the task failed. */
	protected static boolean isFailure(Object result) {
		return result == null || (result instanceof Integer && ((Integer) result).intValue() < 0);
	}
}
