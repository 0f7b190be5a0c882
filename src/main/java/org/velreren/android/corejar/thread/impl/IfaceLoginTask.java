/*
 * Sends only the shared device query to the login interface.
 */
package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * User login (iface/login).
 */
public class IfaceLoginTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		// Never null; always sent.
		return getIfaceUrl(context, "login");
	}
}
