/*
 * Stores album records in a SQLite table whose schema comes from TABLE_COLUMNS, reads them back by
 * _id, and writes them as inserts or updates. Reads go through get_A(List, String[]), which builds
 * an OR selection over the requested ids and turns each row into an _S when its f_p column is
 * non-empty and into an _A otherwise. The single-id get_A unwraps that result and can attach
 * tv_tbl rows under the key "other". Writes go through addAndUpdateAlbumByMore, which opens the
 * adapter for writing once and calls addAndUpdateAlbumByOne per record; that method checks for an
 * existing _id to choose update or insert, using values from album2ContentValues.
 */
package org.velreren.android.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hessian._A;
import hessian._S;
import hessian._T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.databaseAgent.AlbumRecordAgent;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.video.database.adapter.AppAdapter;

/**
 * 专辑数据操作类
 */
public class AlbumRecordOperator implements AlbumRecordAgent {

	/**
	 * Opened for reading by get_A(List) and getTvOther and for writing by addAndUpdateAlbumByMore,
	 * each releasing it in a finally block; addAndUpdateAlbumByOne does not open it and works on
	 * whatever its caller opened.
	 */
	private AppAdapter appAdapter;
	public static final String TABLE_NAME = "album_tbl";
	/**
	 * Everything else in this class names columns by index into this array: CREATE_TABLE_SQL, the
	 * projections below and put_AContentValues. Indexes 1 to 13 are integer columns and 14 to 38
	 * are text, so inserting or reordering a name shifts every TABLE_COLUMNS[n] use.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {
			"id", //0
			"_id", //1
			"_cid", //2
			"_vt", //3
			"up", //4
			"down", //5
			"_ip", //6
			"_tvs", //7
			"_pc", //8
			"_dl", //9
			"t_pc", //10
			"is_h", //11
			"is_n", //12
			"p_s", //13
			"tvfcs", //14
			"_t", //15
			"_img", //16
			"_sc", //17
			"tag", //18
			"_dn", //19
			"_da", //20
			"_ma", //21
			"_as", //22
			"_ct",//23
			"year",//24
			"desc", //25
			"clm", //26
			"cn_year", //27
			"qiyi_year", //28
			"fst_time",//29
			"ad",//30
			"f_p",//31
			"f_t",//32
			"f_d",//33
			"a_pro",//34
			"tv_pro",//35
			"tv_ss",//36
			"tv_pha",//37
			"v2_img"//38
	};
	/**
	 * Built once when the class loads. The id column at index 0 is the integer primary key, which
	 * is separate from the _id column that every lookup and update selects on.
	 */
	public static String CREATE_TABLE_SQL = new StringBuffer().append("create table ")
			.append(TABLE_NAME)
			.append("(")
			.append(TABLE_COLUMNS[0])
			.append(" integer primary key, ")
			.append(TABLE_COLUMNS[1])
			.append(" integer, ")
			.append(TABLE_COLUMNS[2])
			.append(" integer, ")
			.append(TABLE_COLUMNS[3])
			.append(" integer, ")
			.append(TABLE_COLUMNS[4])
			.append(" integer, ")
			.append(TABLE_COLUMNS[5])
			.append(" integer, ")
			.append(TABLE_COLUMNS[6])
			.append(" integer, ")
			.append(TABLE_COLUMNS[7])
			.append(" integer, ")
			.append(TABLE_COLUMNS[8])
			.append(" integer, ")
			.append(TABLE_COLUMNS[9])
			.append(" integer, ")
			.append(TABLE_COLUMNS[10])
			.append(" integer, ")
			.append(TABLE_COLUMNS[11])
			.append(" integer, ")
			.append(TABLE_COLUMNS[12])
			.append(" integer, ")
			.append(TABLE_COLUMNS[13])
			.append(" integer, ")
			.append(TABLE_COLUMNS[14])
			.append(" text, ")
			.append(TABLE_COLUMNS[15])
			.append(" text, ")
			.append(TABLE_COLUMNS[16])
			.append(" text, ")
			.append(TABLE_COLUMNS[17])
			.append(" text, ")
			.append(TABLE_COLUMNS[18])
			.append(" text, ")
			.append(TABLE_COLUMNS[19])
			.append(" text, ")
			.append(TABLE_COLUMNS[20])
			.append(" text, ")
			.append(TABLE_COLUMNS[21])
			.append(" text, ")
			.append(TABLE_COLUMNS[22])
			.append(" text, ")
			.append(TABLE_COLUMNS[23])
			.append(" text, ")
			.append(TABLE_COLUMNS[24])
			.append(" text, ")
			.append(TABLE_COLUMNS[25])
			.append(" text, ")
			.append(TABLE_COLUMNS[26])
			.append(" text, ")
			.append(TABLE_COLUMNS[27])
			.append(" text, ")
			.append(TABLE_COLUMNS[28])
			.append(" text, ")
			.append(TABLE_COLUMNS[29])
			.append(" text, ")
			.append(TABLE_COLUMNS[30])
			.append(" text, ")
			.append(TABLE_COLUMNS[31])
			.append(" text, ")
			.append(TABLE_COLUMNS[32])
			.append(" text, ")
			.append(TABLE_COLUMNS[33])
			.append(" text, ")
			.append(TABLE_COLUMNS[34])
			.append(" text, ")
			.append(TABLE_COLUMNS[35])
			.append(" text, ")
			.append(TABLE_COLUMNS[36])
			.append(" text, ")
			.append(TABLE_COLUMNS[37])
			.append(" text, ")
			.append(TABLE_COLUMNS[38])
			.append(" text);").toString();

	/**
	 * Indexes _id, the column that get_A, getTvOther's caller and the insert-or-update check all
	 * filter on.
	 */
	public static String CREATE_INDEX_SQL = new StringBuffer()
			.append(AppAdapter.createIndex(TABLE_NAME, TABLE_COLUMNS[1]))
			.toString();

	/**
	 * Projection that includes the ad columns at indexes 30 to 33; get_A reads f_p from every row
	 * to choose between _S and _A, so any projection passed to it needs f_p.
	 */
	public static final String[] viewObject_needFieldArray = {
			TABLE_COLUMNS[1],
			TABLE_COLUMNS[2],
			TABLE_COLUMNS[15],
			TABLE_COLUMNS[16],
			TABLE_COLUMNS[17],
			TABLE_COLUMNS[19],
			TABLE_COLUMNS[13],
			TABLE_COLUMNS[7],
			TABLE_COLUMNS[12],
			TABLE_COLUMNS[11],
			TABLE_COLUMNS[14],
			TABLE_COLUMNS[20],
			TABLE_COLUMNS[21],
			TABLE_COLUMNS[24],
			TABLE_COLUMNS[18],
			TABLE_COLUMNS[26],
			TABLE_COLUMNS[27],
			TABLE_COLUMNS[28],
			TABLE_COLUMNS[29],
			TABLE_COLUMNS[19],
			TABLE_COLUMNS[22],
			TABLE_COLUMNS[25],
			TABLE_COLUMNS[34],
			TABLE_COLUMNS[35],
			TABLE_COLUMNS[36],
			TABLE_COLUMNS[37],
			TABLE_COLUMNS[38],
			TABLE_COLUMNS[30],
			TABLE_COLUMNS[31],
			TABLE_COLUMNS[32],
			TABLE_COLUMNS[33],
	};

    /**
     * Default projection for the single-id get_A when the caller passes null or an empty array. It
     * includes f_p (index 31) but leaves out ad, f_t and f_d.
     */
    public static final String[] getAlbum_needFieldArray = {
        TABLE_COLUMNS[1],
        TABLE_COLUMNS[2],
        TABLE_COLUMNS[15],
        TABLE_COLUMNS[17],

        TABLE_COLUMNS[20],
        TABLE_COLUMNS[21],
        TABLE_COLUMNS[24],
        TABLE_COLUMNS[18],

        TABLE_COLUMNS[26],
        TABLE_COLUMNS[27],
        TABLE_COLUMNS[28],
        TABLE_COLUMNS[29],

        TABLE_COLUMNS[9],
        TABLE_COLUMNS[22],
        TABLE_COLUMNS[25],
        TABLE_COLUMNS[7],

        TABLE_COLUMNS[19],
        TABLE_COLUMNS[13],
        TABLE_COLUMNS[34],
        TABLE_COLUMNS[35],

        TABLE_COLUMNS[36],
        TABLE_COLUMNS[37],
        TABLE_COLUMNS[38],
        TABLE_COLUMNS[31],
    };

	public AlbumRecordOperator(Context context){
		appAdapter = new AppAdapter(context);
	}

	/**
	 * Returns null for an _id below 1, when the batch query fails, or when no row matches.
	 */
	public _A get_A(int _id, String[] needFieldArray, boolean need_tv) {
		_A _a = null;
		if (_id < 1){
			return _a;
		}
		List<Integer> _idArray = new ArrayList<Integer>();
		_idArray.add(_id);
		if (needFieldArray == null || needFieldArray.length < 1){
			needFieldArray = getAlbum_needFieldArray;
		}
		// Reuses the batch query with a one-element list. A null map (query failure) and an empty
		// map (adapter not open) both end with null here.
		Map<Integer, Object> _a_data = get_A(_idArray, needFieldArray);
		if (!StringUtils.isEmptyMap(_a_data) && _a_data.get(_id) != null){
			// A row stored with f_p set comes back as an _S; only its inner _a is returned.
			if (_a_data.get(_id) instanceof _S){//含有广告字段
				_a = ((_S) _a_data.get(_id))._a;
			}else if(_a_data.get(_id) instanceof _A){
				_a = (_A) _a_data.get(_id);
			}
			if (_a != null) {
				// With need_tv, the tv rows go under the key "other" in a new map that replaces
				// _a.tv. An empty or failed lookup leaves _a.tv as the cursor conversion set it.
				if (need_tv) {
					List<String> other = getTvOther(_id);
					if (other != null && other.size() > 0) {
						Map<String, Object> other_map = new HashMap<String, Object>();
						other_map.put("other", other);
						_a.tv = other_map;
					}
				}
			}
		}
		return _a;
	}

	/**
	 * Lists the tv_tbl rows whose TvRecordOperator column 12 equals _id, sorted ascending by
	 * column 2. Returns null for an _id below 1, a null cursor or any exception, and an empty list
	 * if the adapter does not open.
	 */
	private List<String> getTvOther(int _id){
		if (_id < 1){
			return null;
		}
		List<String> other_data = new ArrayList<String>();
		String[] projection = new String[] {
				TvRecordOperator.TABLE_COLUMNS[1],
				TvRecordOperator.TABLE_COLUMNS[5],
				TvRecordOperator.TABLE_COLUMNS[2],
		};
		String selection = new StringBuffer().append(TvRecordOperator.TABLE_COLUMNS[12])
				.append("='").append(_id).append("'").toString();
		String[] selectionArgs = null;
		String orderBy = TvRecordOperator.TABLE_COLUMNS[2] + " asc";

		Cursor c = null;
		try {
			appAdapter.openWithReadMethod();
			if (!appAdapter.isOpen()){
				return other_data;
			}
			c = appAdapter.query(true, "tv_tbl", projection,
					selection, selectionArgs, null, null, orderBy, null);
			if (c != null){
				while(c.moveToNext()){
					_T other_T = _T.cursor2_T(c);
					if (other_T != null){
						// Each entry joins three _T fields with "~". For example, _id 5, _n "a"
						// and _od 2 give "5~a~2".
						other_data.add(new StringBuffer().append(other_T._id).append("~").append(other_T._n).append("~").append(other_T._od).toString());
					}
				}
			}else{
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if (appAdapter != null){
				appAdapter.release(c);
			}
		}

		return other_data;
	}

	/**
	 * Returns a map from _id to an _S or _A. The result is null for a null or empty id list, a
	 * null cursor or any exception, and an empty map if the adapter does not open.
	 */
	public Map<Integer, Object> get_A(List<Integer> _idArray, String[] needFieldArray) {
		if (_idArray == null || _idArray.size() < 1){
			return null;
		}
		int _idArraySize = _idArray.size();
		String selection = null;
		Cursor c = null;
		StringBuffer selectionTemp = new StringBuffer();
		// Adds one equality term per id, joined with " or ". For example, ids 3 and 7 give _id='3'
		// or _id='7'. A repeated id only repeats its term.
		for(int i = 0; i < _idArraySize; i++){
			selectionTemp.append(TABLE_COLUMNS[1]).append("='").append(_idArray.get(i));
			if (i == _idArraySize - 1){
				selectionTemp.append("'");
			}else{
				selectionTemp.append("' or ");
			}
		}
		selection = selectionTemp.toString();
		Map<Integer, Object> albumMap = new HashMap<Integer, Object>();
		try {
			appAdapter.openWithReadMethod();
			if (!appAdapter.isOpen()){
				return albumMap;
			}
			// A null field list selects every column in TABLE_COLUMNS.
			if (needFieldArray == null){
				c = appAdapter.query(true, TABLE_NAME, TABLE_COLUMNS,
						selection, null, null, null, null, null);
			}else{
				c = appAdapter.query(true, TABLE_NAME, needFieldArray,
						selection, null, null, null, null, null);
			}
			if (c != null){
				while(c.moveToNext()){
					// A non-empty f_p makes the row an _S keyed by its inner _a._id; any other row
					// becomes an _A keyed by its own _id. Rows with the same _id overwrite earlier
					// map entries.
					String f_p = c.getString(c.getColumnIndex("f_p"));
					if (!StringUtils.isEmpty(f_p)){//有广告
						_S _s = _S.cursor2_S(c);
						albumMap.put(_s._a._id, _s);
					}else{
						_A _a = _A.cursor2_A(c);
						albumMap.put( _a._id, _a);
					}
				}
				appAdapter.release(c);
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if (appAdapter != null){
				appAdapter.release(c);
			}
		}
		return albumMap;
	}

	/**
	 * Writes albumArray first and changeAlbum second, all under a single write open that is
	 * released with release(null, true). Map keys are ignored, because each record's _id comes
	 * from the object itself, and albumArray values that are neither _A nor _S are skipped.
	 * Returns -1 when both maps are null or empty and -3 if the adapter does not open. Otherwise
	 * it returns the int sum of the per-record results, which mixes insert results, update counts
	 * and error codes, so it is not a row count.
	 */
	@Override
	public int addAndUpdateAlbumByMore(Map<Integer, Object> albumArray, Map<Integer, _A> changeAlbum) {
		if((albumArray == null || albumArray.size() < 1) && (changeAlbum == null || changeAlbum.size() < 1)){
			return -1;
		}
        long result = 0;
        try{
			appAdapter.openWithWriteMethod();
			if (!appAdapter.isOpen()){
				return -3;
			}
			if (albumArray != null && albumArray.size() > 0){
				Iterator<Integer> iter = albumArray.keySet().iterator();
				while(iter.hasNext()){
					Integer _id = iter.next();
					Object album = albumArray.get(_id);
					if (album instanceof _A){
						result += addAndUpdateAlbumByOne((_A) album);
					}else if (album instanceof _S){
						result += addAndUpdateAlbumByOne((_S) album);
					}
				}
			}
			if (changeAlbum != null && changeAlbum.size() > 0){
				Iterator<Integer> iter = changeAlbum.keySet().iterator();
				while(iter.hasNext()){
					Integer _id = iter.next();
					_A _a = changeAlbum.get(_id);
					result += addAndUpdateAlbumByOne(_a);
				}
			}

        }finally{
        	if (appAdapter != null){
        		appAdapter.release(null, true);
        	}
        }
        return (int)result;
	}

	/**
	 * <p>Description: 更新或增加一条专辑的记录</p>
	 * @param album
	 * @return int 更新或插入的结果，-1 表示参数或查询无效，-3 表示异常
	 */
	private int addAndUpdateAlbumByOne(Object album){
		if (album == null){
			return -1;
		}
		int _id = -1;
		if (album instanceof _A){
			_id = ((_A) album)._id;
		}else if(album instanceof _S){
			_id = ((_S) album)._a._id;
		}else{
			return -1;
		}
		if (appAdapter == null){
			return -1;
		}
		// Only the existence of a row matters here, so the query fetches just the id column.
		String[] projection = new String[]{
				TABLE_COLUMNS[0]
		};
		String selection = new StringBuffer().append(TABLE_COLUMNS[1]).append("='").append(_id).append("'").toString();
		Cursor c = null;
        long result = 0;
        try{
        	c = appAdapter.query(true, TABLE_NAME, projection, selection, null, null, null, null, null);
        	ContentValues values = album2ContentValues(album);
        	if (c != null){
        		// A matching _id means the record is updated in place; no match means a new row is
        		// inserted. Values are built before the branch, so both paths write the same
        		// columns.
        		if (c.moveToNext()){//修改
        			selection = TABLE_COLUMNS[1] + "=" + _id;
        			result = appAdapter.update(TABLE_NAME, values, selection, null);
        		}else{//增加
        			result = appAdapter.insert(TABLE_NAME, values);
        		}
        		appAdapter.release(c, false);
        	}else{
        		result = -1;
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
	 * Copies an integer field only when it is not -1 or -2, and a string field only when it is
	 * non-null. Skipped fields are absent from the values, so an update keeps whatever those
	 * columns already hold. For example, _cid of -2 leaves the stored _cid unchanged, while _cid
	 * of 0 writes 0. The ad columns 30 to 33 are never written here.
	 */
	private ContentValues put_AContentValues(ContentValues values, _A _a){

		if (_a._id != -1 && _a._id != -2){
			values.put(TABLE_COLUMNS[1], _a._id);
		}
		if (_a._cid != -1 && _a._cid != -2){
			values.put(TABLE_COLUMNS[2], _a._cid);
		}
		if (_a._vt != -1 && _a._vt != -2){
			values.put(TABLE_COLUMNS[3], _a._vt);
		}
		if (_a.up != -1 && _a.up != -2){
			values.put(TABLE_COLUMNS[4], _a.up);
		}
		if (_a.down != -1 && _a.down != -2){
			values.put(TABLE_COLUMNS[5], _a.down);
		}
		if (_a._ip != -1 && _a._ip != -2){
			values.put(TABLE_COLUMNS[6], _a._ip);
		}
		if (_a._tvs != -1 && _a._tvs != -2){
			values.put(TABLE_COLUMNS[7], _a._tvs);
		}
		if (_a._pc != -1 && _a._pc != -2){
			values.put(TABLE_COLUMNS[8], _a._pc);
		}
		if (_a._dl != -1 && _a._dl != -2){
			values.put(TABLE_COLUMNS[9], _a._dl);
		}
		if (_a.t_pc != -1 && _a.t_pc != -2){
			values.put(TABLE_COLUMNS[10], _a.t_pc);
		}
		if (_a.is_h != -1 && _a.is_h != -2){
			values.put(TABLE_COLUMNS[11], _a.is_h);
		}
		if (_a.is_n != -1 && _a.is_n != -2){
			values.put(TABLE_COLUMNS[12], _a.is_n);
		}
		if (_a.p_s != -1 && _a.p_s != -2){
			values.put(TABLE_COLUMNS[13], _a.p_s);
		}
		if (_a.tvfcs != null){
			values.put(TABLE_COLUMNS[14], _a.tvfcs);
		}
		if (_a._t != null){
			values.put(TABLE_COLUMNS[15], _a._t);
		}
		if (_a._img != null){
			values.put(TABLE_COLUMNS[16], _a._img);
		}
		if (_a._sc != null){
			values.put(TABLE_COLUMNS[17], _a._sc);
		}
		if (_a.tag != null){
			values.put(TABLE_COLUMNS[18], _a.tag);
		}
		if (_a._dn != null){
			values.put(TABLE_COLUMNS[19], _a._dn);
		}
		if (_a._da != null){
			values.put(TABLE_COLUMNS[20], _a._da);
		}
		if (_a._ma != null){
			values.put(TABLE_COLUMNS[21], _a._ma);
		}
		if (_a._as != null){
			values.put(TABLE_COLUMNS[22], _a._as);
		}
		if (_a._ct != null){
			values.put(TABLE_COLUMNS[23], _a._ct);
		}
		if (_a.year != null){
			values.put(TABLE_COLUMNS[24], _a.year);
		}
		if (_a.desc != null){
			values.put(TABLE_COLUMNS[25], _a.desc);
		}
		if (_a.clm != null){
			values.put(TABLE_COLUMNS[26], _a.clm);
		}
		if (_a.cn_year != null){
			values.put(TABLE_COLUMNS[27], _a.cn_year);
		}
		if (_a.qiyi_year != null){
			values.put(TABLE_COLUMNS[28], _a.qiyi_year);
		}
		if (_a.fst_time != null){
			values.put(TABLE_COLUMNS[29], _a.fst_time);
		}

		if (_a.v2_img != null) {
			values.put(TABLE_COLUMNS[38], _a.v2_img);
		}
		return values;
	}

	private ContentValues album2ContentValues(Object album){
		if (album == null){
			return null;
		}
		ContentValues values = new ContentValues();
		// An _S writes its inner _a fields, then ad, f_p, f_t and f_d. Unlike the _A string
		// fields, these four are skipped when empty as well as when null. An _S whose _a is null
		// writes only these four.
		if (album instanceof _S){
			_S _s = (_S) album;
			if (_s._a != null){
				values = put_AContentValues(values, _s._a);
			}

			if (!StringUtils.isEmpty(_s.ad)){
				values.put(TABLE_COLUMNS[30], _s.ad);
			}
			if (!StringUtils.isEmpty(_s.f_p)){
				values.put(TABLE_COLUMNS[31], _s.f_p);
			}
			if (!StringUtils.isEmpty(_s.f_t)){
				values.put(TABLE_COLUMNS[32], _s.f_t);
			}
			if (!StringUtils.isEmpty(_s.f_d)){
				values.put(TABLE_COLUMNS[33], _s.f_d);
			}
		}else if(album instanceof _A){
			_A _a = (_A) album;
			values = put_AContentValues(values, _a);
		}else{
			values = null;
		}
		return values;
	}
}
