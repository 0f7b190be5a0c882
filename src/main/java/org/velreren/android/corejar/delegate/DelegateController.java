package org.velreren.android.corejar.delegate;

import android.app.Activity;

import hessian._A;
import hessian._T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.databaseAgent.AlbumRecordAgent;
import org.velreren.android.corejar.databaseAgent.TvRecordAgent;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.thread.HttpHelper;
import org.velreren.android.corejar.utils.StringUtils;

/**
 * Fetches albums from the Hessian service and keeps the local copies up to date through the
 * record agents. Its methods block and must run off the main thread, except asyncDbOperator,
 * which starts its own thread.
 */
public class DelegateController {

	protected static final String TAG = "DelegateController";

	protected Activity mActivity;
	/** Caller-supplied object, kept as given. */
	protected Object mObject;

	public DelegateController(Activity activity, Object object) {
		mActivity = activity;
		mObject = object;
	}

	/**
	 * GETs uri + "&amp;op=album&amp;aid=..&amp;tvid=..&amp;od=..&amp;ts=.." (null values are sent empty)
	 * and returns the _A read from the reply, with tv {0: current _T, 1: next _T}. The album is
	 * also stored through albumAgent. Returns null for an unknown album, a reply that is not an
	 * _A, or a failed request.
	 */
	public Object delegateGetAlbum(String uri, String aid, Object unused, String od, String tvId,
			String tsType, AlbumRecordAgent albumAgent, TvRecordAgent tvAgent) {
		if (uri == null || StringUtils.isEmpty(aid)) {
			return null;
		}
		String url = new StringBuffer(uri).append("&op=album")
				.append("&aid=").append(StringUtils.encoding(aid))
				.append("&tvid=").append(tvId == null ? "" : StringUtils.encoding(tvId))
				.append("&od=").append(od == null ? "" : StringUtils.encoding(od))
				.append("&ts=").append(tsType == null ? "" : StringUtils.encoding(tsType)).toString();
		Object result;
		try {
			result = HttpHelper.getHessian(url);
		} catch (Exception e) {
			DebugLog.log(TAG, "getAlbum failed: " + e);
			return null;
		}
		if (!(result instanceof _A)) {
			DebugLog.log(TAG, "getAlbum: no album for " + aid);
			return null;
		}
		_A aObj = (_A) result;
		if (albumAgent != null) {
			try {
				Map<Integer, Object> albumArray = new HashMap<Integer, Object>();
				albumArray.put(aObj._id, aObj);
				albumAgent.addAndUpdateAlbumByMore(albumArray, null);
			} catch (Exception e) {
				DebugLog.log(TAG, "caching album failed: " + e);
			}
		}
		return aObj;
	}

	/**
	 * Stores the episodes (_T values of a.tv) of the album on a background thread through
	 * tvAgent. Does nothing without an album, episodes or agent.
	 */
	public static void asyncDbOperator(Activity activity, final _A a, final TvRecordAgent tvAgent) {
		if (a == null || tvAgent == null || StringUtils.isEmptyMap(a.tv)) {
			return;
		}
		final List<_T> tvList = new ArrayList<_T>();
		for (Object value : a.tv.values()) {
			if (value instanceof _T) {
				tvList.add((_T) value);
			}
		}
		if (tvList.isEmpty()) {
			return;
		}
		final int albumId = a._id;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					tvAgent.addAndUpdateTvByMore(albumId, tvList);
				} catch (Exception e) {
					DebugLog.log(TAG, "storing episodes failed: " + e);
				}
			}
		}, "asyncDbOperator").start();
	}
}
