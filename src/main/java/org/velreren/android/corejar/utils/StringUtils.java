package org.velreren.android.corejar.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string, collection and number helpers.
 */
public class StringUtils {
	private static final Pattern DATE_PREFIX = Pattern
			.compile("^(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})(?:\\D.*)?$");
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");

	/**
	 * True for null, "" and the text "null" (what String.valueOf gives for a null value). "0" and
	 * blanks are not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * True for null and for an array of length 0. Any other object, array or not, is not empty.
	 */
	public static boolean isEmptyArray(Object arr) {
		if (arr == null)
			return true;
		if (arr.getClass().isArray())
			return Array.getLength(arr) == 0;
		return false;
	}

	/**
	 * True exactly when arr is null or has fewer than n elements. Element values are not checked.
	 */
	public static boolean isEmptyArray(Object[] arr, int n) {
		return arr == null || arr.length < n;
	}

	public static boolean isEmptyList(List<?> list) {
		return list == null || list.size() == 0;
	}

	public static boolean isEmptyMap(Map<?, ?> map) {
		return map == null || map.size() == 0;
	}

	/**
	 * Parses o.toString() (trimmed) as an int; def for null, empty or non-numeric input.
	 */
	public static int toInt(Object o, int def) {
		if (o == null)
			return def;
		String s = o.toString().trim();
		if (s.length() == 0)
			return def;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Parses o.toString() (trimmed) as a long; def for null, empty or non-numeric input.
	 */
	public static long toLong(Object o, long def) {
		if (o == null)
			return def;
		String s = o.toString().trim();
		if (s.length() == 0)
			return def;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * URL-encodes a query value as UTF-8; null gives "".
	 */
	public static String encoding(String str) {
		if (str == null)
			return "";
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/** "" for null, otherwise str unchanged. */
	public static String maskNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Formats a date as "yyyy-MM-dd". Accepts text starting with a date such as "2012-08-15 10:00:00"
	 * or "2012/8/5", "yyyyMMdd", and epoch seconds or milliseconds. Anything else is returned as
	 * given; null gives "".
	 */
	public static String getDate(String str) {
		if (str == null)
			return "";
		String s = str.trim();
		Matcher m = DATE_PREFIX.matcher(s);
		if (m.matches()) {
			int month = Integer.parseInt(m.group(2));
			int day = Integer.parseInt(m.group(3));
			if (month >= 1 && month <= 12 && day >= 1 && day <= 31)
				return String.format(Locale.US, "%s-%02d-%02d", m.group(1), month, day);
			return str;
		}
		if (DIGITS.matcher(s).matches()) {
			SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			if (s.length() == 8) {
				SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd", Locale.US);
				in.setLenient(false);
				try {
					return out.format(in.parse(s));
				} catch (ParseException e) {
					return str;
				}
			}
			try {
				if (s.length() >= 12 && s.length() <= 13)
					return out.format(new Date(Long.parseLong(s)));
				if (s.length() >= 9 && s.length() <= 10)
					return out.format(new Date(Long.parseLong(s) * 1000L));
			} catch (NumberFormatException e) {
				return str;
			}
		}
		return str;
	}
}
