/*
 * Holds app-wide settings: fixed values for log tags, paging, play sources and push timing,
 * comma-separated field lists for home, channel and top requests, and mutable static flags.
 */
package org.velreren.android.video.util;

public class Constants {
	public static final boolean SHOW_IMG_SPREAD_WELCOME = true;
	public static final String QIYI_SUFFIX_PIC = ".qiyi_suffix_pic"; //外链运营存放图片后缀名
	public static boolean IS_EXPORT_LOG = false;	//export log into files.
	public static final String TAG_AD = "ad_log";
	public static final String TAG_PUSH_MSG = "push_msg_log";
	/**
	 * Sent as page_size by the search request, so each search page asks for 10 items.
	 */
	public static final int PARAM_PAGE_SIZE = 10;
	public final static String HESSIAN_HOMEPAGE_ARGS = "is_n,is_h,_cid,_t,_img,_dn,_sc,p_s,_tvs,tvfcs,_dn";
	/**
	 * These arrays repeat their string's literal instead of splitting the constant, so editing one
	 * leaves the other unchanged; the top list below splits its constant directly.
	 */
	public final static String[] HESSIAN_HOMEPAGE_ARGS_ARRAY = "is_n,is_h,_cid,_t,_img,_dn,_sc,p_s,_tvs,tvfcs,_dn".split(",");
	public final static String HESSIAN_CHANNEL_ARGS      = "_cid,_t,_img,v2_img,year,_ma,_sc,_da,_tvs,tag,tvfcs,cn_year,qiyi_year,fst_time,clm,p_s,_dn,_as,desc";
	public final static String[] HESSIAN_CHANNEL_ARGS_ARRAY = "_cid,_t,_img,v2_img,year,_ma,_sc,_da,_tvs,tag,tvfcs,cn_year,qiyi_year,fst_time,clm,p_s,_dn,_as,desc".split(",");
	public final static String HESSIAN_TOP_ARGS          = "_cid,_t,_img,year,_ma,_da,_tvs,tag,tvfcs,cn_year,qiyi_year,fst_time,clm,p_s,_dn";
	public final static String[] HESSIAN_TOP_ARGS_ARRAY = HESSIAN_TOP_ARGS.split(",");
	public final static int PLAY_FROM_TYPE_NORMAL = 0;
	public final static int PLAY_FROM_TYPE_SEARCH = 1;
	public final static int PLAY_FORM_TYPE_RECORD = 2;
	public final static int DEFAULT_PUSH_MSG_INTERVAL = 1800000;//默认半小时
	public static final int FLAG_ALBUM_DOWNLOAD = 1;
	/**
	 * The fields from here down are not final, so any class can change them and later reads see
	 * the change.
	 */
	public static boolean AD = true;
	public static boolean IS_PUSH_MSG = true;
	public static Boolean setTopFlagForDownload = true;
	public static Boolean setPauseFlagForDownload = true;
	public static Boolean setCompleteFlagForDownload = true;
	public static Boolean setLimitFlagForDownload = false;
	public static int limitVideos = 5;
	public static  Boolean TestMode = false;
	
	public final static int CONFIG_MAX_RETURNVIEW_COUNT = 20;
}
