/*
 * Only the shared device and network query parameters go with this request.
 */
package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * Help and about text (iface/helpAbout).
 */
public class IfaceHelpAboutTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "helpAbout");
	}
}
