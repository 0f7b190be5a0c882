package org.velreren.android.coreplayer.control;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import hessian._A;
import hessian._T;

import java.util.List;

import org.velreren.android.corejar.model.DownloadObject;
import org.velreren.android.corejar.model.RC;

/**
 * The data the player needs from the app: watch records, episodes and albums, plus the login,
 * download, favourite and share hooks.
 */
public interface ControlData {
	/** The watch record of an album for the given uid. */
	RC getLocalRCByAlbumIDAndAlbumTitle(int albumID, String uid);

	/** The watch record of an album for the current user. */
	RC getLocalRCByAlbumID(int albumID);

	void initLoginParam(Activity mActivity);

	/** The watch record of an episode for the current user. */
	RC getLocalRcByTvID(int tvID);

	void userLogin(Handler handler, String uid, String password);

	/** [0] is the episode tv_id of the album, [1] the next one when isNext. */
	List<_T> getTvByTvIdAndAlbumId(int tv_id, int albumID, boolean isNext, String[] fields);

	/** The album, with its episode list in tv when next is true. */
	_A get_A(int id, String[] needFieldArray, boolean next);

	List<_T> getTvByAlbumId(int id);

	_T getTvByAlbumId(int id, int num);

	/** Comma list of the TS types the server offers; empty when TS is off. */
	String getTsType();

	void saveOrUpdateRc(Activity mActivity, RC rc, boolean actLikeSmallChange);

	String getMKEY_PHONE();

	/** The logged-in user's id, "" when logged out. */
	String getUserID();

	boolean addDownloadVideo(Handler mHandler, Activity mActivity, _A a, _T mT, String playAddr,
			View tvPlayControlDownload);

	/** A finished download of the album's episode, or null. */
	DownloadObject isFinishDownloadByAlbumIdAndEpisode(int albumid, int tvid);

	/** A finished download of the album's episode with this tv id, or null. */
	DownloadObject isFinishDownloadByAlbumIdAndTvId(int albumId, int tvId);

	void share(Activity mActivity, Handler mHandlerPlay, _T mT, View mRootView);

	/** A result above 0 means saved. */
	int saveOrUpdateFavor(_A a, _T mT);

	List<Object> getFavors(int album_id, int uid);

	List<Object> getFavors(int uid);

	void deleteFavorByAlbumId(int album_id, int uid);

	void deleteFavorByAlbumId(int uid);

	void addOtherDownloadVideo(Handler mHandler, Activity mActivity, BaseAdapter mAdapter,
			int albumId, int touxinTvId, int selectedIndex);

	/** A finished download of the episode, or null. */
	DownloadObject getDownloadObjectByTvId(int tvId);

	DownloadObject getDownloadAlbumid(int albumId);
}
