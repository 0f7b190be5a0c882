package org.velreren.android.video.play.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import hessian._A;
import hessian._T;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.control.ControlData;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.video.play.PlayTools;
import org.velreren.android.video.util.UIs;

/**
 * Episode grid of the playing album, in episode order. Cells show the episode number, or the
 * episode title for the one-column categories (3, 9 and 11); the playing episode's cell is
 * selected and activated, with green text. A tap on a cell closes the pops and plays that
 * episode.
 */
public class EpisodeAdapter extends BaseAdapter {
	/** Index of the playing episode (getT()) in the grid, 0 when it is not there. */
	public int mPlaySelectedPosition = 0;

	protected AbstractPlayActivity mActivity;
	protected List<_T> mEpisodes = new ArrayList<_T>();
	/** Whether cells show titles instead of numbers. */
	protected boolean mShowTitles;

	/**
	 * The episodes come from the stored episodes of albumId and from the playing album's tv map:
	 * its current and next episode and its episode list. The flag and the last argument are not
	 * used.
	 */
	public EpisodeAdapter(AbstractPlayActivity activity, boolean flag,
			int albumId, Object unused) {
		mActivity = activity;
		ControlData controlData = activity.getControlData();
		List<_T> stored = controlData == null ? null : controlData
				.getTvByAlbumId(albumId);
		if (!StringUtils.isEmptyList(stored)) {
			mEpisodes.addAll(stored);
		}
		if (activity.getA() != null && !StringUtils.isEmptyMap(activity.getA().tv)) {
			for (Object value : activity.getA().tv.values()) {
				if (value instanceof _T && indexOf(((_T) value)._id) < 0) {
					mEpisodes.add((_T) value);
				} else if (value instanceof List) {
					// The album's episode list, each entry "_id~_n~_od".
					for (Object entry : (List<?>) value) {
						String[] parts = String.valueOf(entry).split("~");
						_T t = new _T();
						t._id = StringUtils.toInt(parts[0], -1);
						t._n = parts.length > 1 ? parts[1] : "";
						t._od = parts.length > 2 ? StringUtils.toInt(parts[2], 0) : 0;
						if (indexOf(t._id) < 0) {
							mEpisodes.add(t);
						}
					}
				}
			}
		}
		Collections.sort(mEpisodes, new Comparator<_T>() {
			@Override
			public int compare(_T a, _T b) {
				return a._od < b._od ? -1 : (a._od == b._od ? 0 : 1);
			}
		});
		if (activity.getT() != null) {
			mPlaySelectedPosition = Math.max(0, indexOf(activity.getT()._id));
		}
		_A a = activity.getA();
		mShowTitles = a != null && (a._cid == 3 || a._cid == 9 || a._cid == 11);
	}

	protected int indexOf(int tvId) {
		for (int i = 0; i < mEpisodes.size(); i++) {
			if (mEpisodes.get(i)._id == tvId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return mEpisodes.size();
	}

	@Override
	public _T getItem(int position) {
		return mEpisodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position)._id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = UIs.inflateView(mActivity,
					R.layout.adapter_episode_item, null);
		}
		final _T t = getItem(position);
		// Episodes without an order number are numbered by their place in the grid.
		String number = String.valueOf(t._od > 0 ? t._od : position + 1);
		TextView text = (TextView) convertView.findViewById(R.id.adapterEpisodeText);
		text.setText(mShowTitles && !StringUtils.isEmpty(t._n) ? t._n : number);
		text.setGravity(mShowTitles ? Gravity.LEFT | Gravity.CENTER_VERTICAL
				: Gravity.CENTER);
		boolean selected = mActivity.getT() != null && mActivity.getT()._id == t._id;
		text.setTextColor(selected ? mActivity.getResources().getColor(
				R.color.qiyi_green) : Color.WHITE);
		// A GridView resets the selected state of its cells when it lays them out, so the playing
		// cell is marked activated as well.
		convertView.setSelected(selected);
		convertView.setActivated(selected);
		convertView.setTag(t);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playEpisode(t);
			}
		});
		return convertView;
	}

	/**
	 * Closes the detail pop and the panels, then plays t: the statistics are flushed and the
	 * player torn down as for the other play switches, and init loads the album at this episode.
	 * The episode that is already playing only closes the pops.
	 */
	protected void playEpisode(_T t) {
		if (PlayTools.ifNullExtraObject(mActivity) || PlayTools.ifNullUser(mActivity)) {
			return;
		}
		if (mActivity.mListPanel != null) {
			mActivity.mListPanel.closeControlDetailPop();
		}
		if (mActivity.getPlayUser().mControlPanel != null) {
			mActivity.getPlayUser().mControlPanel.dismissPanel();
		}
		if (mActivity.getT() != null && mActivity.getT()._id == t._id) {
			return;
		}
		// The play position is read while the current player still exists.
		if (mActivity.getStat() != null) {
			mActivity.getStat().setIsVideo3(1);
			mActivity.getStat().setPlayDuration(mActivity.getPlayUser().currentPlayPosition);
		}
		mActivity.uploadLocalCacheVV();
		if (mActivity.getBufferStatistics() != null) {
			mActivity.getBufferStatistics().setPlayDuration(
					mActivity.getPlayUser().currentPlayPosition);
			mActivity.setPingBackTask(new PingBackTask(mActivity, URLConstants
					.getKDB_LOG_URI(), 2, mActivity.getBufferStatistics().toString()));
			mActivity.uploadKDB();
		}
		mActivity.getPlayUser().panelOnPause();
		mActivity.getPlayUser().onProgressDrawing(0);
		mActivity.getPlayUser().onClickPause(true);
		mActivity.getPlayUser().setCanShowing(false);
		mActivity.getPlayUser().onDestroy(true);

		mActivity.setPlayAddr(null);
		mActivity.setT(t);
		mActivity.setNextT(null);
		mActivity.setD(null);
		// Same source as a tap in the album list: 3, with the list's category id in slot 2.
		Object[] forStatistics = new Object[4];
		forStatistics[0] = 3;
		if (mActivity.popCategory != null) {
			forStatistics[2] = mActivity.popCategory._id;
		}
		mActivity.getE().mForStatistics = forStatistics;
		mActivity.playFromType = 0;
		mActivity.init();
	}
}
