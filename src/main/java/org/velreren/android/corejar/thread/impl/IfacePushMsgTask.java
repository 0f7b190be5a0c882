/*
 * Requests pushMsg with the common query only; inherited paras leaves the reply as raw text.
 */
package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * Fetches push messages (iface/pushMsg).
 */
public class IfacePushMsgTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "pushMsg");
	}
}
