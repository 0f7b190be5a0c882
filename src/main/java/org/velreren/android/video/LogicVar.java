/*
 * Groups mutable static fields that the app shares: an Android Context, display metrics, several
 * record operators, a Drawable cache, an async processor and a few boolean flags. Every reference
 * field except the constant starts as null, so nothing here is usable until some caller assigns
 * it.
 */
package org.velreren.android.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import org.velreren.android.corejar.asyncprocess.AsyncProcess;
import org.velreren.android.video.cache.ICacheManager;
import org.velreren.android.video.database.AlbumIdListRecordOperator;
import org.velreren.android.video.database.AlbumRecordOperator;
import org.velreren.android.video.database.NavOperator;
import org.velreren.android.video.database.ObjectRecordOperator;
import org.velreren.android.video.database.RCRecordOperator;
import org.velreren.android.video.database.TvRecordOperator;
import org.velreren.android.video.database.VVOperator;

public class LogicVar {
	public static Context globalContext = null;
	public static DisplayMetrics dm = null;
	public static boolean gUpdatePrompt = true;
	public static AlbumRecordOperator mAlbumOp = null;
	public static AlbumIdListRecordOperator mAlbumListOp = null;
	public static NavOperator mNavOp = null;
	public static TvRecordOperator mTvOp = null;
	public static ObjectRecordOperator mObjectOp = null;
	public static VVOperator mVVOp = null;
	public static RCRecordOperator mRCOp = null;
	/**
	 * Shared image cache whose values are Drawables; like the operators above it is null until
	 * assigned.
	 */
	public static ICacheManager<Drawable> mImageCacheManager = null;
	/**
	 * Has no initializer, so Java gives it null like the other reference fields.
	 */
	public static AsyncProcess mAsyncProcess;
	public static final String mDefault = "-1";

	public static boolean isAppQuitCanPushMsg = true;
	public static boolean isCupSupportForP2P = false;
}
