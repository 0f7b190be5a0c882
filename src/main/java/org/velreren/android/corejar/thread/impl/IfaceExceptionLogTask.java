package org.velreren.android.corejar.thread.impl;

import android.content.Context;

import org.velreren.android.corejar.utils.StringUtils;

/**
 * Reports a playback failure (iface/exceptionLog). todo params: the info text (address and error),
 * the tv id, the album id and the server address.
 */
public class IfaceExceptionLogTask extends BaseIfaceDataTask {

	public IfaceExceptionLogTask() {
		super();
	}

	/** Null without the info text. */
	@Override
	protected String getUrl(Context context, Object... params) {
		if (StringUtils.isEmptyArray(params, 1) || params[0] == null) {
			return null;
		}
		return getIfaceUrl(context, "exceptionLog")
				+ "&info=" + StringUtils.encoding(String.valueOf(params[0]))
				+ "&tvid=" + (params.length > 1 && params[1] != null ? params[1] : "")
				+ "&aid=" + (params.length > 2 && params[2] != null ? params[2] : "")
				+ "&addr=" + StringUtils.encoding(params.length > 3 && params[3] != null ? String.valueOf(params[3]) : "");
	}
}
