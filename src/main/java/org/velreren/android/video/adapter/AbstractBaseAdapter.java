/*
 * Base for list adapters that bind album data into views: subclasses pass in the Activity and
 * ViewObject and then call the protected setText, setVisibility and setPosterText helpers while
 * building rows. The helpers look child views up by resource id and skip their work when the view
 * or arguments are missing. The getFocus methods read id, picture and title from an _S object and
 * return a fallback for any other type.
 */
package org.velreren.android.video.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import hessian.ViewObject;
import hessian._A;
import hessian._S;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.video.thread.ImageDataAsyncTask;
import org.velreren.android.video.util.UIs;

public abstract class AbstractBaseAdapter extends BaseAdapter implements
		IAdapter {
	/**
	 * Public and never assigned here, so it stays null unless a subclass or caller sets it.
	 */
	public ImageDataAsyncTask mImageTask;

	protected static final int TEXT_SIMPLE_LINES = 1;
	protected static final int TEXT_MULTI_LINES = 2;
	protected ViewObject mViewObject;

	protected Activity mActivity;

	protected boolean mbusy = false;
	/**
	 * Static, so one default poster bitmap is shared by every adapter instance.
	 */
	public static Bitmap mAlbumAvatorBitmap;
	protected final int DEFAULT_ON_NO_DATA = 3;
	protected final String TAG = getClass().getSimpleName();

	public AbstractBaseAdapter(Activity activity, ViewObject viewObject) {
		super();
		this.mActivity = activity;
		this.mViewObject = viewObject;
		// Decoded only while still null, so the first constructed adapter loads the default image
		// and later ones reuse it.
		if (mAlbumAvatorBitmap == null) {
			mAlbumAvatorBitmap = UIs.resource2Bitmap(activity,
					R.drawable.phone_album_default);
		}
	}

	public void setbusy(boolean busy) {
		this.mbusy = busy;
	}

	/**
	 * Returns a four-slot array with only slot 0 filled (the boxed category id); slots 1 to 3 stay
	 * null for the caller to fill.
	 */
	protected Object[] getForStatistics(int _cid) {
		Object[] object = new Object[4];
		object[0] = _cid;
		return object;
	}

	/**
	 * Does nothing when no arguments are given or the TextView is not found. With _strId 0 it
	 * shows the first argument through maskNull; otherwise it formats the string resource with all
	 * arguments and trims the result.
	 */
	protected void setText(View _v, int _tvId, int _strId, Object... _txt) {
		if (!StringUtils.isEmptyArray(_txt)) {
			TextView txt = (TextView) _v.findViewById(_tvId);
			if (txt != null) {
				// A first argument that StringUtils.isEmpty reports as empty is replaced with ""
				// before it is shown or formatted.
				if (StringUtils.isEmpty(String.valueOf(_txt[0])))
					_txt[0] = "";
				txt.setText(_strId == 0 ? StringUtils.maskNull(String
						.valueOf(_txt[0])) : mActivity.getString(_strId, _txt)
						.trim());
			}
		}
	}

	protected void Log(Object msg) {
		DebugLog.log(TAG, msg);
	}


	protected void setPosterText(View _v, _A a) {
		if (_v != null && a != null) {

			setText(_v, R.id.phoneAlbumTitle, 0, a._t);
			TextView albumTitle = (TextView) _v
					.findViewById(R.id.phoneAlbumTitle);
			// Categories 5, 7 and 10 get a two-line title and hide the PS line; every other
			// category uses one title line and shows it.
			switch (a._cid) {
			case 5:
			case 7:
			case 10:
				albumTitle.setLines(TEXT_MULTI_LINES);
				albumTitle.setMaxLines(TEXT_MULTI_LINES);
				setVisibility(_v, R.id.phoneAlbumPS, View.GONE);
				break;
			case 2:
			case 4:
				// The update label appears only when p_s lies strictly between 0 and _tvs; for
				// example p_s 3 with _tvs 20 formats album_update with "3", while p_s 20 or 0
				// falls back to tvfcs.
				if (a.p_s < a._tvs && a.p_s > 0) {
					albumTitle.setLines(TEXT_SIMPLE_LINES);
					albumTitle.setMaxLines(TEXT_SIMPLE_LINES);
					setText(_v, R.id.phoneAlbumPS, R.string.album_update,
							String.valueOf(a.p_s));
					setVisibility(_v, R.id.phoneAlbumPS, View.VISIBLE);
				} else {
					albumTitle.setLines(TEXT_SIMPLE_LINES);
					albumTitle.setMaxLines(TEXT_SIMPLE_LINES);
					setVisibility(_v, R.id.phoneAlbumPS, View.VISIBLE);
					setText(_v, R.id.phoneAlbumPS, 0, a.tvfcs);
				}
				break;
			default:
				albumTitle.setLines(TEXT_SIMPLE_LINES);
				albumTitle.setMaxLines(TEXT_SIMPLE_LINES);
				setVisibility(_v, R.id.phoneAlbumPS, View.VISIBLE);
				setText(_v, R.id.phoneAlbumPS, 0, a.tvfcs);
				break;
			}
		}
	}

	/**
	 * Same choice as the View overload but on a TextView already in hand, without replacing an
	 * empty first argument and without trimming.
	 */
	protected void setText(TextView txt, int _strId, Object... _txt) {
		if (txt != null && !StringUtils.isEmptyArray(_txt)) {
			txt.setText(_strId == 0 ? StringUtils.maskNull(String
					.valueOf(_txt[0])) : mActivity.getString(_strId, _txt));
		}
	}

	protected void setVisibility(View _v, int _r, int vs) {
		// The view is looked up twice; a missing id leaves the tree unchanged.
		if (_v != null && _v.findViewById(_r) != null)
			_v.findViewById(_r).setVisibility(vs);
	}

	protected void setVisibility(final View view, final int visible) {
		if (view != null)
			view.setVisibility(visible);
	}

	/**
	 * Returns the album id of an _S as a string, or null when the object is not an _S or has no
	 * album.
	 */
	public String getFocusId(Object o) {
		String val = null;
		if (o != null && o instanceof _S) {
			_A a = ((_S) o)._a;
			if (a != null) {
				val = String.valueOf(a._id);
			}
		}
		return val;
	}

	public String getFocusPic(Object o) {
		String val = null;
		if (o != null && o instanceof _S) {
			val = ((_S) o).f_p;
		}
		return val;
	}

	/**
	 * Unlike the id and picture getters, a non-_S object yields "" rather than null.
	 */
	public String getFocusTitle(Object o) {
		String val = "";
		if (o != null && o instanceof _S) {
			val = ((_S) o).f_t;
		}
		return val;
	}
}
