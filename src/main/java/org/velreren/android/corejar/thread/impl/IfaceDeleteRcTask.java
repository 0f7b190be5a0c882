package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * Deletes play records on the server (iface/deleteRc).
 */
public class IfaceDeleteRcTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "deleteRc");
	}
}
