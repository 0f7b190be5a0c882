package org.velreren.android.corejar.thread.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.thread.HttpHelper;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.thread.LoadMarkor;
import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;

/**
 * Base of the JSON interface tasks. todo builds the url with getUrl on the calling thread, GETs it
 * on a worker thread and reports on the main thread: the reply text as objects[0] of
 * onPostExecuteCallBack, or onNetWorkException when there is no url or the request fails.
 * paras turns a reply into the task's result. One instance may run several requests at once.
 */
public abstract class BaseIfaceDataTask {

	protected final String TAG = getClass().getSimpleName();

	private static Handler mMainHandler;

	public BaseIfaceDataTask() {
	}

	/**
	 * Starts the request. params reach getUrl unchanged. cb may be null.
	 */
	public void todo(Context context, String key, final IDataTask.AbsOnAnyTimeCallBack cb, Object... params) {
		final String url = getUrl(context, params);
		final LoadMarkor markor = ifLoadMarkor() && context != null ? LoadMarkor.getInstance(context) : null;
		final String requestKey = key;
		Log("todo(" + requestKey + ", method " + getMethod() + "): " + url);
		if (markor != null) {
			markor.show();
		}
		if (cb != null) {
			cb.onPreExecuteCallBack();
		}
		if (url == null) {
			deliver(markor, cb, null, false);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				boolean ok = false;
				try {
					body = HttpHelper.getString(url);
					ok = true;
				} catch (IOException e) {
					Log("request failed(" + requestKey + "): " + e);
				} catch (RuntimeException e) {
					Log("request failed(" + requestKey + "): " + e);
				}
				deliver(markor, cb, body, ok);
			}
		});
	}

	/** Posts the outcome to the main thread. */
	private void deliver(final LoadMarkor markor, final IDataTask.AbsOnAnyTimeCallBack cb,
			final String body, final boolean ok) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (markor != null) {
					markor.hide();
				}
				if (cb == null) {
					return;
				}
				if (ok) {
					cb.onPostExecuteCallBack(body);
				} else {
					cb.onNetWorkException();
				}
			}
		});
	}

	private static synchronized Handler getMainHandler() {
		if (mMainHandler == null) {
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		return mMainHandler;
	}

	/** Turns a raw reply into the task's result; the base returns it unchanged. */
	public Object paras(Context context, Object raw) {
		return raw;
	}

	/** Whether the loading marker is up while a request of this task runs. */
	protected boolean ifLoadMarkor() {
		return false;
	}

	/** The interface's method id, used to tag the request in the log. */
	protected int getMethod() {
		return 0;
	}

	/** The request url built from params, or null when params are not enough. */
	protected abstract String getUrl(Context context, Object... params);

	/**
	 * The url of an interface: iface/&lt;name&gt;?key=&amp;id=&amp;version=&amp;ua=&amp;os=&amp;network=&amp;type=json, to which
	 * callers append "&amp;..." parameters.
	 */
	protected String getIfaceUrl(Context context, String name) {
		return new StringBuffer(URLConstants.getIFACE_URI()).append(name).append("?")
				.append("key=").append(StringUtils.encoding(QYVedioLib.param_mkey_phone))
				.append("&id=").append(StringUtils.encoding(Utility.getIMEI(context)))
				.append("&version=").append(StringUtils.encoding(Utility.getVersionName(context)))
				.append("&ua=").append(StringUtils.encoding(Utility.getMobileModel()))
				.append("&os=").append(StringUtils.encoding(Utility.getOSVersionInfo()))
				.append("&network=").append(StringUtils.encoding(NetWorkTypeUtils.getNetWorkType(context)))
				.append("&type=json").toString();
	}

	/**
	 * The "result" object of a reply {"response":{"header":{"respcode":0},"result":{...}}}, or
	 * null when the text is not such a reply or respcode is not 0.
	 */
	protected JSONObject readResult(Object raw) {
		if (!(raw instanceof String)) {
			return null;
		}
		try {
			JSONObject responseObj = readObj(new JSONObject((String) raw), "response");
			if (readInt(readObj(responseObj, "header"), "respcode", -1) != 0) {
				return null;
			}
			return readObj(responseObj, "result");
		} catch (Exception e) {
			Log("bad reply: " + e);
			return null;
		}
	}

	/** The object under key, or null when obj is null or holds no object there. */
	protected JSONObject readObj(JSONObject obj, String key) {
		return obj == null || key == null ? null : obj.optJSONObject(key);
	}

	/** The object at index, or null when arr is null or holds no object there. */
	protected JSONObject readObj(JSONArray arr, int index) {
		return arr == null ? null : arr.optJSONObject(index);
	}

	/** The array under key, or null. */
	protected JSONArray readArr(JSONObject obj, String key) {
		return obj == null || key == null ? null : obj.optJSONArray(key);
	}

	/** The int under key, or -1 when missing or not a number. */
	protected int readInt(JSONObject obj, String key) {
		return readInt(obj, key, -1);
	}

	/** The int under key (numbers and numeric text), or def when missing or not a number. */
	protected int readInt(JSONObject obj, String key, int def) {
		if (obj == null || key == null || obj.isNull(key)) {
			return def;
		}
		Object value = obj.opt(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The text under key, or "" when missing. */
	protected String readString(JSONObject obj, String key) {
		return readString(obj, key, "");
	}

	/** The text under key (other values as their text form), or def when missing or null. */
	protected String readString(JSONObject obj, String key, String def) {
		if (obj == null || key == null || obj.isNull(key)) {
			return def;
		}
		return String.valueOf(obj.opt(key));
	}

	protected void Log(String msg) {
		DebugLog.log(TAG, msg);
	}
}
