package org.velreren.android.video.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.velreren.android.video.database.AlbumIdListRecordOperator;
import org.velreren.android.video.database.AlbumRecordOperator;
import org.velreren.android.video.database.NavOperator;
import org.velreren.android.video.database.ObjectRecordOperator;
import org.velreren.android.video.database.RCRecordOperator;
import org.velreren.android.video.database.TvRecordOperator;

/**
 * Access to the app database "xvideo.db" for the record operators.
 * <p>
 * Every AppAdapter uses one helper shared by the whole process (per application context), so all
 * operators and threads work on the same SQLiteDatabase, which serialises its own access. That
 * database is never closed by an adapter: release only closes cursors, because closing the shared
 * database would break another thread that has just opened it. It stays open until the process
 * ends.
 */
public class AppAdapter {
	protected final String TAG = getClass().getSimpleName();

	public static final String DATABASE_NAME = "xvideo.db";
	public static final int DATABASE_VERSION = 1;

	private static DatabaseHelper sHelper;
	private static Context sHelperContext;

	private final Context mContext;
	private volatile SQLiteDatabase mDb;

	public AppAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Returns the SQL creating an index on one column, e.g. ("album_tbl", "_id") gives
	 * "create index if not exists album_tbl__id_index on album_tbl(_id);". It reads no other class,
	 * so operators may call it while their own constants are being initialised.
	 */
	public static String createIndex(String table, String column) {
		return new StringBuffer().append("create index if not exists ")
				.append(table).append("_").append(column).append("_index on ")
				.append(table).append("(").append(column).append(");").toString();
	}

	/**
	 * One helper per application context. A new application context (a fresh process state, as in
	 * tests) gets a new helper, so a database of an earlier context is never reused. The old helper
	 * is not closed: adapters of the earlier context may still be using its database.
	 */
	private static synchronized DatabaseHelper getHelper(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (sHelper == null || sHelperContext != appContext) {
			sHelper = new DatabaseHelper(appContext);
			sHelperContext = appContext;
		}
		return sHelper;
	}

	/**
	 * Opens the shared database for reading. On failure isOpen() returns false.
	 */
	public void openWithReadMethod() {
		try {
			mDb = getHelper(mContext).getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			mDb = null;
		}
	}

	/**
	 * Opens the shared database for writing. On failure isOpen() returns false.
	 */
	public void openWithWriteMethod() {
		try {
			mDb = getHelper(mContext).getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			mDb = null;
		}
	}

	/** True when the last open succeeded and the database is still open. */
	public boolean isOpen() {
		SQLiteDatabase db = mDb;
		return db != null && db.isOpen();
	}

	/** The opened database, or null when this adapter has none open. */
	private SQLiteDatabase getDatabase() {
		SQLiteDatabase db = mDb;
		return (db != null && db.isOpen()) ? db : null;
	}

	/**
	 * SQLiteDatabase.query with the same arguments. Returns null when the database is not open.
	 * SQL errors are thrown to the caller.
	 */
	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return null;
		}
		return db.query(distinct, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}

	/**
	 * Returns the number of rows updated, or -1 when the database is not open.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return -1;
		}
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * Returns the new row id, or -1 when the database is not open or the insert fails.
	 */
	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return -1;
		}
		return db.insert(table, null, values);
	}

	/**
	 * Returns the number of rows deleted, or -1 when the database is not open.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return -1;
		}
		return db.delete(table, whereClause, whereArgs);
	}

	/**
	 * Closes the cursor. Null-safe and safe to call more than once.
	 */
	public void release(Cursor c) {
		release(c, true);
	}

	/**
	 * Closes the cursor. closeDb marks the end of a read or of a batch; the shared database itself
	 * stays open (see the class comment), so both forms only close the cursor.
	 */
	public void release(Cursor c, boolean closeDb) {
		if (c != null && !c.isClosed()) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates every table of the app. The operators' SQL constants are read here, not in a static
	 * initializer, because AlbumRecordOperator calls createIndex during its own initialisation.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(AlbumRecordOperator.CREATE_TABLE_SQL);
			db.execSQL(AlbumRecordOperator.CREATE_INDEX_SQL);
			db.execSQL(NavOperator.CREATE_TABLE_SQL);
			db.execSQL(TvRecordOperator.CREATE_TABLE_SQL);
			db.execSQL(TvRecordOperator.CREATE_INDEX_SQL);
			db.execSQL(AlbumIdListRecordOperator.CREATE_TABLE_SQL);
			db.execSQL(AlbumIdListRecordOperator.CREATE_INDEX_SQL);
			db.execSQL(ObjectRecordOperator.CREATE_TABLE_SQL);
			db.execSQL(RCRecordOperator.CREATE_TABLE_SQL);
			db.execSQL(RCRecordOperator.CREATE_INDEX_SQL);
		}

		/**
		 * The tables only cache server data and play records, so an upgrade drops and recreates
		 * them.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String[] tables = {
					AlbumRecordOperator.TABLE_NAME,
					NavOperator.TABLE_NAME,
					TvRecordOperator.TABLE_NAME,
					AlbumIdListRecordOperator.TABLE_NAME,
					ObjectRecordOperator.TABLE_NAME,
					RCRecordOperator.TABLE_NAME
			};
			for (String table : tables) {
				db.execSQL("drop table if exists " + table);
			}
			onCreate(db);
		}
	}
}
