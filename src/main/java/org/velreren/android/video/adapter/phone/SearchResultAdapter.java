/*
 * Shows search results with the poster-row look of PlayListAlbumAdapter, but rows come from a flat
 * list of albums in aObjList rather than from the parent's id list and map. There is no footer row
 * and no promotion slot, and both constructors pass false for isShowPlayingAlbum, so pops open
 * only on click. The ViewObject constructor fills only the parent's fields, so this adapter shows
 * nothing until setData(SearchResult) supplies a list.
 */
package org.velreren.android.video.adapter.phone;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import hessian.ViewObject;
import hessian._A;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.SearchResult;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.play.impl.ControlDetailPopPanel;
import org.velreren.android.video.thread.ImageDataAsyncTask;
import org.velreren.android.video.util.UIs;

public class SearchResultAdapter extends PlayListAlbumAdapter {

	protected List<_A> aObjList;
	protected SearchResult mSearchResult;
	protected final Pattern pattern = Pattern.compile("\\d[.]\\d{1}");

	public SearchResultAdapter(AbstractPlayActivity activity,
			ViewObject viewObject) {
		super(activity, viewObject, false);
	}

	public SearchResultAdapter(AbstractPlayActivity activity,
			SearchResult searchResult) {
		// Java resolves this call to the SearchResult overload below rather than the inherited
		// varargs setData, because a fixed-arity match is preferred.
		super(activity, null, false);
		setData(searchResult);
	}

	/**
	 * Replaces the list rather than appending to it; a null result leaves the current list in
	 * place. Always returns false.
	 */
	public boolean setData(SearchResult searchResult) {
		if (!StringUtils.isEmptyArray(searchResult) && searchResult != null) {
			aObjList = searchResult.aObjList;
		}
		return false;
	}

	@Override
	public int getCount() {
		return StringUtils.isEmptyList(aObjList) ? 0 : aObjList.size();
	}

	@Override
	public _A getItem(int position) {
		// Positions at or past the list size give null instead of throwing.
		return StringUtils.isEmptyList(aObjList) ? null
				: (position < aObjList.size() ? aObjList.get(position) : null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = UIs.inflateView(mActivity,
					R.layout.phone_adapter_category_album, null);
		}

		final _A aObj = getItem(position);
		if (aObj == null) {
			convertView = null;
		} else {
			convertView.setTag(aObj);
			setPosterText(convertView, aObj);
			TextView albumRank = (TextView) convertView
					.findViewById(R.id.phoneAlbumRank);
			if (albumRank != null) {
				// Same score rule as the parent, using the parent's PATTERN: "9.25" shows "9.2",
				// and no match or "0.0" shows the default score text.
				String score = aObj._sc;

				if (!StringUtils.isEmpty(score)) {
					Matcher m = PATTERN.matcher(score);
					if (m.find()) {
						score = m.group();
					} else {
						score = DEFAULT_SCORE;
					}

					if (score.equals(DEFAULT_SCORE)) {
						score = mActivity
								.getString(R.string.phone_detail_score_default);
					}
				} else {
					score = mActivity
							.getString(R.string.phone_detail_score_default);
				}
				albumRank.setVisibility(View.VISIBLE);
				albumRank.setText(score);
			}

			final ImageView albumAvator = (ImageView) convertView
					.findViewById(R.id.phoneAlbumAvator);

			if (albumAvator != null) {
				DebugLog.log(TAG, "aObj = " + aObj);
				// Search results load their poster from _img, not the v2_img used by the parent.
				albumAvator.setTag(aObj._img);
				// The placeholder goes first, so a recycled row doesn't keep the previous result's
				// poster during a download.
				albumAvator
						.setImageResource(R.drawable.phone_default_album_local);
				Drawable drawable = LogicVar.mImageCacheManager.getCache(aObj._img);
				if (drawable != null) {
					albumAvator.setImageDrawable(drawable);
				} else {

					ImageDataAsyncTask imageTask = new ImageDataAsyncTask(
							mActivity, null, albumAvator);
					imageTask.setTagCheckable(true);
					imageTask
							.execute(aObj._img,
									Integer.valueOf(R.drawable.phone_default_album_local));

				}
				albumAvator.setPadding(1, 1, 1, 1);
			}

			final View itemView = convertView;
			final int itemPosition = position;

			final ImageView showPopButton = (ImageView) convertView
					.findViewById(R.id.phoneShowPop);
			showPopButton.setTag(aObj);
			showPopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final View popContentView;
					// Pick the pop layout alignment by the item's place among the visible items
					if (mAdapterinterface.getFirstShowingPosition() == itemPosition) {
						popContentView = View.inflate(mActivity,
								R.layout.main_play_pop_align_left, null);
					} else if ((itemPosition - (mAdapterinterface
							.getFirstShowingPosition())) == 1) {
						popContentView = View.inflate(mActivity,
								R.layout.main_play_pop, null);
					} else {
						popContentView = View.inflate(mActivity,
								R.layout.main_play_pop_align_right, null);
					}
					DebugLog.log(TAG,
							"PlayListAlbumAdapter mPhoneShowPop clicked!");
					mAdapterinterface.clickShowPopEvent(itemView,
							itemPosition, popContentView);
					mControlDetailPopPanel = new ControlDetailPopPanel(
							mPlayActivity, mAdapterinterface, popContentView);
					// The tag is the album set on the button while binding; this adapter never
					// opens a pop on its own.
					mControlDetailPopPanel.onCreate(v.getTag());
				}
			});

		}
		return convertView;
	}
}
