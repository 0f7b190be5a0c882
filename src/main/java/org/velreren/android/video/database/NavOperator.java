/*
 * Stores Nav entries in nav_tbl, with c_id as the lookup key. getNavInfo reads every row into Nav
 * objects. addAndUpdateNavByMore opens the adapter for writing once and calls addAndUpdateNavByOne
 * for each entry; that method updates the row whose c_id matches or inserts a new one.
 */
package org.velreren.android.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.Nav;
import org.velreren.android.video.database.adapter.AppAdapter;

public class NavOperator extends DebugLog{
	protected final String TAG = getClass().getSimpleName();
	protected static final int ERROR = -1;

	protected AppAdapter appAdapter;
	public static final String TABLE_NAME = "nav_tbl";
	protected static final String[] TABLE_COLUMNS = 
		new String[] { 
			"id",// 0
			"c_id",// 1
			"c_name",// 2
			"c_order"// 3
		};
	public static final String CREATE_TABLE_SQL = new StringBuffer()
			.append("create table ").append(TABLE_NAME).append("(")
			.append(TABLE_COLUMNS[0]).append(" integer primary key, ")
			.append(TABLE_COLUMNS[1]).append(" integer, ")
			.append(TABLE_COLUMNS[2]).append(" text, ")
			.append(TABLE_COLUMNS[3]).append(" integer);").toString();

	public NavOperator(Context context) {
		appAdapter = new AppAdapter(context);
	}
	
	/**
	 * Returns every row in query order, not sorted by c_order. The result is null if the adapter
	 * does not open or any exception occurs, and an empty list for a null cursor or an empty
	 * table.
	 */
	public List<Nav> getNavInfo(){
		Cursor c = null;
		List<Nav> navList = null;
		try {
			appAdapter.openWithReadMethod();
			if (!appAdapter.isOpen()){
				return null;
			}
			c = appAdapter.query(true, TABLE_NAME, null,
					null, null, null, null, null, null);
			navList = new ArrayList<Nav>();
			if (c != null){
				while(c.moveToNext()){
					Nav nav = new Nav();
					nav.cId = c.getInt(c.getColumnIndex(TABLE_COLUMNS[1]));
					nav.cName = c.getString(c.getColumnIndex(TABLE_COLUMNS[2]));
					nav.cOrder = c.getInt(c.getColumnIndex(TABLE_COLUMNS[3]));
					navList.add(nav);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if (appAdapter != null){
				appAdapter.release(c);
			}
		}
		return navList;
	}
	
	/**
	 * Returns ERROR for a null nav, -3 on an exception, and otherwise the adapter's update or
	 * insert result. It does not open the adapter itself; addAndUpdateNavByMore opens it for
	 * writing before calling.
	 */
	public int addAndUpdateNavByOne(Nav nav){
		if (nav == null) {
			return ERROR;
		}
		if (appAdapter == null){
			return ERROR;
		}
		String[] projection = new String[]{
				TABLE_COLUMNS[0]
		};
		String selection = new StringBuffer().append(TABLE_COLUMNS[1]).append("='").append(nav.cId).append("'").toString();
		Cursor c = null;
        long result = 0;
        try{
        	c = appAdapter.query(true, TABLE_NAME, projection, selection, null, null, null, null, null);
        	// All three columns are written on every call, so an update overwrites c_name and
        	// c_order even when they are null or zero.
        	ContentValues values = new ContentValues();
			values.put(TABLE_COLUMNS[1], nav.cId);
			values.put(TABLE_COLUMNS[2], nav.cName);
			values.put(TABLE_COLUMNS[3], nav.cOrder);
        	if (c != null){
        		if (c.moveToNext()){//修改
        			selection = TABLE_COLUMNS[1] + "=" + nav.cId;
        			result = appAdapter.update(TABLE_NAME, values, selection, null);
        		}else{//增加
        			result = appAdapter.insert(TABLE_NAME, values);
        		}
        		appAdapter.release(c, false);
        	}else{
        		result = ERROR;
        	}

        }catch(Exception e){
        	e.printStackTrace();
        	return -3;
        }finally{
        	if (appAdapter != null){
        		appAdapter.release(c, false);
        	}
        }
        return (int)result;
	}
	
	/**
	 * Returns ERROR for a null or empty list and -3 if the adapter does not open. Otherwise it
	 * returns the sum of the per-entry results, so a null entry subtracts one through ERROR.
	 */
	public int addAndUpdateNavByMore(List<Nav> navList){
		if (navList == null || navList.size() < 1) {
			return ERROR;
		}
		 long result = 0;
	        try{
				appAdapter.openWithWriteMethod();
				if (!appAdapter.isOpen()){
					return -3;
				}
				if (navList != null && navList.size() > 0){
					for (Nav nav : navList) {
						result += addAndUpdateNavByOne(nav);
					}
				}
	        }finally{
	        	if (appAdapter != null){
	        		appAdapter.release(null, true);
	        	}
	        }
	        return (int)result;
	}
	
}
