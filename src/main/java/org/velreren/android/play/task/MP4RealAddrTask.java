package org.velreren.android.play.task;

import android.content.Context;

import org.json.JSONObject;
import org.velreren.android.corejar.thread.impl.BaseIfaceDataTask;
import org.velreren.android.corejar.utils.StringUtils;

/**
 * Resolves an episode's address (_T.url) to its playable address. todo(ctx, key, cb, url) GETs
 * the url, whose reply is {"l":"&lt;playable address&gt;"}; paras extracts that address.
 */
public class MP4RealAddrTask extends BaseIfaceDataTask {

	public MP4RealAddrTask() {
		super();
	}

	/** params[0] is the address to look up; null (no request) when it is missing or empty. */
	@Override
	protected String getUrl(Context context, Object... params) {
		if (StringUtils.isEmptyArray(params, 1) || params[0] == null) {
			return null;
		}
		String url = String.valueOf(params[0]);
		return StringUtils.isEmpty(url) ? null : url;
	}

	/** The "l" value of the reply, or null when the reply has none. */
	@Override
	public Object paras(Context context, Object raw) {
		if (!(raw instanceof String)) {
			return null;
		}
		try {
			String addr = readString(new JSONObject((String) raw), "l", null);
			return StringUtils.isEmpty(addr) ? null : addr;
		} catch (Exception e) {
			Log("bad address reply: " + e);
			return null;
		}
	}
}
