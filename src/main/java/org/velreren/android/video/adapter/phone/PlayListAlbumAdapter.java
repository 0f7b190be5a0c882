/*
 * Backs the album list on the play screen. setData turns a ViewObject into an ordered list of
 * album id strings, taken from prefecture 0, and an id-to-album map; getView draws each id as a
 * poster row, with a trailing footer that either requests more data or hides itself. When
 * Constants.setTopFlagForDownload is set, position 0 is a promotion slot marked by the "tuiguang"
 * id. Each row's pop button asks the host, through Adapterinterface, for the first visible
 * position and then opens a ControlDetailPopPanel; with isShowPlayingAlbum set, the playing
 * album's row opens its pop once on its own.
 */
package org.velreren.android.video.adapter.phone;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import hessian.ViewObject;
import hessian._A;
import hessian._S;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.Prefecture;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.adapter.AbstractBaseAdapter;
import org.velreren.android.video.factory.ViewObjectFactory;
import org.velreren.android.video.play.impl.ControlDetailPopPanel;
import org.velreren.android.video.thread.ImageDataAsyncTask;
import org.velreren.android.video.util.Constants;
import org.velreren.android.video.util.UIs;

public class PlayListAlbumAdapter extends AbstractBaseAdapter {
	/**
	 * Implemented by the host list: getFirstShowingPosition picks the pop alignment, and
	 * clickShowPopEvent receives the row, its position and the inflated pop content before the
	 * panel is built.
	 */
	public interface Adapterinterface {
		int getFirstShowingPosition();

		void clickShowPopEvent(View item, int position,

		View popContent);

		void clickClosePopEvent();
	}

	/**
	 * Digits, a dot and one digit, found anywhere in the score: "8.75" yields "8.7" and "10.0"
	 * yields "10.0". Scores without that shape fall back to DEFAULT_SCORE.
	 */
	protected final Pattern PATTERN = Pattern.compile("\\d+[.]\\d{1}");
	protected final String DEFAULT_SCORE = "0.0";
	protected static int mConvertViewHeight;
	/**
	 * Keyed by int album id; values are _A or _S, and getItem unwraps an _S to its _a.
	 */
	protected Map<Integer, Object> mAlbumArray;
	protected ViewObject mViewObject;
	/**
	 * Row order as strings; entry 0 may be the "tuiguang" marker. The list is never cleared, so
	 * each setData call appends its page of ids.
	 */
	protected List<String> mAlbumIdList;
	protected Map<Integer, Prefecture> pMap;
	protected AbstractPlayActivity mPlayActivity;
	boolean isShowPlayingAlbum = false;
	protected Adapterinterface mAdapterinterface = null;
	public ControlDetailPopPanel mControlDetailPopPanel;

	/**
	 * A null argument is ignored. The click and auto-open paths in getView call mAdapterinterface
	 * without a check, so it must be set before those run.
	 */
	public void setInterface(Adapterinterface adapterInterface) {
		if (adapterInterface != null) {
			mAdapterinterface = adapterInterface;
		}
	}

	public PlayListAlbumAdapter(AbstractPlayActivity activity,
			ViewObject viewObject, boolean showPlayingAlbum) {
		super(activity, null);
		mViewObject = viewObject;
		mPlayActivity = activity;
		isShowPlayingAlbum = showPlayingAlbum;
		setData(viewObject);
	}

	@Override
	public boolean setData(Object... dataArray) {
		if (!StringUtils.isEmptyArray(dataArray)) {
			mViewObject = (ViewObject) dataArray[0];
			if (mViewObject != null) {
				pMap = ViewObjectFactory.getPrefectures(mViewObject, false);
				if (!StringUtils.isEmptyMap(pMap) && pMap.get(0) != null) {
					if (mAlbumIdList == null) {
						mAlbumIdList = new ArrayList<String>();
					}
					DebugLog.log(TAG, "mAlbumIdList before = " + mAlbumIdList);
					mAlbumIdList.addAll(pMap.get(0).albumIdList);
					// Example: ids [11, 12, 13], playing album 12, flag on: removing gives [11,
					// 13], the marker makes [tuiguang, 11, 13], and inserting at 1 gives
					// [tuiguang, 12, 11, 13]; with the flag off the result is [12, 11, 13]. remove
					// drops only the first matching string.
					if (isShowPlayingAlbum) {
						// Move the playing album to the top, after the promotion slot if any
						if (mAlbumIdList.contains(mPlayActivity.getA()._id + "")) {
							mAlbumIdList.remove(mPlayActivity.getA()._id + "");
						}
						// The marker is added only when the head is not one already, so pages
						// merged after the first don't add a second marker.
						if (Constants.setTopFlagForDownload
								&& (mAlbumIdList.isEmpty() || !mAlbumIdList.get(0).endsWith("tuiguang"))) {
							mAlbumIdList.add(0, "tuiguang");
						}
						if (Constants.setTopFlagForDownload) {
							mAlbumIdList.add(1, mPlayActivity.getA()._id + "");
						} else {
							mAlbumIdList.add(0, mPlayActivity.getA()._id + "");
						}
					} else {
						if (Constants.setTopFlagForDownload
								&& (mAlbumIdList.isEmpty() || !mAlbumIdList.get(0).endsWith("tuiguang"))) {
							mAlbumIdList.add(0, "tuiguang");
						}
					}
					DebugLog.log(TAG, "mAlbumIdList after = " + mAlbumIdList);
				}
				// Created when null or empty and otherwise kept, so albums from earlier pages stay
				// reachable by id.
				if (StringUtils.isEmptyMap(mAlbumArray)) {
					mAlbumArray = new HashMap<Integer, Object>();
				}
				if (!StringUtils.isEmptyMap(mViewObject.albumArray)) {
					// The playing album goes in first, so putAll lets the ViewObject's own entry
					// for the same id replace it.
					if (isShowPlayingAlbum) {
						mAlbumArray.put(mPlayActivity.getA()._id,
								mPlayActivity.getA());
					}
					mAlbumArray.putAll(mViewObject.albumArray);
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		// The ids plus the footer. With no ids the count is 3: two placeholder rows with the
		// default poster, plus the footer.
		return StringUtils.isEmptyList(mAlbumIdList) ? 3 : mAlbumIdList.size() + 1;
	}

	@Override
	public _A getItem(int position) {
		_A aObj = null;
		if (!StringUtils.isEmptyList(mAlbumIdList)
				&& !StringUtils.isEmptyMap(mAlbumArray)) {
			// Non-numeric ids such as the marker parse to -1. position must be below the id list
			// size; getView never asks for the footer's position.
			Object item = mAlbumArray.get(StringUtils.toInt(
					mAlbumIdList.get(position), -1));
			aObj = item instanceof _S ? ((_S) item)._a : (_A) item;
		}
		return aObj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The footer is the last position and is inflated fresh on each call instead of reusing
		// convertView.
		if (position == getCount() - 1) {
			convertView = UIs.inflateView(mActivity, R.layout.phone_more_data,
					null);
			if (ViewObjectFactory.hasMore(mViewObject, mPlayActivity.popCategory)) {
				mPlayActivity.mListPanel.showMoreData();
			} else {
				convertView.setVisibility(View.GONE);
			}
		} else {
			if (convertView == null) {
				convertView = UIs.inflateView(mActivity,
						R.layout.phone_adapter_category_album, null);
			}

			// This holds whenever the flag is on, even with no ids, where the first placeholder
			// row becomes the promotion slot.
			if (Constants.setTopFlagForDownload && position == 0) {
				// Promotion slot: show its background and hide the album content
				RelativeLayout topBg = (RelativeLayout) convertView
						.findViewById(R.id.phoneAlbumTopBg);
				RelativeLayout hideView = (RelativeLayout) convertView
						.findViewById(R.id.phoneAlbumLayout);

				topBg.setBackgroundResource(R.drawable.tuiguang_bg);
				hideView.setVisibility(View.INVISIBLE);
			} else {
				// A view recycled from the promotion slot gets its album look back
				convertView.findViewById(R.id.phoneAlbumTopBg).setBackgroundResource(0);
				convertView.findViewById(R.id.phoneAlbumLayout).setVisibility(View.VISIBLE);
				final _A aObj = getItem(position);
				if (aObj == null) {
					final ImageView albumAvator = (ImageView) convertView
							.findViewById(R.id.phoneAlbumAvator);
					if (albumAvator != null) {
						albumAvator.setTag(null);
						albumAvator
								.setImageResource(R.drawable.phone_default_album_local);
					}
				} else {
					convertView.setTag(aObj);
					setPosterText(convertView, aObj);
					TextView albumRank = (TextView) convertView
							.findViewById(R.id.phoneAlbumRank);
					if (albumRank != null) {
						String score = aObj._sc;

						// Besides the pattern's fallback, an exact "0.0" match also shows the
						// default score text, so "0.05" ends up as that text too.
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
						albumAvator.setTag(aObj.v2_img);
						// The placeholder is set before the cache lookup, so a recycled row never
						// keeps the previous album's poster while a download runs.
						albumAvator
								.setImageResource(R.drawable.phone_default_album_local);
						Drawable drawable = LogicVar.mImageCacheManager
								.getCache(aObj.v2_img);
						if (drawable != null) {
							albumAvator.setImageDrawable(drawable);
						} else {

							ImageDataAsyncTask imageTask = new ImageDataAsyncTask(
									mActivity, null, albumAvator);
							imageTask.setTagCheckable(true);
							imageTask
									.execute(
											aObj.v2_img,
											Integer.valueOf(R.drawable.phone_default_album_local));

						}
						albumAvator.setPadding(1, 1, 1, 1);
					}
					final View itemView = convertView;
					final int itemPosition = position;
					// Used only by the automatic opening below; the click handler inflates its own
					// view at click time.
					final View popContentView = View.inflate(mActivity,
							R.layout.main_play_pop_align_left, null);
					final ImageView showPopButton = (ImageView) convertView
							.findViewById(R.id.phoneShowPop);
					showPopButton.setTag(aObj);
					showPopButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DebugLog.log(TAG,
									"PlayListAlbumAdapter mPhoneShowPop clicked!");
							final View popContentView;
							// Pick the pop layout alignment by the item's place among the visible items
							if (mAdapterinterface.getFirstShowingPosition() == itemPosition) {
								popContentView = View
										.inflate(
												mActivity,
												R.layout.main_play_pop_align_left,
												null);
							} else if ((itemPosition - (mAdapterinterface
									.getFirstShowingPosition())) == 1) {
								popContentView = View.inflate(mActivity,
										R.layout.main_play_pop, null);
							} else {
								popContentView = View
										.inflate(
												mActivity,
												R.layout.main_play_pop_align_right,
												null);
							}

							mAdapterinterface.clickShowPopEvent(itemView,
									itemPosition, popContentView);
							mControlDetailPopPanel = new ControlDetailPopPanel(
									mPlayActivity, mAdapterinterface,
									popContentView);
							// The tag is the album set on the button while binding.
							mControlDetailPopPanel.onCreate(v.getTag());
						}
					});
					// The pop opens automatically once, for the playing album's position (1 after
					// the promotion slot, else 0), and the flag is then cleared. Clearing it also
					// stops later setData calls from moving the playing album to the top.
					if (isShowPlayingAlbum && position == (Constants.setTopFlagForDownload ? 1 : 0)) {
						mAdapterinterface.clickShowPopEvent(itemView,
								itemPosition, popContentView);
						mControlDetailPopPanel = new ControlDetailPopPanel(
								mPlayActivity, mAdapterinterface,
								popContentView);
						// Unlike the click path, this passes the album directly, with a second
						// "true" argument.
						mControlDetailPopPanel.onCreate(aObj, "true");
						isShowPlayingAlbum = false;
					}

				}

			}

		}
		return convertView;
	}

}
