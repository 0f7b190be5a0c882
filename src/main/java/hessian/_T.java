package hessian;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

/**
 * Episode object, from the Hessian wire and from tv_tbl. The tv_tbl columns carry the field
 * names.
 */
public class _T implements Serializable {
	private static final long serialVersionUID = 1L;

	/** episode (tv) id */
	public int _id;
	/** episode order within the album */
	public int _od;
	/** resolution / TS type */
	public int _res;
	/** episode title */
	public String _n;
	/** duration in seconds, as text */
	public String _dn;
	/** end time in seconds, "-1" for none */
	public String e_t;
	/** start time in seconds, used to skip the opening */
	public String s_t;
	public String desc;
	/** key for the real-address lookup */
	public String url;
	/** addresses by resolution */
	public List<_R> res;
	/** TS (m3u8) addresses by type */
	public List<_R> ts_res;

	/**
	 * Builds an episode from the current tv_tbl row. Columns are read by name (_id, _od, _res,
	 * _n, _dn, e_t, s_t, desc, url); absent or NULL columns leave the field at its default.
	 * Returns null for a null cursor.
	 */
	public static _T cursor2_T(Cursor c) {
		if (c == null) {
			return null;
		}
		_T t = new _T();
		t._id = _A.getInt(c, "_id", t._id);
		t._od = _A.getInt(c, "_od", t._od);
		t._res = _A.getInt(c, "_res", t._res);
		t._n = _A.getString(c, "_n", t._n);
		t._dn = _A.getString(c, "_dn", t._dn);
		t.e_t = _A.getString(c, "e_t", t.e_t);
		t.s_t = _A.getString(c, "s_t", t.s_t);
		t.desc = _A.getString(c, "desc", t.desc);
		t.url = _A.getString(c, "url", t.url);
		return t;
	}
}
