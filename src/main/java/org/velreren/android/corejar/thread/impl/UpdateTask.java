/*
 * Asks the update interface using only the shared device query; the reply reaches callbacks
 * unparsed.
 */
package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * App update check (iface/update).
 */
public class UpdateTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "update");
	}
}
