/*
 * Builds the request URL for a paged keyword search and turns the JSON reply into a SearchResult.
 * getUrl reads the keyword, category id and page number from the first three params and adds fixed
 * device, paging and sort fields. paras accepts only a String reply and checks the header response
 * code. It then fills in a total, per-category weight entries and album records. As a side effect,
 * a reply carrying "all" overwrites the static QYVedioLib.mPassCopyright and stores the current
 * time in shared preferences.
 */
package org.velreren.android.video.thread.imp;

import android.content.Context;

import hessian._A;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.model.SearchResult;
import org.velreren.android.corejar.thread.impl.BaseIfaceDataTask;
import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.video.util.Constants;

public class IfaceSearchTaskSolo extends BaseIfaceDataTask{

	private final String URL_TAG_KEYWORD = "keyword";
	private final String URL_TAG_CATEGORY_ID = "category_id";
	private final String URL_TAG_NETWORK = "network";
	private final String URL_TAG_COUNT_SIZE = "page_size";
	private final String URL_TAG_PAGE= "page_number";
	private final String URL_TAG_ONLY_TOTAL = "only_total";
	private final String URL_TAG_SORT = "sort";
	private final String URL_TAG_UA = "ua";
	private final String URL_TAG_ALL_EPISODE = "all_episode";
	private final String URL_TAG_NEED_RECOMMEND = "need_recommend";
	private final String URL_TAG_NEED_VIDEO_IMG = "need_video_img";
	public	IfaceSearchTaskSolo() {
		super();
	}
	
	protected boolean ifLoadMarkor() {
		return true;
	}

	protected int getMethod() {
		return 4102;
	}

	protected String getUrl(Context context, Object... params) {
		// params[0] is the keyword, params[1] the category id and params[2] the page number; if
		// the array check fails, no URL is built and null is returned.
		if (StringUtils.isEmptyArray(params, 3))
			return null;
		StringBuffer sbuffer = new StringBuffer(URLConstants.getIFACE_URI());
		sbuffer.append("iface12").append("?");
		// Only the device id and the keyword go through StringUtils.encoding; the category id and
		// page number are appended as given. For keyword k, category 5 and page 2 the tail reads
		// keyword=<encoded
		// k>&category_id=5&...&page_number=2&page_size=10&only_total=0&sort=6&need_recommend=1,
		// with no trailing ampersand.
		sbuffer.append("key").append("=").append(QYVedioLib.param_mkey_phone).append("&")//key
			.append("id").append("=").append(StringUtils.encoding(Utility.getIMEI(context))).append("&")//id    
			.append("version").append("=").append(Utility.getVersionName(context)).append("&")//version
			.append(URL_TAG_ALL_EPISODE).append("=").append(1).append("&")
			.append(URL_TAG_NEED_VIDEO_IMG).append("=").append(0).append("&")
			.append(URL_TAG_KEYWORD).append("=").append(StringUtils.encoding(String.valueOf(params[0]))).append("&")//keyword
			.append(URL_TAG_CATEGORY_ID).append("=").append(params[1]).append("&")//category_id
			.append("type=json").append("&")//type
			.append(URL_TAG_UA).append("=").append(Utility.getMobileModel()).append("&")
			.append(URL_TAG_NETWORK).append("=").append(NetWorkTypeUtils.getNetWorkType(context)).append("&")
			.append("os").append("=").append(Utility.getOSVersionInfo()).append("&")
			.append(URL_TAG_PAGE).append("=").append(params[2]).append("&")
			.append(URL_TAG_COUNT_SIZE).append("=").append(Constants.PARAM_PAGE_SIZE).append("&")
			.append(URL_TAG_ONLY_TOTAL).append("=").append(0).append("&")
			.append(URL_TAG_SORT).append("=").append(6).append("&")
			.append(URL_TAG_NEED_RECOMMEND).append("=").append(1);
		return sbuffer.toString();
	}
	
	@Override
	public Object paras(Context context, final Object raw) {
		SearchResult searchResult = null;
		// A null or Integer raw value is not a reply body and yields null; the cast below sits
		// outside the try, so any other non-String type throws ClassCastException to the caller.
		if (raw == null||(raw instanceof Integer))
			return null;
		String result = (String) raw;
		searchResult = new SearchResult();
		// A parse failure outside the weight and album parts returns null, as a failed reply.
		try {
			JSONObject resObj = new JSONObject(result);
			JSONObject responseObj = readObj(resObj, "response");
	    JSONObject headerObj = readObj(responseObj, "header");
	    int respcode = readInt(headerObj,"respcode");
	    // Only respcode 0 and SEARCH_RESULT_COMMENDATORY count as success, and only the latter
	    // sets isCommendatory; every other code nulls the result below.
	    if(respcode == 0||respcode == SearchResult.SEARCH_RESULT_COMMENDATORY){
	      searchResult.isCommendatory = respcode == SearchResult.SEARCH_RESULT_COMMENDATORY;
	      searchResult.total = readInt(headerObj,"total");
	      JSONObject resultObj = readObj(responseObj, "result");
	      // An accepted header without a result object still counts as a failed reply.
	      if (resultObj == null)
	        return null;
	      // mPassCopyright changes only when "all" is present, and becomes 0 if it can't be read;
	      // otherwise the previous static value survives and is what gets logged.
	      if (resultObj.has("all")) {
	        QYVedioLib.mPassCopyright = readInt(resultObj, "all", 0);
	        SharedPreferencesFactory.setQIYICOM(context, System.currentTimeMillis());
	      }
	      Log("searchlog::mPassCopyright::" + QYVedioLib.mPassCopyright);
	      // Weight errors are swallowed so that album parsing still runs; entries read before the
	      // failure stay in wObjList.
	      try {
	        JSONObject weightsObj = readObj(resultObj, "weights");
	        JSONArray weightArrObj = readArr(weightsObj, "weight");
	        if (weightArrObj != null && weightArrObj.length() > 0) {
	          for (int i = 0; i < weightArrObj.length(); i++) {
	            JSONObject weightObj = readObj(weightArrObj, i);
	            SearchResult.Weight weight = new SearchResult.Weight();
	            weight.count = readInt(weightObj, "count");
	            weight.category_id = readInt(weightObj, "category_id");
	            weight.category_name = readString(weightObj, "category_name");
	            // Weights are kept only when the SearchResult provides a list; otherwise they are
	            // read and dropped.
	            if (searchResult.wObjList != null)
	              searchResult.wObjList.add(weight);
	          }
	        }
	      } catch (final Exception e) {
	      }

	      try {
	        JSONObject albumsObj = readObj(resultObj, "albums");
	        JSONArray albumArrObj = readArr(albumsObj, "album");
	        if (albumArrObj != null && albumArrObj.length() > 0) {
	          for (int i = 0; i < albumArrObj.length(); i++) {
	            JSONObject albumObj = readObj(albumArrObj, i);
	            _A aObj = new _A();
	            // Missing fields fall back to defaults: album_id -1, duration "00:00:00", score
	            // "0.0" and empty text; img and tv_focus use the two-argument read instead.
	            aObj._id = readInt(albumObj, "album_id", -1);
	            aObj._cid = readInt(albumObj, "category_id");
	            aObj.p_s = readInt(albumObj, "episode_count");
	            aObj._tvs = readInt(albumObj, "tv_sets");
	            aObj._vt = readInt(albumObj, "voters");
	            aObj._dl = readInt(albumObj, "download");
	            aObj._dn = readString(albumObj, "duration", "00:00:00");
	            aObj._sc = readString(albumObj, "score", "0.0");
	            aObj._t = readString(albumObj, "title", "");
	            aObj._img = readString(albumObj, "img");
	            aObj.year = readString(albumObj, "year", "");
	            aObj.tag = readString(albumObj, "tag", "");
	            aObj._ma = readString(albumObj, "mainactors", "");
	            aObj._da = readString(albumObj, "directors", "");
	            aObj.tvfcs = readString(albumObj, "tv_focus");
	            aObj.cn_year = readString(albumObj, "cn_year", "");
	            aObj.qiyi_year = readString(albumObj, "qiyi_year", "");
	            aObj.fst_time = readString(albumObj,"first_issue_time", "");
	            aObj.clm = readString(albumObj, "column_name", "");
	            aObj.desc = readString(albumObj, "desc", "");
	            // Any exception in this loop, including one from aObjList, ends album parsing but
	            // keeps the albums already added, and the result is still returned.
	            searchResult.aObjList.add(aObj);
	          }
	        }
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	    }else{
	    	searchResult = null;
	    }
		} catch (final Exception e) {
			searchResult = null;
		}
		return searchResult;
	}
}
