/*
 * Fetches album data as an AbstractDataTask. doInBackground forwards its parameters to getAlbum.
 * getAlbum maps the positional parameters onto a DelegateController call and passes along the
 * album and TV record agents from the QYVedioLib singleton.
 */
package org.velreren.android.play.task;

import android.app.Activity;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.delegate.DelegateController;
import org.velreren.android.corejar.factory.CategoryFactory;
import org.velreren.android.corejar.thread.AbstractDataTask;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;

/**
 * 获取专辑数据的请求
 * 
 */
public class GetAblmTask extends AbstractDataTask {
	private QYVedioLib libInstance;

	public GetAblmTask(Activity activityContext,
			String notifyRequestKey, IDataTask.AbsOnAnyTimeCallBack abscallBack) {
		super(activityContext, 2, false, abscallBack);
		libInstance = QYVedioLib.getInstance();
		mNotifyRequestKey = notifyRequestKey;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return getAlbum(params);
	}

	@Override
	protected Object getAlbum(Object... params) {
		// When StringUtils.isEmptyArray reports fewer than the two required parameters, the method
		// returns -1 instead of a delegate result.
		if (StringUtils.isEmptyArray(params, 2))
			return -1;
		setSigned(false, true);
		DelegateController controller = new DelegateController(mActivity, null);

		// params[0] is required. params[4], params[2] and params[3] are optional, each guarded by
		// its own length check and defaulting to null, null and "" respectively. They are passed
		// in that order, not in index order.
		return controller.delegateGetAlbum(Utility.uri(mActivity,
				CategoryFactory.INDEX, true), (String) params[0], null,
				StringUtils.isEmptyArray(params, 5) ? null
						: (String) params[4], StringUtils.isEmptyArray(
						params, 3) ? null : (String) params[2], StringUtils
						.isEmptyArray(params, 4) ? "" : (String) params[3],
				libInstance.getAlbumRecordAgent(), libInstance
						.getTvRecordAgent());
	}
}
