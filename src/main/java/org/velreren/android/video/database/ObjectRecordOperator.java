package org.velreren.android.video.database;

import android.content.Context;
import android.database.Cursor;

import hessian._C;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.database.adapter.AppAdapter;

/**
 * 分类对象操作类: reads the category objects (_C) kept in object_tbl.
 */
public class ObjectRecordOperator {

	private AppAdapter appAdapter;
	public static final String TABLE_NAME = "object_tbl";
	/**
	 * Column order is load-bearing for CREATE_TABLE_SQL. Columns 1 and 2 are the _C fields.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {
			"id", //0
			"_id", //1
			"_n" //2
	};
	public static final String CREATE_TABLE_SQL = new StringBuffer().append("create table ")
			.append(TABLE_NAME)
			.append("(")
			.append(TABLE_COLUMNS[0]).append(" integer primary key, ")
			.append(TABLE_COLUMNS[1]).append(" integer, ")
			.append(TABLE_COLUMNS[2]).append(" text);").toString();

	public ObjectRecordOperator(Context context) {
		appAdapter = new AppAdapter(context);
	}

	/**
	 * All stored categories in the order they were stored. Returns an empty list when there are
	 * none and null when the database cannot be opened or the read fails.
	 */
	public List<_C> getCategoryInfo() {
		List<_C> categoryList = new ArrayList<_C>();
		Cursor c = null;
		try {
			appAdapter.openWithReadMethod();
			if (!appAdapter.isOpen()) {
				return null;
			}
			c = appAdapter.query(true, TABLE_NAME, TABLE_COLUMNS, null, null, null, null,
					TABLE_COLUMNS[0] + " asc", null);
			if (c == null) {
				return null;
			}
			while (c.moveToNext()) {
				_C category = new _C();
				category._id = c.getInt(c.getColumnIndex(TABLE_COLUMNS[1]));
				category._n = c.getString(c.getColumnIndex(TABLE_COLUMNS[2]));
				categoryList.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (appAdapter != null) {
				appAdapter.release(c);
			}
		}
		return categoryList;
	}
}
