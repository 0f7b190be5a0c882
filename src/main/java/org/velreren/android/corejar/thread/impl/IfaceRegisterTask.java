/*
 * Registration carries only the shared query parameters that getIfaceUrl builds.
 */
package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * User registration (iface/register).
 */
public class IfaceRegisterTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "register");
	}
}
