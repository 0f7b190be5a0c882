package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * Reads the user's play records from the server (iface/getRc).
 */
public class IfaceGetRcTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "getRc");
	}
}
