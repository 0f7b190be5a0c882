package org.velreren.android.video.adapter.phone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.video.adapter.AbstractBaseAdapter;
import org.velreren.android.video.util.UIs;

/**
 * Rows of search suggestions. The suggestions arrive as one string with one suggestion per line;
 * each row shows one and carries its text in the view tag.
 */
public class SearchSuggestApdater extends AbstractBaseAdapter {
	protected List<String> mSuggestions = new ArrayList<String>();

	public SearchSuggestApdater(AbstractPlayActivity activity, String suggestions) {
		super(activity, null);
		setData(suggestions);
	}

	/**
	 * Replaces the rows with the lines of data[0], a String; blank lines are skipped. Always
	 * returns false.
	 */
	@Override
	public boolean setData(Object... data) {
		mSuggestions.clear();
		if (!StringUtils.isEmptyArray(data) && data[0] instanceof String) {
			for (String line : ((String) data[0]).split("\n")) {
				if (line.trim().length() > 0) {
					mSuggestions.add(line.trim());
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mSuggestions.size();
	}

	@Override
	public String getItem(int position) {
		return mSuggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = UIs.inflateView(mActivity,
					R.layout.adapter_search_suggest_item, null);
		}
		String suggestion = getItem(position);
		((TextView) convertView.findViewById(R.id.adapterSuggestText))
				.setText(suggestion);
		convertView.setTag(suggestion);
		return convertView;
	}
}
