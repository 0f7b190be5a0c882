package org.velreren.android.corejar.factory;

import org.velreren.android.corejar.model.Category;

/**
 * The fixed channels. Their _id values equal the server's nav c_id values; MORE and FEEDBACK are
 * the two local entries. These constants are shared, so callers change only copies made by clone.
 */
public class CategoryFactory {
	public static final Category INDEX = create(-1, "首页");
	public static final Category NEW = create(0, "最新");
	public static final Category MOIVE = create(1, "电影");
	public static final Category TV = create(2, "电视剧");
	public static final Category DOCUMENTARY = create(3, "纪录片");
	public static final Category COMIC = create(4, "动漫");
	public static final Category MUSIC = create(5, "音乐");
	public static final Category VARIETY = create(6, "综艺");
	public static final Category ENT = create(7, "娱乐");
	public static final Category TRAVEL = create(8, "旅行");
	public static final Category FUNNY = create(9, "搞笑");
	public static final Category TRAILERS = create(10, "片花");
	public static final Category FASHION = create(13, "时尚");
	public static final Category QIYI = create(22, "奇艺出品");
	public static final Category OPENCOURSES = create(102, "公开课");
	public static final Category MORE = create(4999, "更多");
	public static final Category FEEDBACK = create(5000, "反馈");

	private static Category create(int id, String name) {
		Category c = new Category();
		c._id = id;
		c.mCategoryName = name;
		c.mCategoryId = String.valueOf(id);
		return c;
	}

	/**
	 * Returns an independent copy of c (all fields copied), or null for null.
	 */
	public static Category clone(Category c) {
		if (c == null)
			return null;
		Category copy = new Category();
		copy._id = c._id;
		copy.mCategoryName = c.mCategoryName;
		copy.mPageNo = c.mPageNo;
		copy.mSort = c.mSort;
		copy.mCategoryId = c.mCategoryId;
		return copy;
	}
}
