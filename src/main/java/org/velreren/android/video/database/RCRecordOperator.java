package org.velreren.android.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.model.RC;
import org.velreren.android.video.database.adapter.AppAdapter;

/**
 * 播放记录操作类: local play records (RC) in rc_tbl, one record per album and user. A null uid
 * and "" (not logged in) are the same user.
 */
public class RCRecordOperator {

	private AppAdapter appAdapter;
	/** Serialises the read-then-write upsert, so two saves of one album cannot both insert. */
	private static final Object WRITE_LOCK = new Object();
	public static final String TABLE_NAME = "rc_tbl";
	/**
	 * Column order is load-bearing for CREATE_TABLE_SQL. Columns 1 to 15 are named after the RC
	 * fields they hold. Add new columns only at the end.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {
			"id", //0
			"albumId", //1
			"tvId", //2
			"userId", //3
			"addtime", //4
			"videoPlayTime", //5
			"videoDuration", //6
			"channelId", //7
			"terminalId", //8
			"nextTvid", //9
			"videoName", //10
			"albumName", //11
			"nextVideoUrl", //12
			"_img", //13
			"_sc", //14
			"tvfcs" //15
	};
	/**
	 * Positions 1, 2 and 4 to 9 are integer columns; 3 and 10 to 15 are text columns.
	 */
	public static final String CREATE_TABLE_SQL = new StringBuffer().append("create table ")
			.append(TABLE_NAME)
			.append("(")
			.append(TABLE_COLUMNS[0]).append(" integer primary key, ")
			.append(TABLE_COLUMNS[1]).append(" integer, ")
			.append(TABLE_COLUMNS[2]).append(" integer, ")
			.append(TABLE_COLUMNS[3]).append(" text, ")
			.append(TABLE_COLUMNS[4]).append(" integer, ")
			.append(TABLE_COLUMNS[5]).append(" integer, ")
			.append(TABLE_COLUMNS[6]).append(" integer, ")
			.append(TABLE_COLUMNS[7]).append(" integer, ")
			.append(TABLE_COLUMNS[8]).append(" integer, ")
			.append(TABLE_COLUMNS[9]).append(" integer, ")
			.append(TABLE_COLUMNS[10]).append(" text, ")
			.append(TABLE_COLUMNS[11]).append(" text, ")
			.append(TABLE_COLUMNS[12]).append(" text, ")
			.append(TABLE_COLUMNS[13]).append(" text, ")
			.append(TABLE_COLUMNS[14]).append(" text, ")
			.append(TABLE_COLUMNS[15]).append(" text);").toString();

	/** Lookups and the upsert filter on the album id. */
	public static final String CREATE_INDEX_SQL = AppAdapter.createIndex(TABLE_NAME, TABLE_COLUMNS[1]);

	/** Newest first; rows written in the same second keep the later write first. */
	private static final String ORDER_BY_NEWEST = TABLE_COLUMNS[4] + " desc, " + TABLE_COLUMNS[0] + " desc";

	public RCRecordOperator(Context context) {
		appAdapter = new AppAdapter(context);
	}

	private static String maskUid(String uid) {
		return uid == null ? "" : uid;
	}

	/**
	 * All records of the user, newest first by addtime. Returns an empty list when there are none
	 * or the database cannot be read, so callers can hand it straight to a list adapter.
	 */
	public List<RC> getLocalRc(String uid) {
		List<RC> rcList = query(TABLE_COLUMNS[3] + "=?", new String[] { maskUid(uid) }, null);
		return rcList == null ? new ArrayList<RC>() : rcList;
	}

	/**
	 * The user's record of the album, or null when there is none or the read fails.
	 */
	public RC getLocalRCByAlbumID(int albumId, String uid) {
		List<RC> rcList = query(TABLE_COLUMNS[1] + "=? and " + TABLE_COLUMNS[3] + "=?",
				new String[] { String.valueOf(albumId), maskUid(uid) }, "1");
		return (rcList == null || rcList.size() < 1) ? null : rcList.get(0);
	}

	/**
	 * The user's newest record whose last played episode is tvId, or null when there is none or the
	 * read fails.
	 */
	public RC getLocalRcByTvID(int tvId, String uid) {
		List<RC> rcList = query(TABLE_COLUMNS[2] + "=? and " + TABLE_COLUMNS[3] + "=?",
				new String[] { String.valueOf(tvId), maskUid(uid) }, "1");
		return (rcList == null || rcList.size() < 1) ? null : rcList.get(0);
	}

	/**
	 * Returns null when the database cannot be opened or the read fails.
	 */
	private List<RC> query(String selection, String[] selectionArgs, String limit) {
		List<RC> rcList = new ArrayList<RC>();
		Cursor c = null;
		try {
			appAdapter.openWithReadMethod();
			if (!appAdapter.isOpen()) {
				return null;
			}
			c = appAdapter.query(true, TABLE_NAME, TABLE_COLUMNS, selection, selectionArgs,
					null, null, ORDER_BY_NEWEST, limit);
			if (c == null) {
				return null;
			}
			while (c.moveToNext()) {
				rcList.add(cursor2RC(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (appAdapter != null) {
				appAdapter.release(c);
			}
		}
		return rcList;
	}

	/**
	 * Stores the record, replacing the user's earlier record of the same album (so the album keeps
	 * only its last played episode and position). isAlbumType (true for channels 2 and 4) does not
	 * change the key. Returns the update or insert result, -1 for a null record or cursor, and -3
	 * when the database cannot be opened or the write fails.
	 */
	public int saveOrUpdate(RC rc, boolean isAlbumType) {
		if (rc == null) {
			return -1;
		}
		String selection = TABLE_COLUMNS[1] + "=? and " + TABLE_COLUMNS[3] + "=?";
		String[] selectionArgs = new String[] { String.valueOf(rc.albumId), maskUid(rc.userId) };
		synchronized (WRITE_LOCK) {
			return saveOrUpdateLocked(rc, selection, selectionArgs);
		}
	}

	private int saveOrUpdateLocked(RC rc, String selection, String[] selectionArgs) {
		Cursor c = null;
		long result = 0;
		try {
			appAdapter.openWithWriteMethod();
			if (!appAdapter.isOpen()) {
				return -3;
			}
			c = appAdapter.query(true, TABLE_NAME, new String[] { TABLE_COLUMNS[0] },
					selection, selectionArgs, null, null, null, null);
			ContentValues values = rc2ContentValues(rc);
			if (c != null) {
				if (c.moveToNext()) {//修改
					result = appAdapter.update(TABLE_NAME, values, selection, selectionArgs);
				} else {//增加
					result = appAdapter.insert(TABLE_NAME, values);
				}
			} else {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		} finally {
			if (appAdapter != null) {
				appAdapter.release(c, true);
			}
		}
		return (int) result;
	}

	/** Every field is written, so an update replaces the whole record. A null userId is stored as "". */
	private ContentValues rc2ContentValues(RC rc) {
		ContentValues values = new ContentValues();
		values.put(TABLE_COLUMNS[1], rc.albumId);
		values.put(TABLE_COLUMNS[2], rc.tvId);
		values.put(TABLE_COLUMNS[3], maskUid(rc.userId));
		values.put(TABLE_COLUMNS[4], rc.addtime);
		values.put(TABLE_COLUMNS[5], rc.videoPlayTime);
		values.put(TABLE_COLUMNS[6], rc.videoDuration);
		values.put(TABLE_COLUMNS[7], rc.channelId);
		values.put(TABLE_COLUMNS[8], rc.terminalId);
		values.put(TABLE_COLUMNS[9], rc.nextTvid);
		values.put(TABLE_COLUMNS[10], rc.videoName);
		values.put(TABLE_COLUMNS[11], rc.albumName);
		values.put(TABLE_COLUMNS[12], rc.nextVideoUrl);
		values.put(TABLE_COLUMNS[13], rc._img);
		values.put(TABLE_COLUMNS[14], rc._sc);
		values.put(TABLE_COLUMNS[15], rc.tvfcs);
		return values;
	}

	private RC cursor2RC(Cursor c) {
		RC rc = new RC();
		rc.albumId = c.getInt(c.getColumnIndex(TABLE_COLUMNS[1]));
		rc.tvId = c.getInt(c.getColumnIndex(TABLE_COLUMNS[2]));
		rc.userId = c.getString(c.getColumnIndex(TABLE_COLUMNS[3]));
		rc.addtime = c.getLong(c.getColumnIndex(TABLE_COLUMNS[4]));
		rc.videoPlayTime = c.getLong(c.getColumnIndex(TABLE_COLUMNS[5]));
		rc.videoDuration = c.getLong(c.getColumnIndex(TABLE_COLUMNS[6]));
		rc.channelId = c.getInt(c.getColumnIndex(TABLE_COLUMNS[7]));
		rc.terminalId = c.getInt(c.getColumnIndex(TABLE_COLUMNS[8]));
		rc.nextTvid = c.getInt(c.getColumnIndex(TABLE_COLUMNS[9]));
		rc.videoName = c.getString(c.getColumnIndex(TABLE_COLUMNS[10]));
		rc.albumName = c.getString(c.getColumnIndex(TABLE_COLUMNS[11]));
		rc.nextVideoUrl = c.getString(c.getColumnIndex(TABLE_COLUMNS[12]));
		rc._img = c.getString(c.getColumnIndex(TABLE_COLUMNS[13]));
		rc._sc = c.getString(c.getColumnIndex(TABLE_COLUMNS[14]));
		rc.tvfcs = c.getString(c.getColumnIndex(TABLE_COLUMNS[15]));
		return rc;
	}
}
