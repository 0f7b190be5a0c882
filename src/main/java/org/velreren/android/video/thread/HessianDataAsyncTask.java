package org.velreren.android.video.thread;

import android.app.Activity;

import hessian.ViewObject;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.factory.CategoryFactory;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.thread.AbstractDataTask;
import org.velreren.android.corejar.thread.HttpHelper;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.video.LogicVar;

/**
 * Loads a ViewObject from the Hessian service and caches it locally.
 * <ul>
 * <li>type 2: the index page (op=index); execute params are not used except params[5], an
 * optional Boolean "store locally" flag.</li>
 * <li>type 6: one page of a channel (op=category); execute(Category, Byte, Boolean store
 * [, String hotType, String hotDateType]).</li>
 * </ul>
 * The ViewObject reaches the callback as objects[0]. Any failure gives onPostExecuteCallBack with
 * no arguments; when the request itself failed, onNetWorkException follows.
 */
public class HessianDataAsyncTask extends AbstractDataTask {

	public static final int TYPE_INDEX = 2;
	public static final int TYPE_CATEGORY = 6;

	private volatile boolean mNetWorkFailed = false;

	public HessianDataAsyncTask(Activity activity, int type, String tag, boolean ifLoadMarkor,
			IDataTask.AbsOnAnyTimeCallBack callBack) {
		super(activity, type, ifLoadMarkor, callBack);
		mNotifyRequestKey = tag;
	}

	@Override
	protected Object doInBackground(Object... params) {
		switch (mType) {
		case TYPE_INDEX:
			return getIndex(params);
		case TYPE_CATEGORY:
			return getCategory(params);
		default:
			return -1;
		}
	}

	/**
	 * The index page, stored under CategoryFactory.INDEX with the keys
	 * ViewObjectFactory.getLocalViewObject reads back.
	 */
	protected Object getIndex(Object... params) {
		Category index = CategoryFactory.INDEX;
		boolean store = StringUtils.isEmptyArray(params, 6) || !Boolean.FALSE.equals(params[5]);
		String url = Utility.uri(mActivity, index, true) + "&op=index";
		ViewObject vObj = request(url);
		if (vObj != null && store) {
			save(index, vObj);
		}
		return vObj;
	}

	/**
	 * One page of the channel in params[0]: cid is its _id, ids its hot-word category ids, page
	 * its mPageNo and sort its mSort. Stored under the category's id, sort and page.
	 */
	protected Object getCategory(Object... params) {
		if (StringUtils.isEmptyArray(params, 1) || !(params[0] instanceof Category)) {
			return -1;
		}
		Category cat = (Category) params[0];
		boolean store = StringUtils.isEmptyArray(params, 3) || !Boolean.FALSE.equals(params[2]);
		String hotType = StringUtils.isEmptyArray(params, 4) || params[3] == null ? "" : String.valueOf(params[3]);
		String hotDateType = StringUtils.isEmptyArray(params, 5) || params[4] == null ? "" : String.valueOf(params[4]);
		String url = new StringBuffer(Utility.uri(mActivity, cat, true)).append("&op=category")
				.append("&cid=").append(cat._id)
				.append("&ids=").append(cat.mCategoryId == null ? "" : StringUtils.encoding(String.valueOf(cat.mCategoryId)))
				.append("&page=").append(cat.mPageNo == null ? "" : StringUtils.encoding(cat.mPageNo))
				.append("&sort=").append(cat.mSort == null ? "" : StringUtils.encoding(cat.mSort))
				.append("&hot=").append(StringUtils.encoding(hotType))
				.append("&hotdate=").append(StringUtils.encoding(hotDateType))
				.append("&size=10").toString();
		ViewObject vObj = request(url);
		if (vObj != null && store) {
			save(cat, vObj);
		}
		return vObj;
	}

	/** The ViewObject of the reply, or null; a failed request also sets mNetWorkFailed. */
	private ViewObject request(String url) {
		try {
			Object result = HttpHelper.getHessian(url);
			if (result instanceof ViewObject) {
				return (ViewObject) result;
			}
			DebugLog.log(TAG, "not a ViewObject: " + result);
		} catch (Exception e) {
			mNetWorkFailed = true;
			DebugLog.log(TAG, "request failed: " + e);
		}
		return null;
	}

	/** Stores the page's album id list and its albums. A storage failure does not fail the task. */
	private void save(Category cat, ViewObject vObj) {
		try {
			if (LogicVar.mAlbumListOp != null && !StringUtils.isEmptyList(vObj.albumIdList)) {
				LogicVar.mAlbumListOp.addAlbumIdList(cat.mCategoryId, StringUtils.toInt(cat.mSort, -1),
						StringUtils.toInt(cat.mPageNo, -1), vObj.albumIdList);
			}
			if (LogicVar.mAlbumOp != null && !StringUtils.isEmptyMap(vObj.albumArray)) {
				LogicVar.mAlbumOp.addAndUpdateAlbumByMore(vObj.albumArray, null);
			}
		} catch (Exception e) {
			DebugLog.log(TAG, "storing failed: " + e);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mNetWorkFailed && mCallBack != null) {
			mCallBack.onNetWorkException();
		}
	}
}
