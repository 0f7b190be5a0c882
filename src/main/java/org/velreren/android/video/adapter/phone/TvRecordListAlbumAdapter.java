package org.velreren.android.video.adapter.phone;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.adapter.AbstractBaseAdapter;
import org.velreren.android.video.thread.ImageDataAsyncTask;
import org.velreren.android.video.util.UIs;

/**
 * Play records for the record gallery, in the order given (newest first). Each item shows the
 * poster, the title and how far the video was watched, and carries its RC as the view tag.
 */
public class TvRecordListAlbumAdapter extends AbstractBaseAdapter {
	protected List<RC> mRecords = new ArrayList<RC>();

	/** A null list gives no items. */
	public TvRecordListAlbumAdapter(AbstractPlayActivity activity, List<RC> records) {
		super(activity, null);
		setData(records);
	}

	/** Replaces the records with data[0], a List of RC (null for none). Always returns false. */
	@SuppressWarnings("unchecked")
	@Override
	public boolean setData(Object... data) {
		mRecords.clear();
		if (!StringUtils.isEmptyArray(data) && data[0] instanceof List) {
			for (Object o : (List<Object>) data[0]) {
				if (o instanceof RC) {
					mRecords.add((RC) o);
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mRecords.size();
	}

	@Override
	public RC getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = UIs.inflateView(mActivity,
					R.layout.adapter_tv_record_item, null);
		}
		RC rc = getItem(position);
		convertView.setTag(rc);
		// The episode name is the more precise title; the album name stands in when it is empty.
		setText(convertView, R.id.adapterRecordTitle, 0,
				StringUtils.isEmpty(rc.videoName) ? rc.albumName : rc.videoName);
		TextView progress = (TextView) convertView
				.findViewById(R.id.adapterRecordProgress);
		progress.setText(getProgressText(rc));

		ImageView poster = (ImageView) convertView
				.findViewById(R.id.adapterRecordPoster);
		// As in PlayListAlbumAdapter: the tag holds the image url, and the placeholder shows until
		// the cached or downloaded picture replaces it.
		poster.setTag(rc._img);
		poster.setImageResource(R.drawable.phone_default_album_local);
		if (!StringUtils.isEmpty(rc._img)) {
			Drawable drawable = LogicVar.mImageCacheManager == null ? null
					: LogicVar.mImageCacheManager.getCache(rc._img);
			if (drawable != null) {
				poster.setImageDrawable(drawable);
			} else {
				ImageDataAsyncTask imageTask = new ImageDataAsyncTask(
						mActivity, null, poster);
				imageTask.setTagCheckable(true);
				imageTask.execute(rc._img,
						Integer.valueOf(R.drawable.phone_default_album_local));
			}
		}
		return convertView;
	}

	/**
	 * "Finished" for a play time of 0, else the play time, followed by the duration when it is
	 * known.
	 */
	protected String getProgressText(RC rc) {
		if (rc.videoPlayTime <= 0) {
			return mActivity.getString(R.string.adapter_record_finished);
		}
		if (rc.videoDuration > 0) {
			return mActivity.getString(R.string.adapter_record_progress,
					formatTime(rc.videoPlayTime), formatTime(rc.videoDuration));
		}
		return mActivity.getString(R.string.adapter_record_progress_no_duration,
				formatTime(rc.videoPlayTime));
	}

	/** Seconds as "m:ss", or "h:mm:ss" from one hour on. */
	protected static String formatTime(long seconds) {
		long h = seconds / 3600;
		long m = seconds / 60 % 60;
		long s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format(
				"%d:%02d", m, s);
	}
}
