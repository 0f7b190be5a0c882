/*
 * Sends only the shared query parameters, and the inherited paras returns replies unchanged.
 */
package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * Acknowledges a push message (iface/pushMsgPingback).
 */
public class IfacePushMsgPingback extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		// Ignores params and is never null.
		return getIfaceUrl(context, "pushMsgPingback");
	}
}
