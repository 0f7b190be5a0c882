/*
 * Implements the player's ControlData interface by forwarding play-record, episode and album
 * lookups to the LogicVar operation objects, taking the user id from the login state in
 * QYVedioLib. The download, favorite, share and login methods have empty bodies or return false,
 * null or 0, so callers get no data or action from them. Record lookups by album or episode pass a
 * null uid when nobody is logged in, while getUserID returns an empty string in that case.
 */
package org.velreren.android.video.playImpl;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import hessian._A;
import hessian._T;

import java.util.List;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.model.DownloadObject;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.model.UserInfo;
import org.velreren.android.coreplayer.control.ControlData;
import org.velreren.android.video.IQiyiKey;
import org.velreren.android.video.LogicVar;

public class PlayerControlData implements ControlData {
	/**
	 * Looks up by album id and the caller's uid only; no title is passed on.
	 */
	@Override
	public RC getLocalRCByAlbumIDAndAlbumTitle(int albumID,
			String uid) {
		return LogicVar.mRCOp.getLocalRCByAlbumID(albumID, uid);
	}

	@Override
	public RC getLocalRCByAlbumID(int albumID) {
		// uid stays null when nobody is logged in, unlike getUserID, which returns an empty
		// string.
		String uid = null;
		if (UserInfo.isLogin(null)) {
			uid = QYVedioLib.mUserInfo.mLoginResponse.uid;
		}
		return LogicVar.mRCOp.getLocalRCByAlbumID(albumID, uid);

	}

	@Override
	public void initLoginParam(Activity activity) {
		
	}

	@Override
	public RC getLocalRcByTvID(int tvID) {
		// Uses the same login-based uid choice as getLocalRCByAlbumID, null when logged out.
		String uid = null;
		if (UserInfo.isLogin(null)) {
			uid = QYVedioLib.mUserInfo.mLoginResponse.uid;
		}
		return LogicVar.mRCOp.getLocalRcByTvID(tvID, uid);
	}
	
	@Override
	public void userLogin(Handler handler, String uid, String password) {
		
	}
	
	@Override
	public List<_T> getTvByTvIdAndAlbumId(int tv_id, int albumID, boolean isNext, String[] fields) {
		// The isNext flag and field list reach the episode operation unchanged.
		return LogicVar.mTvOp.getTvByTvIdAndAlbumId(tv_id, albumID, isNext, fields);
	}

	@Override
	public _A get_A(int id, String[] needFieldArray, boolean next) {
		// needFieldArray and next are passed to the album operation as given.
		return LogicVar.mAlbumOp.get_A(id, needFieldArray, next);
	}

	@Override
	public List<_T> getTvByAlbumId(int id) {
		return LogicVar.mTvOp.getTvByAlbumId(id);
	}

	@Override
	public _T getTvByAlbumId(int id, int num) {
		return LogicVar.mTvOp.getTvByAlbumId(id, num);
	}

	@Override
	public String getTsType() {
		return QYVedioLib.mInitApp.tsType;
	}

	@Override
	public void saveOrUpdateRc(Activity activity, RC rc, boolean isAlbumType) {
		// The save is skipped when the record operation object is not set; the activity argument
		// is not used.
		if (LogicVar.mRCOp != null)
			LogicVar.mRCOp.saveOrUpdate(rc , isAlbumType);
	}

	@Override
	public String getMKEY_PHONE() {
		return IQiyiKey.PARAM_MKEY_PHONE;
	}

	@Override
	public String getUserID() {
		// Returns the empty string rather than null when no user is logged in.
		String uid = "";
		if (UserInfo.isLogin(null)) {
			uid = QYVedioLib.mUserInfo.mLoginResponse.uid;
		}
		return uid;
	}
	
	@Override
	public boolean addDownloadVideo(Handler handler, Activity activity, _A a, _T t, String playAddr, View tvPlayControlDownload) {
		// Always reports that no download was added.
		return false;
	}
	
	@Override
	public DownloadObject isFinishDownloadByAlbumIdAndEpisode(int albumid, int episode) {
		return null;
	}
	
	@Override
	public DownloadObject isFinishDownloadByAlbumIdAndTvId(int albumid, int tvid) {
		return null;
	}

	@Override
	public void share(Activity activity, Handler playHandler, _T t, View rootView) {
	}
	
	@Override
	public int saveOrUpdateFavor(_A a, _T t) {
		return 0;
	}
	
	@Override
	public List<Object> getFavors(int album_id, int tvId) {
		return null;
	}

	@Override
	public List<Object> getFavors(int albumId) {
		return null;
	}

	@Override
	public void deleteFavorByAlbumId(int album_id, int tvId) {}

	@Override
	public void deleteFavorByAlbumId(int albumId) {
	}

	@Override
	public void addOtherDownloadVideo(Handler handler, Activity activity,
			BaseAdapter adapter, int albumId, int touxinTvId, int selectedIndex) {
	}

	@Override
	public DownloadObject getDownloadObjectByTvId(int tvId) {
		return null;
	}

	@Override
	public DownloadObject getDownloadAlbumid(int albumId){
		return null;
	}
	
	
	
	protected static final String TAG = PlayerControlData.class.getSimpleName();
}
