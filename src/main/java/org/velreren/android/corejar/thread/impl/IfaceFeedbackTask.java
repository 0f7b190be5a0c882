package org.velreren.android.corejar.thread.impl;

import android.content.Context;

import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;

/**
 * Sends user feedback (iface/feedback). todo params: email, phone, content (already URL-encoded
 * by the caller), model, type, channel, ua.
 */
public class IfaceFeedbackTask extends BaseIfaceDataTask {

	public IfaceFeedbackTask() {
		super();
	}

	/** Null without at least the content. An empty model is replaced by this device's model. */
	@Override
	protected String getUrl(Context context, Object... params) {
		if (StringUtils.isEmptyArray(params, 3)) {
			return null;
		}
		String model = param(params, 3);
		if (StringUtils.isEmpty(model)) {
			model = Utility.getMobileModel();
		}
		// The feedback's own type and the caller's ua take the place of the common ones.
		return getIfaceUrl(context, "feedback").replaceFirst("&ua=[^&]*", "").replace("&type=json", "")
				+ "&email=" + StringUtils.encoding(param(params, 0))
				+ "&phone=" + StringUtils.encoding(param(params, 1))
				+ "&content=" + param(params, 2)
				+ "&model=" + StringUtils.encoding(model)
				+ "&type=" + StringUtils.encoding(param(params, 4))
				+ "&channel=" + StringUtils.encoding(param(params, 5))
				+ "&ua=" + StringUtils.encoding(param(params, 6));
	}

	/** params[i] as text, "" when absent. */
	private static String param(Object[] params, int i) {
		return params.length > i && params[i] != null ? String.valueOf(params[i]) : "";
	}
}
