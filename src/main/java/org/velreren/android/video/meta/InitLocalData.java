package org.velreren.android.video.meta;

import hessian.ViewObject;
import hessian._A;
import hessian._S;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.model.Nav;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.utils.AbstractInitLocalData;

/**
 * The launch data handed from the welcome screen to the player: the navigation entries, the album
 * ids to play through, and the album to start with (aObj, null when there is none).
 */
public class InitLocalData extends AbstractInitLocalData {
	private static final long serialVersionUID = 1L;

	public _A aObj;

	public InitLocalData() {
	}

	/**
	 * Builds the launch data from the init ViewObject:
	 * <ul>
	 * <li>navList from vo.nav, each value [cId, cOrder, cName] parsed as WelcomeActivity.saveInitData
	 * does, ordered by the map index;</li>
	 * <li>albumIdList: the album id strings of every entry's "idlist", in order, without duplicates;</li>
	 * <li>aObj: the album of the first id found in vo.albumArray (an _A, or the _a of an _S), else an
	 * _A holding only the first id, or null when there are no ids.</li>
	 * </ul>
	 */
	public static InitLocalData viewObject2InitLocalData(ViewObject vo) {
		InitLocalData initLocalData = new InitLocalData();
		initLocalData.navList = new ArrayList<Nav>();
		initLocalData.albumIdList = new ArrayList<String>();
		if (vo == null) {
			return initLocalData;
		}
		initLocalData.navList = nav2NavList(vo.nav);

		if (vo.albumIdList != null) {
			for (Map<String, Object> entry : vo.albumIdList) {
				if (entry == null || !(entry.get("idlist") instanceof List)) {
					continue;
				}
				for (Object id : (List<?>) entry.get("idlist")) {
					String idString = id == null ? null : String.valueOf(id).trim();
					if (!StringUtils.isEmpty(idString) && !initLocalData.albumIdList.contains(idString)) {
						initLocalData.albumIdList.add(idString);
					}
				}
			}
		}

		if (initLocalData.albumIdList.size() > 0) {
			if (vo.albumArray != null) {
				for (String id : initLocalData.albumIdList) {
					Object album = vo.albumArray.get(Integer.valueOf(StringUtils.toInt(id, 0)));
					if (album instanceof _A) {
						initLocalData.aObj = (_A) album;
					} else if (album instanceof _S && ((_S) album)._a != null) {
						initLocalData.aObj = ((_S) album)._a;
					}
					if (initLocalData.aObj != null) {
						break;
					}
				}
			}
			if (initLocalData.aObj == null) {
				initLocalData.aObj = new _A();
				initLocalData.aObj._id = StringUtils.toInt(initLocalData.albumIdList.get(0), 0);
			}
		}
		return initLocalData;
	}

	/**
	 * Each value [cId, cOrder, cName] becomes a Nav: cId defaults to 1 and cOrder to -1 when they
	 * do not parse. Values with fewer than three items are skipped.
	 */
	private static List<Nav> nav2NavList(Map<Object, List<Object>> nav) {
		List<Nav> navList = new ArrayList<Nav>();
		if (nav == null) {
			return navList;
		}
		List<Map.Entry<Object, List<Object>>> entries = new ArrayList<Map.Entry<Object, List<Object>>>(nav.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<Object, List<Object>>>() {
			@Override
			public int compare(Map.Entry<Object, List<Object>> a, Map.Entry<Object, List<Object>> b) {
				int ia = StringUtils.toInt(a.getKey(), 0);
				int ib = StringUtils.toInt(b.getKey(), 0);
				return ia < ib ? -1 : (ia == ib ? 0 : 1);
			}
		});
		for (Map.Entry<Object, List<Object>> entry : entries) {
			List<Object> navValues = entry.getValue();
			if (navValues == null || navValues.size() < 3) {
				continue;
			}
			Nav item = new Nav();
			item.cId = StringUtils.toInt(navValues.get(0), 1);
			item.cOrder = StringUtils.toInt(navValues.get(1), -1);
			item.cName = navValues.get(2) == null ? null : String.valueOf(navValues.get(2));
			navList.add(item);
		}
		return navList;
	}
}
