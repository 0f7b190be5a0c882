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

	void initLoginParam(Activity activity);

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

	void saveOrUpdateRc(Activity activity, RC rc, boolean isAlbumType);

	String getMKEY_PHONE();

	/** The logged-in user's id, "" when logged out. */
	String getUserID();

	boolean addDownloadVideo(Handler handler, Activity activity, _A a, _T t, String playAddr,
			View tvPlayControlDownload);

	/** A finished download of the album's episode, or null. */
	DownloadObject isFinishDownloadByAlbumIdAndEpisode(int albumid, int episode);

	/** A finished download of the album's episode with this tv id, or null. */
	DownloadObject isFinishDownloadByAlbumIdAndTvId(int albumId, int tvId);

	void share(Activity activity, Handler playHandler, _T t, View rootView);

	/** A result above 0 means saved. */
	int saveOrUpdateFavor(_A a, _T t);

	List<Object> getFavors(int album_id, int tvId);

	List<Object> getFavors(int albumId);

	void deleteFavorByAlbumId(int album_id, int tvId);

	void deleteFavorByAlbumId(int albumId);

	void addOtherDownloadVideo(Handler handler, Activity activity, BaseAdapter adapter,
			int albumId, int touxinTvId, int selectedIndex);

	/** A finished download of the episode, or null. */
	DownloadObject getDownloadObjectByTvId(int tvId);

	DownloadObject getDownloadAlbumid(int albumId);
}
