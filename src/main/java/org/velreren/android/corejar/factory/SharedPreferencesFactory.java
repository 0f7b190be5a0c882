package org.velreren.android.corejar.factory;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one SharedPreferences file. Values are stored as Strings, except the
 * KEY_QIYI_COM time, which is a long. The getters return def for a missing key or a null context.
 */
public class SharedPreferencesFactory {
	public static final String PREFS_NAME = "xvideo_settings";

	private static final String KEY_SETTING_REMIND = "KEY_SETTING_REMIND";
	private static final String KEY_SETTING_SKIP = "KEY_SETTING_SKIP";
	private static final String KEY_QIYI_COM = "KEY_QIYI_COM";
	private static final String KEY_DEVICE_TYPE = "KEY_DEVICE_TYPE";
	private static final String KEY_SOLO_NEW_CATEGORY_ALBUM_LIST = "KEY_SOLO_NEW_CATEGORY_ALBUM_LIST";
	private static final String DIALOG_CREATE_SHORT = "DIALOG_CREATE_SHORT";

	private static SharedPreferences prefs(Context ctx) {
		return ctx == null ? null : ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** True when key has been written to the file. */
	public static boolean hasKey(Context ctx, String key) {
		SharedPreferences sp = prefs(ctx);
		return sp != null && key != null && sp.contains(key);
	}

	/**
	 * Stores value under key; a null value removes the key.
	 */
	public static void set(Context ctx, String key, String value) {
		SharedPreferences sp = prefs(ctx);
		if (sp == null || key == null)
			return;
		sp.edit().putString(key, value).commit();
	}

	/**
	 * The stored value as text (whatever type it was written with), or def when missing.
	 */
	public static String get(Context ctx, String key, String def) {
		SharedPreferences sp = prefs(ctx);
		if (sp == null || key == null)
			return def;
		Object value = sp.getAll().get(key);
		return value == null ? def : String.valueOf(value);
	}

	/** Writes KEY_SETTING_REMIND. */
	public static void setSettingRemain(Context ctx, String value) {
		set(ctx, KEY_SETTING_REMIND, value);
	}

	public static void setSettingSkip(Context ctx, String value) {
		set(ctx, KEY_SETTING_SKIP, value);
	}

	/** "-1" turns off skipping to the start time. */
	public static String getSettingSkip(Context ctx, String def) {
		return get(ctx, KEY_SETTING_SKIP, def);
	}

	/** The time in ms at which the copyright flag was last received. */
	public static void setQIYICOM(Context ctx, long time) {
		SharedPreferences sp = prefs(ctx);
		if (sp == null)
			return;
		sp.edit().putLong(KEY_QIYI_COM, time).commit();
	}

	/**
	 * The stored time, or def when missing or not a number.
	 */
	public static long getQIYICOM(Context ctx, long def) {
		SharedPreferences sp = prefs(ctx);
		if (sp == null)
			return def;
		Object value = sp.getAll().get(KEY_QIYI_COM);
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value == null)
			return def;
		try {
			return Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void setDeviceType(Context ctx, String value) {
		set(ctx, KEY_DEVICE_TYPE, value);
	}

	public static String getDeviceType(Context ctx, String def) {
		return get(ctx, KEY_DEVICE_TYPE, def);
	}

	/** Album ids of the "new" channel as "12, 34". */
	public static void setSoloNewCategoryAlbumList(Context ctx, String value) {
		set(ctx, KEY_SOLO_NEW_CATEGORY_ALBUM_LIST, value);
	}

	public static String getSoloNewCategoryAlbumList(Context ctx, String def) {
		return get(ctx, KEY_SOLO_NEW_CATEGORY_ALBUM_LIST, def);
	}

	/** Marks the create-shortcut dialog as offered (key DIALOG_CREATE_SHORT). */
	public static void setCreateShort(Context ctx) {
		set(ctx, DIALOG_CREATE_SHORT, "1");
	}
}
