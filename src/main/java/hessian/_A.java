package hessian;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Map;

/**
 * Album object as it comes over the Hessian wire and out of album_tbl. Field names are the wire
 * names and the album_tbl column names. Integer fields start at -1, which AlbumRecordOperator
 * treats as "not set", so a partly filled _A overwrites no columns it does not carry.
 */
public class _A implements Serializable {
	private static final long serialVersionUID = 1L;

	/** album id */
	public int _id = -1;
	/** channel (category) id */
	public int _cid = -1;
	/** voters */
	public int _vt = -1;
	public int up = -1;
	public int down = -1;
	public int _ip = -1;
	/** total number of episodes */
	public int _tvs = -1;
	public int _pc = -1;
	/** download allowed */
	public int _dl = -1;
	public int t_pc = -1;
	public int is_h = -1;
	public int is_n = -1;
	/** episodes published so far */
	public int p_s = -1;

	public String tvfcs;
	/** title */
	public String _t;
	/** poster address */
	public String _img;
	/** score, e.g. "8.5" */
	public String _sc;
	public String tag;
	/** duration text, e.g. "01:30:00" */
	public String _dn;
	/** directors */
	public String _da;
	/** main actors */
	public String _ma;
	public String _as;
	/** upload time */
	public String _ct;
	public String year;
	public String desc;
	/** column name */
	public String clm;
	/** e.g. "2012-08" */
	public String cn_year;
	public String qiyi_year;
	/** first issue time */
	public String fst_time;
	public String v2_img;

	/**
	 * Episodes. Over the wire: Integer keys 0 (current) and 1 (next) to _T. From the database:
	 * "other" to a List of "_id~_n~_od" strings.
	 */
	public Map<String, Object> tv;

	/**
	 * Builds an album from the current row. Columns are looked up by name, so any projection of
	 * album_tbl works; absent or NULL columns leave the field at its default. Returns null for a
	 * null cursor.
	 */
	public static _A cursor2_A(Cursor c) {
		if (c == null) {
			return null;
		}
		_A a = new _A();
		a._id = getInt(c, "_id", a._id);
		a._cid = getInt(c, "_cid", a._cid);
		a._vt = getInt(c, "_vt", a._vt);
		a.up = getInt(c, "up", a.up);
		a.down = getInt(c, "down", a.down);
		a._ip = getInt(c, "_ip", a._ip);
		a._tvs = getInt(c, "_tvs", a._tvs);
		a._pc = getInt(c, "_pc", a._pc);
		a._dl = getInt(c, "_dl", a._dl);
		a.t_pc = getInt(c, "t_pc", a.t_pc);
		a.is_h = getInt(c, "is_h", a.is_h);
		a.is_n = getInt(c, "is_n", a.is_n);
		a.p_s = getInt(c, "p_s", a.p_s);

		a.tvfcs = getString(c, "tvfcs", a.tvfcs);
		a._t = getString(c, "_t", a._t);
		a._img = getString(c, "_img", a._img);
		a._sc = getString(c, "_sc", a._sc);
		a.tag = getString(c, "tag", a.tag);
		a._dn = getString(c, "_dn", a._dn);
		a._da = getString(c, "_da", a._da);
		a._ma = getString(c, "_ma", a._ma);
		a._as = getString(c, "_as", a._as);
		a._ct = getString(c, "_ct", a._ct);
		a.year = getString(c, "year", a.year);
		a.desc = getString(c, "desc", a.desc);
		a.clm = getString(c, "clm", a.clm);
		a.cn_year = getString(c, "cn_year", a.cn_year);
		a.qiyi_year = getString(c, "qiyi_year", a.qiyi_year);
		a.fst_time = getString(c, "fst_time", a.fst_time);
		a.v2_img = getString(c, "v2_img", a.v2_img);
		return a;
	}

	/** The int value of the named column, or def when the column is absent or NULL. */
	static int getInt(Cursor c, String column, int def) {
		int index = c.getColumnIndex(column);
		if (index < 0 || c.isNull(index)) {
			return def;
		}
		return c.getInt(index);
	}

	/** The text of the named column, or def when the column is absent or NULL. */
	static String getString(Cursor c, String column, String def) {
		int index = c.getColumnIndex(column);
		if (index < 0 || c.isNull(index)) {
			return def;
		}
		return c.getString(index);
	}
}
