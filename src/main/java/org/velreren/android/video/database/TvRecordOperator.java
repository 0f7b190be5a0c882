package org.velreren.android.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hessian._R;
import hessian._T;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.databaseAgent.TvRecordAgent;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.video.database.adapter.AppAdapter;

/**
 * 剧集数据操作类: the episodes (_T) of each album in tv_tbl, keyed by tv id and album id.
 */
public class TvRecordOperator implements TvRecordAgent {

	private AppAdapter appAdapter;
	/** Serialises the read-then-write upserts, so two batches cannot insert the same episode twice. */
	private static final Object WRITE_LOCK = new Object();
	public static final String TABLE_NAME = "tv_tbl";
	/**
	 * Column order is load-bearing: AlbumRecordOperator reads [1], [5] and [2] by position and
	 * filters on [12]. Columns 1 to 11 are named after the _T fields they hold; [12] is the id of the
	 * album the episode belongs to. Add new columns only at the end.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {
			"id", //0
			"_id", //1
			"_od", //2
			"_res", //3
			"_dn", //4
			"_n", //5
			"url", //6
			"s_t", //7
			"e_t", //8
			"desc", //9
			"res", //10
			"ts_res", //11
			"a_id" //12
	};
	/**
	 * Positions 1 to 3 and 12 are integer columns, 4 to 11 text columns.
	 */
	public static final String CREATE_TABLE_SQL = new StringBuffer().append("create table ")
			.append(TABLE_NAME)
			.append("(")
			.append(TABLE_COLUMNS[0]).append(" integer primary key, ")
			.append(TABLE_COLUMNS[1]).append(" integer, ")
			.append(TABLE_COLUMNS[2]).append(" integer, ")
			.append(TABLE_COLUMNS[3]).append(" integer, ")
			.append(TABLE_COLUMNS[4]).append(" text, ")
			.append(TABLE_COLUMNS[5]).append(" text, ")
			.append(TABLE_COLUMNS[6]).append(" text, ")
			.append(TABLE_COLUMNS[7]).append(" text, ")
			.append(TABLE_COLUMNS[8]).append(" text, ")
			.append(TABLE_COLUMNS[9]).append(" text, ")
			.append(TABLE_COLUMNS[10]).append(" text, ")
			.append(TABLE_COLUMNS[11]).append(" text, ")
			.append(TABLE_COLUMNS[12]).append(" integer);").toString();

	/** Every read filters on the album id column. */
	public static final String CREATE_INDEX_SQL = AppAdapter.createIndex(TABLE_NAME, TABLE_COLUMNS[12]);

	/** Episodes are read in broadcast order. */
	private static final String ORDER_BY_OD = TABLE_COLUMNS[2] + " asc, " + TABLE_COLUMNS[0] + " asc";

	/** Separators of the stored _R lists: one "r_t~vid" per line. */
	private static final String R_LINE = "\n";
	private static final String R_FIELD = "~";

	public TvRecordOperator(Context context) {
		appAdapter = new AppAdapter(context);
	}

	/**
	 * Returns [current] or [current, next]. The current episode is the one with tvId in the album,
	 * or the album's first episode (by _od) when tvId is -1 or not stored. With isNext the episode
	 * after it by _od is added when there is one. fields is the projection (null for all columns;
	 * _id and _od are always read). Returns an empty list when the album has no stored episode and
	 * null when the database cannot be opened or the read fails.
	 */
	public List<_T> getTvByTvIdAndAlbumId(int tvId, int albumId, boolean isNext, String[] fields) {
		List<_T> all = getTvList(albumId, fields);
		if (all == null) {
			return null;
		}
		List<_T> result = new ArrayList<_T>();
		if (all.size() < 1) {
			return result;
		}
		int index = 0;
		if (tvId != -1) {
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i)._id == tvId) {
					index = i;
					break;
				}
			}
		}
		result.add(all.get(index));
		if (isNext && index + 1 < all.size()) {
			result.add(all.get(index + 1));
		}
		return result;
	}

	/**
	 * All stored episodes of the album ordered by _od. Returns an empty list when there are none
	 * and null when the database cannot be opened or the read fails.
	 */
	public List<_T> getTvByAlbumId(int albumId) {
		return getTvList(albumId, null);
	}

	/**
	 * The num-th stored episode of the album in _od order, counting from 1. Returns null when num
	 * is below 1, there is no such episode, or the read fails.
	 */
	public _T getTvByAlbumId(int albumId, int num) {
		if (num < 1) {
			return null;
		}
		_T tv = null;
		Cursor c = null;
		try {
			appAdapter.openWithReadMethod();
			if (!appAdapter.isOpen()) {
				return null;
			}
			c = appAdapter.query(true, TABLE_NAME, TABLE_COLUMNS, TABLE_COLUMNS[12] + "=?",
					new String[] { String.valueOf(albumId) }, null, null, ORDER_BY_OD,
					(num - 1) + ",1");
			if (c != null && c.moveToNext()) {
				tv = cursor2T(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (appAdapter != null) {
				appAdapter.release(c);
			}
		}
		return tv;
	}

	private List<_T> getTvList(int albumId, String[] fields) {
		String[] projection = TABLE_COLUMNS;
		if (fields != null && fields.length > 0) {
			List<String> columns = new ArrayList<String>();
			columns.add(TABLE_COLUMNS[1]);
			columns.add(TABLE_COLUMNS[2]);
			for (String field : fields) {
				if (field != null && !columns.contains(field)) {
					columns.add(field);
				}
			}
			projection = columns.toArray(new String[columns.size()]);
		}
		List<_T> tvList = new ArrayList<_T>();
		Cursor c = null;
		try {
			appAdapter.openWithReadMethod();
			if (!appAdapter.isOpen()) {
				return null;
			}
			c = appAdapter.query(true, TABLE_NAME, projection, TABLE_COLUMNS[12] + "=?",
					new String[] { String.valueOf(albumId) }, null, null, ORDER_BY_OD, null);
			if (c == null) {
				return null;
			}
			while (c.moveToNext()) {
				tvList.add(cursor2T(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (appAdapter != null) {
				appAdapter.release(c);
			}
		}
		return tvList;
	}

	/**
	 * Opens the database for writing once; the per-episode upserts rely on that. Returns -1 for an
	 * album id below 1 or an empty list, -3 when the database cannot be opened, and otherwise the
	 * sum of the per-episode results (like AlbumRecordOperator.addAndUpdateAlbumByMore).
	 */
	@Override
	public int addAndUpdateTvByMore(int albumId, List<_T> tvList) {
		if (albumId < 1 || tvList == null || tvList.size() < 1) {
			return -1;
		}
		long result = 0;
		synchronized (WRITE_LOCK) {
			try {
				appAdapter.openWithWriteMethod();
				if (!appAdapter.isOpen()) {
					return -3;
				}
				for (_T tv : tvList) {
					result += addAndUpdateTvByOne(albumId, tv);
				}
			} finally {
				if (appAdapter != null) {
					appAdapter.release(null, true);
				}
			}
		}
		return (int) result;
	}

	/**
	 * Upsert keyed on tv id and album id. The caller must have opened the adapter for writing.
	 * Returns -1 for a null episode or cursor and -3 on an exception.
	 */
	private int addAndUpdateTvByOne(int albumId, _T tv) {
		if (tv == null) {
			return -1;
		}
		String selection = TABLE_COLUMNS[1] + "=? and " + TABLE_COLUMNS[12] + "=?";
		String[] selectionArgs = new String[] { String.valueOf(tv._id), String.valueOf(albumId) };
		Cursor c = null;
		long result = 0;
		try {
			c = appAdapter.query(true, TABLE_NAME, new String[] { TABLE_COLUMNS[0] },
					selection, selectionArgs, null, null, null, null);
			ContentValues values = tv2ContentValues(albumId, tv);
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
				appAdapter.release(c, false);
			}
		}
		return (int) result;
	}

	/**
	 * _od and _res equal to -1 or -2 and null strings or lists are not written, so an update keeps
	 * the stored values.
	 */
	private ContentValues tv2ContentValues(int albumId, _T tv) {
		ContentValues values = new ContentValues();
		values.put(TABLE_COLUMNS[1], tv._id);
		values.put(TABLE_COLUMNS[12], albumId);
		if (tv._od != -1 && tv._od != -2) {
			values.put(TABLE_COLUMNS[2], tv._od);
		}
		if (tv._res != -1 && tv._res != -2) {
			values.put(TABLE_COLUMNS[3], tv._res);
		}
		if (tv._dn != null) {
			values.put(TABLE_COLUMNS[4], tv._dn);
		}
		if (tv._n != null) {
			values.put(TABLE_COLUMNS[5], tv._n);
		}
		if (tv.url != null) {
			values.put(TABLE_COLUMNS[6], tv.url);
		}
		if (tv.s_t != null) {
			values.put(TABLE_COLUMNS[7], tv.s_t);
		}
		if (tv.e_t != null) {
			values.put(TABLE_COLUMNS[8], tv.e_t);
		}
		if (tv.desc != null) {
			values.put(TABLE_COLUMNS[9], tv.desc);
		}
		if (tv.res != null) {
			values.put(TABLE_COLUMNS[10], rList2String(tv.res));
		}
		if (tv.ts_res != null) {
			values.put(TABLE_COLUMNS[11], rList2String(tv.ts_res));
		}
		return values;
	}

	/**
	 * Builds a _T from the columns present in the row (_T.cursor2_T), plus the stored res and
	 * ts_res lists.
	 */
	private _T cursor2T(Cursor c) {
		_T tv = _T.cursor2_T(c);
		int i;
		if ((i = c.getColumnIndex(TABLE_COLUMNS[10])) >= 0 && !c.isNull(i)) {
			tv.res = string2RList(c.getString(i));
		}
		if ((i = c.getColumnIndex(TABLE_COLUMNS[11])) >= 0 && !c.isNull(i)) {
			tv.ts_res = string2RList(c.getString(i));
		}
		return tv;
	}

	/** [_R{4, "a.m3u8"}, _R{8, "b.m3u8"}] gives "4~a.m3u8\n8~b.m3u8"; null entries are skipped. */
	private static String rList2String(List<_R> rList) {
		StringBuffer sb = new StringBuffer();
		for (_R r : rList) {
			if (r == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(R_LINE);
			}
			sb.append(r.r_t).append(R_FIELD).append(r.vid == null ? "" : r.vid);
		}
		return sb.toString();
	}

	/** The inverse of rList2String; an empty text gives an empty list. */
	private static List<_R> string2RList(String text) {
		List<_R> rList = new ArrayList<_R>();
		if (StringUtils.isEmpty(text)) {
			return rList;
		}
		for (String line : text.split(R_LINE)) {
			int sep = line.indexOf(R_FIELD);
			if (sep < 0) {
				continue;
			}
			_R r = new _R();
			r.r_t = StringUtils.toInt(line.substring(0, sep), -1);
			r.vid = line.substring(sep + 1);
			rList.add(r);
		}
		return rList;
	}
}
