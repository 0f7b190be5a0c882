package hessian;

import android.database.Cursor;

import java.io.Serializable;

/**
 * An album together with its ad and focus fields. It wraps the album rather than extending it,
 * so callers can tell the two apart with instanceof.
 */
public class _S implements Serializable {
	private static final long serialVersionUID = 1L;

	public _A _a;
	public String ad;
	/** focus picture */
	public String f_p;
	/** focus title */
	public String f_t;
	public String f_d;

	/**
	 * Builds the wrapper and its album from the current album_tbl row. Columns are read by name;
	 * ad, f_t and f_d may be absent from the projection. _a is never null. Returns null for a
	 * null cursor.
	 */
	public static _S cursor2_S(Cursor c) {
		if (c == null) {
			return null;
		}
		_S s = new _S();
		s._a = _A.cursor2_A(c);
		s.ad = _A.getString(c, "ad", s.ad);
		s.f_p = _A.getString(c, "f_p", s.f_p);
		s.f_t = _A.getString(c, "f_t", s.f_t);
		s.f_d = _A.getString(c, "f_d", s.f_d);
		return s;
	}
}
