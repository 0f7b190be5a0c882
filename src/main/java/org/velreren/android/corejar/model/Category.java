package org.velreren.android.corejar.model;

/**
 * A channel or a filtered view of one. mPageNo is the next page to request; mCategoryId is the
 * comma list the server filters by and the local cache is keyed on: the channel id, then any
 * hot-word ids.
 */
public class Category {
	public int _id;
	public String mCategoryName;
	public String mPageNo = "1";
	public String mSort;
	public String mCategoryId;

	/**
	 * Sets mCategoryId to the channel id followed by the non-null hot-word ids, joined with ",".
	 */
	public void setCategoryId(String[] ids) {
		StringBuilder sb = new StringBuilder(String.valueOf(_id));
		if (ids == null)
			ids = new String[0];
		for (String id : ids) {
			if (id == null)
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(id);
		}
		mCategoryId = sb.toString();
	}
}
