package org.velreren.android.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.video.database.adapter.AppAdapter;
import org.velreren.android.video.factory.ViewObjectFactory;

/**
 * 专辑id列表操作类: the album id lists of one category page (ViewObject.albumIdList) in albumid_tbl.
 * A page is keyed by category id (null stored as ""), sort and page number; each entry of its
 * list is one row, in list order.
 */
public class AlbumIdListRecordOperator {

	private AppAdapter appAdapter;
	/** Serialises the delete-then-insert replacement of a page. */
	private static final Object WRITE_LOCK = new Object();
	public static final String TABLE_NAME = "albumid_tbl";

	/** The ids of an entry's "idlist" are stored joined with this separator. */
	private static final String ID_SEPARATOR = ",";

	/**
	 * Column order is load-bearing for CREATE_TABLE_SQL. Add new columns only at the end.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {
			"id", //0
			"c_id", //1 category id
			"sort", //2
			"page", //3
			"pos", //4 position of the entry in the list
			"name", //5 "label~id"
			"idlist", //6 album ids joined with ","
			"total" //7 totalidnum
	};
	public static final String CREATE_TABLE_SQL = new StringBuffer().append("create table ")
			.append(TABLE_NAME)
			.append("(")
			.append(TABLE_COLUMNS[0]).append(" integer primary key, ")
			.append(TABLE_COLUMNS[1]).append(" text, ")
			.append(TABLE_COLUMNS[2]).append(" integer, ")
			.append(TABLE_COLUMNS[3]).append(" integer, ")
			.append(TABLE_COLUMNS[4]).append(" integer, ")
			.append(TABLE_COLUMNS[5]).append(" text, ")
			.append(TABLE_COLUMNS[6]).append(" text, ")
			.append(TABLE_COLUMNS[7]).append(" integer);").toString();

	/** Every read and replacement filters on the category id first. */
	public static final String CREATE_INDEX_SQL = AppAdapter.createIndex(TABLE_NAME, TABLE_COLUMNS[1]);

	private static final String KEY_SELECTION = TABLE_COLUMNS[1] + "=? and " + TABLE_COLUMNS[2]
			+ "=? and " + TABLE_COLUMNS[3] + "=?";

	public AlbumIdListRecordOperator(Context context) {
		appAdapter = new AppAdapter(context);
	}

	private static String[] keyArgs(String categoryId, int sort, int pageNo) {
		return new String[] { categoryId == null ? "" : categoryId, String.valueOf(sort),
				String.valueOf(pageNo) };
	}

	/**
	 * The stored entries of the page, in the shape of ViewObject.albumIdList: maps with "idlist"
	 * (a List of album id Strings), "name" and "totalidnum" (an Integer), each key present only when
	 * it was stored. Returns an empty list when nothing is stored and null when the database cannot
	 * be opened or the read fails.
	 */
	public List<Map<String, Object>> getAlbumIdList(String categoryId, int sort, int pageNo) {
		List<Map<String, Object>> albumIdList = new ArrayList<Map<String, Object>>();
		Cursor c = null;
		try {
			appAdapter.openWithReadMethod();
			if (!appAdapter.isOpen()) {
				return null;
			}
			c = appAdapter.query(true, TABLE_NAME, TABLE_COLUMNS, KEY_SELECTION,
					keyArgs(categoryId, sort, pageNo), null, null, TABLE_COLUMNS[4] + " asc", null);
			if (c == null) {
				return null;
			}
			while (c.moveToNext()) {
				albumIdList.add(cursor2Entry(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (appAdapter != null) {
				appAdapter.release(c);
			}
		}
		return albumIdList;
	}

	/**
	 * The same page cut to its top albums: only the first top album ids, counted over the entries
	 * in order, are kept (top 1 gives the page's first album). Entries left without ids are
	 * dropped; "name" and "totalidnum" are unchanged. A top below 1 keeps everything.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getAlbumIdList(String categoryId, int sort, int pageNo, int top) {
		List<Map<String, Object>> albumIdList = getAlbumIdList(categoryId, sort, pageNo);
		if (albumIdList == null || top < 1) {
			return albumIdList;
		}
		List<Map<String, Object>> topList = new ArrayList<Map<String, Object>>();
		int left = top;
		for (Map<String, Object> entry : albumIdList) {
			if (left < 1) {
				break;
			}
			List<String> ids = (List<String>) entry.get(ViewObjectFactory.KEY_IDLIST);
			if (ids == null || ids.size() < 1) {
				continue;
			}
			if (ids.size() > left) {
				entry.put(ViewObjectFactory.KEY_IDLIST, new ArrayList<String>(ids.subList(0, left)));
			}
			left -= ((List<String>) entry.get(ViewObjectFactory.KEY_IDLIST)).size();
			topList.add(entry);
		}
		return topList;
	}

	/**
	 * Replaces the stored entries of the page with albumIdList (one row per entry; null entries
	 * are skipped). Returns the number of rows written, -1 for a null or empty list (the stored
	 * page is kept), and -3 when the database cannot be opened or the write fails.
	 */
	public int addAlbumIdList(String categoryId, int sort, int pageNo, List<Map<String, Object>> albumIdList) {
		if (albumIdList == null || albumIdList.size() < 1) {
			return -1;
		}
		String[] keyArgs = keyArgs(categoryId, sort, pageNo);
		int result = 0;
		synchronized (WRITE_LOCK) {
			try {
				appAdapter.openWithWriteMethod();
				if (!appAdapter.isOpen()) {
					return -3;
				}
				appAdapter.delete(TABLE_NAME, KEY_SELECTION, keyArgs);
				for (int i = 0; i < albumIdList.size(); i++) {
					Map<String, Object> entry = albumIdList.get(i);
					if (entry == null) {
						continue;
					}
					ContentValues values = entry2ContentValues(entry);
					values.put(TABLE_COLUMNS[1], keyArgs[0]);
					values.put(TABLE_COLUMNS[2], sort);
					values.put(TABLE_COLUMNS[3], pageNo);
					values.put(TABLE_COLUMNS[4], i);
					if (appAdapter.insert(TABLE_NAME, values) != -1) {
						result++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -3;
			} finally {
				if (appAdapter != null) {
					appAdapter.release(null, true);
				}
			}
		}
		return result;
	}

	/**
	 * "idlist" is stored when it is a List (its elements as text, joined with ","), "name" as
	 * text, and "totalidnum" when it parses as an int.
	 */
	private ContentValues entry2ContentValues(Map<String, Object> entry) {
		ContentValues values = new ContentValues();
		Object ids = entry.get(ViewObjectFactory.KEY_IDLIST);
		if (ids instanceof List) {
			StringBuffer sb = new StringBuffer();
			for (Object id : (List<?>) ids) {
				if (id == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(ID_SEPARATOR);
				}
				sb.append(String.valueOf(id).trim());
			}
			values.put(TABLE_COLUMNS[6], sb.toString());
		}
		Object name = entry.get(ViewObjectFactory.KEY_IDLIST_NAME);
		if (name != null) {
			values.put(TABLE_COLUMNS[5], String.valueOf(name));
		}
		int total = StringUtils.toInt(entry.get(ViewObjectFactory.KEY_IDLIST_TOTALIDNUM), Integer.MIN_VALUE);
		if (total != Integer.MIN_VALUE) {
			values.put(TABLE_COLUMNS[7], total);
		}
		return values;
	}

	private Map<String, Object> cursor2Entry(Cursor c) {
		Map<String, Object> entry = new HashMap<String, Object>();
		int i = c.getColumnIndex(TABLE_COLUMNS[6]);
		if (!c.isNull(i)) {
			List<String> ids = new ArrayList<String>();
			String idText = c.getString(i);
			if (!StringUtils.isEmpty(idText)) {
				for (String id : idText.split(ID_SEPARATOR)) {
					if (id.length() > 0) {
						ids.add(id);
					}
				}
			}
			entry.put(ViewObjectFactory.KEY_IDLIST, ids);
		}
		i = c.getColumnIndex(TABLE_COLUMNS[5]);
		if (!c.isNull(i)) {
			entry.put(ViewObjectFactory.KEY_IDLIST_NAME, c.getString(i));
		}
		i = c.getColumnIndex(TABLE_COLUMNS[7]);
		if (!c.isNull(i)) {
			entry.put(ViewObjectFactory.KEY_IDLIST_TOTALIDNUM, Integer.valueOf(c.getInt(i)));
		}
		return entry;
	}
}
