package org.velreren.android.video.thread;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.thread.HttpHelper;
import org.velreren.android.video.LogicVar;

/**
 * Loads one image off the UI thread and shows it in an ImageView.
 * execute(String url, Integer defaultResId): the url is downloaded and decoded in the background
 * and put into LogicVar.mImageCacheManager. On the UI thread the image, or defaultResId when it
 * could not be loaded, is set on the view. With tag checking on, nothing is set once the view's
 * tag no longer equals the url (the view was recycled for another item).
 */
public class ImageDataAsyncTask extends AsyncTask<Object, Void, Drawable> {
	protected final String TAG = getClass().getSimpleName();

	private final Activity mActivity;
	private final ImageView mImageView;
	private boolean isTagCheckable = false;
	private String mUrl;
	private int mDefaultResId = 0;

	/**
	 * The second argument is not used.
	 */
	public ImageDataAsyncTask(Activity activity, Object unused, ImageView imageView) {
		mActivity = activity;
		mImageView = imageView;
	}

	public void setTagCheckable(boolean tagCheckable) {
		isTagCheckable = tagCheckable;
	}

	/**
	 * params[0] is the url, params[1] the default resource id (optional). Returns null when the url
	 * is empty or the image cannot be downloaded or decoded.
	 */
	@Override
	protected Drawable doInBackground(Object... params) {
		if (params == null || params.length < 1 || params[0] == null) {
			return null;
		}
		mUrl = String.valueOf(params[0]);
		if (params.length > 1 && params[1] instanceof Integer) {
			mDefaultResId = (Integer) params[1];
		}
		if (mUrl.length() == 0) {
			return null;
		}
		if (LogicVar.mImageCacheManager != null) {
			Drawable cached = LogicVar.mImageCacheManager.getCache(mUrl);
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = download(mUrl);
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = new BitmapDrawable(mActivity == null ? null : mActivity.getResources(), bitmap);
		if (LogicVar.mImageCacheManager != null) {
			LogicVar.mImageCacheManager.putCache(mUrl, drawable);
		}
		return drawable;
	}

	/** GETs the url and decodes the body; null on any failure or a reply other than 2xx. */
	private Bitmap download(String url) {
		try {
			byte[] body = HttpHelper.get(url);
			return BitmapFactory.decodeByteArray(body, 0, body.length);
		} catch (Exception e) {
			DebugLog.log(TAG, "image load failed: " + url + " " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		if (mImageView == null) {
			return;
		}
		if (isTagCheckable && (mUrl == null || !mUrl.equals(mImageView.getTag()))) {
			return;
		}
		if (drawable != null) {
			mImageView.setImageDrawable(drawable);
		} else if (mDefaultResId != 0) {
			mImageView.setImageResource(mDefaultResId);
		}
	}
}
