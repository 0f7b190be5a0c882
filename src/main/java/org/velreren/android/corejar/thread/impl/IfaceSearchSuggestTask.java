package org.velreren.android.corejar.thread.impl;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.android.corejar.utils.StringUtils;

/**
 * Search suggestions (iface/suggest). todo params: the keyword and the number of suggestions.
 */
public class IfaceSearchSuggestTask extends BaseIfaceDataTask {

	public IfaceSearchSuggestTask() {
		super();
	}

	/** Null (no request) without a keyword; the size defaults to 10. */
	@Override
	protected String getUrl(Context context, Object... params) {
		if (StringUtils.isEmptyArray(params, 1) || params[0] == null) {
			return null;
		}
		Object size = StringUtils.isEmptyArray(params, 2) || params[1] == null ? "10" : params[1];
		return getIfaceUrl(context, "suggest") + "&keyword=" + StringUtils.encoding(String.valueOf(params[0]))
				+ "&size=" + size;
	}

	/** The suggestions joined with "\n", or null when there are none. */
	@Override
	public Object paras(Context context, Object raw) {
		JSONArray suggest = readArr(readResult(raw), "suggest");
		if (suggest == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < suggest.length(); i++) {
			Object item = suggest.opt(i);
			if (item == null || JSONObject.NULL.equals(item) || StringUtils.isEmpty(String.valueOf(item))) {
				continue;
			}
			String s = String.valueOf(item);
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(s.replace('\n', ' '));
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
