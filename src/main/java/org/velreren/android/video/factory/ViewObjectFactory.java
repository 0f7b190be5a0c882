/*
 * Tests whether a ViewObject result is usable, reads album id lists and paging totals out of its
 * albumIdList entries, and builds a ViewObject from locally stored data. Each albumIdList entry is
 * a map keyed by the constants below: "idlist" holds a list of ids, while "name" and "totalidnum"
 * hold metadata. getLocalViewObject queries the album list store for one category page, merges
 * every entry's ids into one integer list, and fetches the matching albums into albumArray. All
 * members are static and keep no state of their own; data access goes through the operators held
 * in LogicVar.
 */
package org.velreren.android.video.factory;

import android.content.Context;

import hessian.ViewObject;
import hessian._C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.model.Nav;
import org.velreren.android.corejar.model.Prefecture;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.database.AlbumRecordOperator;

public class ViewObjectFactory {
	
	protected final static String TAG = ViewObjectFactory.class.getSimpleName();
	
	public final static String KEY_IDLIST = "idlist";
	public final static String KEY_IDLIST_NAME = "name";
	public final static String KEY_IDLIST_TOTALIDNUM = "totalidnum";
	
	public static boolean isViewObject(Object object){
		boolean _isViewObject = false;
		if(object instanceof  ViewObject){_isViewObject = true;}
		return _isViewObject;
	}
	
	/**
	 * Either part being empty is enough, so an object that holds ids but has an empty album map
	 * still counts as empty.
	 */
	public static boolean isEmptyViewObject(ViewObject viewObject){
		return viewObject ==  null || StringUtils.isEmptyMap(viewObject.albumArray) || StringUtils.isEmptyList(viewObject.albumIdList);
	}

	/**
	 * Anything that is not a ViewObject, null included, counts as empty; a caller whose argument
	 * is typed ViewObject gets the other overload instead.
	 */
	public static boolean isEmptyViewObject(Object viewObject){
		return !isViewObject(viewObject) || isEmptyViewObject((ViewObject)viewObject);
	}
	
	public static List<_C> getCategoryInfo(){
		return LogicVar.mObjectOp.getCategoryInfo();
	}
	
	/** Returns the 1-based position of the first "other" entry containing tv_id, or 0 if none. */
	@SuppressWarnings("unchecked")
	public static int whichTv(Map<String,Object> tv,int tv_id){
		int position = 0,i =0;
		if(!StringUtils.isEmptyMap(tv) && tv_id>0){
			while (true) {
				if(tv.get("other") == null){break;}
				List<String> lm = (List<String>) tv.get("other");
				if(StringUtils.isEmptyList(lm)){break;}
				for(i = 0;i<lm.size();i++){
					// Matching is by substring, so for tv_id 12 an entry "id123" matches; only the
					// first match counts, and a match at index 0 gives position 1.
					if(!StringUtils.isEmpty(lm.get(i)) && lm.get(i).indexOf(String.valueOf(tv_id))>-1){
						position =i+1;
						break;
					}
				}
				break;
			}

		}
		return position;
	}
	
	public static boolean hasMore(ViewObject viewObject,Category category){
		boolean _hasMore = false;
		while (true) {
			if(isEmptyViewObject(viewObject) || category == null){break;}
			// The total is read from the first id-list entry only.
			Map<String,Object> idListInstance = viewObject.albumIdList.get(0);
			if(StringUtils.isEmptyMap(idListInstance)){break;}
			// Counts pages of 10 items; mPageNo is the next page to request, so the pages before it
			// are loaded. With totalidnum 25 and next page 3, 25 > 20 gives true. A missing total
			// parses to -1 and gives false. A missing page number gives -20, so any total of zero
			// or more gives true.
			int total = StringUtils.toInt(idListInstance.get(KEY_IDLIST_TOTALIDNUM), -1);
			int current = (StringUtils.toInt(category.mPageNo, -1) - 1) * 10;
			if(total>current){
				_hasMore = true;
			}
			break;
		}
		return _hasMore;
	}

	/**
	 * With ifName, each name is split at "~", so "Part~7" gives name "Part" and id 7. Entries with
	 * no name are skipped without using up a key, which keeps the keys at 0, 1, 2 with no gaps.
	 * Without ifName, every entry gets a Prefecture that holds just its id list.
	 */
	@SuppressWarnings("unchecked")
	public static Map<Integer,Prefecture> getPrefectures(ViewObject _vObj,boolean ifName){
		Map<Integer,Prefecture> map = new HashMap<Integer, Prefecture>();
		int i = 0;
		int index = 0;
		if(_vObj !=null && !StringUtils.isEmptyList(_vObj.albumIdList)){
			List<Map<String,Object>> albumIdList = _vObj.albumIdList;
			for(i=0;i<albumIdList.size();i++){
				Map<String,Object> _lMap = albumIdList.get(i);
				if(ifName){
					String name = (String)_lMap.get(KEY_IDLIST_NAME);
					if(name == null){continue;}
					Prefecture _p = new Prefecture();
					_p.id = StringUtils.toInt(name.substring(name.indexOf("~")+1),-1);
					_p.name = name.substring(0, name.indexOf("~"));
					_p.albumIdList = (List<String>)_lMap.get(KEY_IDLIST);
					map.put(index++, _p);
				}
				else{
					Prefecture _p = new Prefecture();
					_p.albumIdList = (List<String>)_lMap.get(KEY_IDLIST);
					map.put(index++, _p);
				}
			}
		}
		return map;
	}
	
	/**
	 * Flattens the id lists of all entries into one list, in order, turning each id into a string;
	 * an entry whose "idlist" is missing or is not a list adds nothing.
	 */
	public static List<String> getAlbumIdList(ViewObject _vObj){
		List<String> idList = new ArrayList<String>();
		int i=0;
		if(_vObj != null && !StringUtils.isEmptyList(_vObj.albumIdList)){
			List<Map<String,Object>> albumIdList = _vObj.albumIdList;
			for(i=0;i<albumIdList.size();i++){
				Object ids = albumIdList.get(i).get("idlist");
				if (ids instanceof List)
					for (Object id : (List<?>) ids)
						idList.add("" + id);
			}
		}
		return idList;
	}

	/**
	 * Each pass replaces the result, so this returns the id list of the last entry alone, or null
	 * if that entry has no "idlist". A null or empty input returns a new empty list.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getPopAlbumIdList(ViewObject _vObj){
		List<String> idList = new ArrayList<String>();
		int i=0;
		if(_vObj != null && !StringUtils.isEmptyList(_vObj.albumIdList)){
			List<Map<String,Object>> albumIdList = _vObj.albumIdList;
			for(i = 0 ;i<albumIdList.size();i++){
				idList = (List<String>) albumIdList.get(i).get(KEY_IDLIST);
			}
		}
		return idList;
	}
	
	/**
	 * 获取本地ViewObject
	 * @param context
	 * @param category
	 * @return
	 */
	public static ViewObject getLocalViewObject(Context context,Category category){
		return getLocalViewObject(context,category,false);
	}
	
	/**
	 * Never returns null: a null category gives an empty ViewObject. With ifTopAlbum the store
	 * query gets an extra argument of 1, and sort or page strings that do not parse are passed as
	 * -1. albumArray is set only when the merged id list holds at least one id.
	 */
	public static ViewObject getLocalViewObject(Context context,Category category,boolean ifTopAlbum){
		ViewObject viewObject = new ViewObject();
		if(category == null){return viewObject;}
		List<Map<String,Object>> albumIdList = null;
		if(ifTopAlbum){
			albumIdList = LogicVar.mAlbumListOp.getAlbumIdList(category.mCategoryId, StringUtils.toInt(category.mSort, -1), StringUtils.toInt(category.mPageNo, -1),1);
		}
		else{
			albumIdList = LogicVar.mAlbumListOp.getAlbumIdList(category.mCategoryId, StringUtils.toInt(category.mSort, -1), StringUtils.toInt(category.mPageNo, -1));
		}
		if(!StringUtils.isEmptyList(albumIdList)){
			viewObject.albumIdList = albumIdList;
			List<Integer> mergeList = getMergeAlbumIdList(albumIdList);
			if(!StringUtils.isEmptyList(mergeList)){
				viewObject.albumArray = LogicVar.mAlbumOp.get_A(mergeList,AlbumRecordOperator.viewObject_needFieldArray);
			}
		}
		return viewObject;
	}
	
	/** 将从db读出的albumIDList转的包装类型合并到一个List*/ 
	@SuppressWarnings("unchecked")
	protected static List<Integer> getMergeAlbumIdList(List<Map<String,Object>> albumIdList){
		// Requires a non-null list, and ids that do not parse become 0. An exception while reading
		// an entry skips the rest of that entry, but ids already added from it stay in the result.
		List<Integer> mergeList = new ArrayList<Integer>();
		for(int i = 0;i<albumIdList.size();i++){
			Map<String,Object> idListInstance = albumIdList.get(i);
			if(idListInstance == null || idListInstance.size() == 0){continue;}
			try {
				List<String> idList = (List<String>) idListInstance.get(KEY_IDLIST);
				if(idList != null && idList.size() > 0){
					for(int j = 0 ;j<idList.size();j++){
						mergeList.add(StringUtils.toInt(idList.get(j), 0));
					}					
				}
			} catch (Exception e) {
			}
		}
		return mergeList;
	}

	public static List<Nav> getLocalNavInfo(){
		return LogicVar.mNavOp.getNavInfo();
	}
}
