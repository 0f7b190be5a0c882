package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * Uploads play records (iface/uploadRc).
 */
public class IfaceUploadRcTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "uploadRc");
	}
}
