/*
 * Asks for hot words with the shared query parameters alone, and paras passes replies through
 * unchanged.
 */
package org.velreren.android.corejar.thread.impl;

import android.content.Context;

/**
 * Search hot words (iface/searchHotWords).
 */
public class IfaceSearchHotWordsTask extends BaseIfaceDataTask {

	@Override
	protected String getUrl(Context context, Object... params) {
		return getIfaceUrl(context, "searchHotWords");
	}
}
