package org.velreren.android.video.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.velreren.android.video.view.HorizontalListView;

/**
 * Base adapter for the rows of a {@link HorizontalListView}. Subclasses bind a row and then pass
 * it through {@link #getView}, which gives it the list's height.
 */
public abstract class AbstractHoriBaseAdapter extends AbstractBaseAdapter {
	protected HorizontalListView mListView;

	public AbstractHoriBaseAdapter(Activity activity, HorizontalListView list) {
		super(activity, null);
		mListView = list;
	}

	/**
	 * No data by default; subclasses read their own arguments. Always returns false.
	 */
	@Override
	public boolean setData(Object... data) {
		return false;
	}

	/**
	 * The base pass over a row that a subclass has already bound: the row keeps its own width and
	 * gets the list's height (the height of its layout params when fixed, else its laid-out
	 * height, else MATCH_PARENT). Returns convertView, which may be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, getListHeight());
			} else {
				lp.height = getListHeight();
			}
			convertView.setLayoutParams(lp);
		}
		return convertView;
	}

	/** Called with the row the user tapped; does nothing by default. */
	public void onItemClick(View view) {
	}

	protected int getListHeight() {
		if (mListView != null) {
			ViewGroup.LayoutParams lp = mListView.getLayoutParams();
			if (lp != null && lp.height > 0) {
				return lp.height;
			}
			if (mListView.getHeight() > 0) {
				return mListView.getHeight();
			}
		}
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}
}
