/*
 * Adapts a horizontal channel bar. The constructor turns a Nav list into Category entries, appends
 * two fixed ones and stores the result in a static array that getCount, getItem and getView read.
 * getView marks the item whose _id matches mSelectedCategory and labels each item by finding its
 * category name in mCategoriesAll and taking the string at that index from mCategoriesString.
 * getCategoryById and getCategoryIndexByName both fall back to the first entry of mCategoriesAll
 * when nothing matches.
 */
package org.velreren.android.video.adapter.phone;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.factory.CategoryFactory;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.model.Nav;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.video.adapter.AbstractHoriBaseAdapter;
import org.velreren.android.video.util.UIs;
import org.velreren.android.video.view.HorizontalListView;

public class PlayChannelListAdapter extends AbstractHoriBaseAdapter {
	public View mSelectedView;
	/**
	 * Static, so every adapter instance shares one array; a constructor given a null list leaves
	 * the previous contents in place.
	 */
	public static Category[] mCategories;
	public Category mSelectedCategory = CategoryFactory.MORE;
	public View mClickedView = null;

	protected static final int[] mCategoriesImg = {
			R.drawable.phone_category_movie_bg,
			R.drawable.phone_category_comic_bg,
			R.drawable.phone_category_documtent_bg,
			R.drawable.phone_category_ent_bg,
			R.drawable.phone_category_fashion_bg,
			R.drawable.phone_category_music_bg,
			R.drawable.phone_category_opencourses_bg,
			R.drawable.phone_category_qiyi_bg,
			R.drawable.phone_category_trailers_bg,
			R.drawable.phone_category_travel_bg,
			R.drawable.phone_category_tv_bg,
			R.drawable.phone_category_variety_bg,
			R.drawable.phone_category_new_bg };

	/**
	 * Has the same 16 positions as mCategoriesAll, so index i here labels the category at index i
	 * there.
	 */
	protected static final String[] mCategoriesString = new String[] { "电影",
			"动漫", "纪录片", "娱乐", "时尚", "音乐", "公开课", "奇艺出品", "片花", "旅行", "电视剧",
			"综艺", "最新", "更多", "反馈", "搞笑" };
	protected List<String> mCategoriesId;
	protected List<String> mCategoriesName;
	public static final Category[] mCategoriesAll = new Category[] {
			CategoryFactory.MOIVE, CategoryFactory.COMIC,
			CategoryFactory.DOCUMENTARY, CategoryFactory.ENT,
			CategoryFactory.FASHION, CategoryFactory.MUSIC,
			CategoryFactory.OPENCOURSES, CategoryFactory.QIYI,
			CategoryFactory.TRAILERS, CategoryFactory.TRAVEL,
			CategoryFactory.TV, CategoryFactory.VARIETY, CategoryFactory.NEW,
			CategoryFactory.MORE, CategoryFactory.FEEDBACK,
			CategoryFactory.FUNNY };
	/**
	 * Static and measured once from the phone_category_sort drawable; the size is refreshed only
	 * while either value is 0.
	 */
	protected static int mChannelItemDefaultWidth = 0;
	protected static int mChannelItemDefaultHeight = 0;

	public PlayChannelListAdapter(Activity activity, HorizontalListView list,
			List<Nav> naviList, Category selectedCategory) {
		super(activity, list);
		this.mSelectedCategory = selectedCategory;
		if (naviList != null) {
			mCategoriesId = new ArrayList<String>();
			mCategoriesName = new ArrayList<String>();
			mCategories = new Category[naviList.size()];
			// two extra slots for the "more" and "feedback" entries
			mCategories = new Category[naviList.size() + 2];
			// One index fills both the Nav entries and the two appended ones, so the array holds
			// exactly naviList.size() + 2 items.
			int index = 0;
			for (Nav nav : naviList) {
				mCategoriesId.add(nav.cId + "");
				mCategoriesName.add(nav.cName);
				// Each Nav id goes through getCategoryById, so an unknown id becomes the first
				// category, MOIVE.
				mCategories[index++] = getCategoryById(nav.cId);
			}

			// The two fixed entries are resolved the same way as Nav ids, so an id with no match
			// also maps to MOIVE.
			mCategoriesId.add("4999");
			mCategoriesName.add("更多");
			mCategories[index++] = getCategoryById(4999);

			mCategoriesId.add("5000");
			mCategoriesName.add("反馈");
			mCategories[index++] = getCategoryById(5000);
		}
		setData();
	}

	@Override
	public boolean setData(Object... vals) {
		if (mChannelItemDefaultWidth == 0 || mChannelItemDefaultHeight == 0) {
			mChannelItemDefaultWidth = UIs.resource2Bitmap(mActivity,
					R.drawable.phone_category_sort).getWidth();
			mChannelItemDefaultHeight = UIs.resource2Bitmap(mActivity,
					R.drawable.phone_category_sort).getHeight();
		}

		return false;
	}

	@Override
	public int getCount() {

		return StringUtils.isEmptyArray(mCategories) ? 0 : mCategories.length;
	}

	@Override
	public Category getItem(int position) {

		// Throws ArrayIndexOutOfBoundsException for a position past the end, because only an empty
		// array is guarded.
		return StringUtils.isEmptyArray(mCategories) ? null : mCategories[position];

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = UIs.inflateView(mActivity,
					R.layout.phone_adapter_channel, null);
		Category category = getItem(position);
		TextView txt = (TextView) convertView
				.findViewById(R.id.phoneChannelTxt);

		TextView txtBg = (TextView) convertView
				.findViewById(R.id.phoneChannelBg);
		// The empty branch means the row is returned unbound when the position has no category or
		// the layout lacks the text view.
		if (category != null && txt != null) {
		} else {
			return convertView;
		}
		txt.setTextColor(Color.rgb(156, 157, 155));
		boolean isSelect = false;
		// Selection compares _id values, so any category sharing the selected id is drawn
		// selected, and mSelectedView ends up holding the last such row bound.
		if (mSelectedCategory._id == category._id) {
			isSelect = true;
		}
		if (isSelect) {
			mSelectedView = convertView;

			txtBg.setBackgroundResource(R.drawable.bottom_selected);
			txt.setTextColor(Color.WHITE);
		} else {
			txtBg.setBackgroundDrawable(null);
		}

		// An unknown name maps to index 0, so the label falls back to "电影".
		txt.setText(mCategoriesString[getCategoryIndexByName(category.mCategoryName)]);
		txt.setSelected(isSelect);

		convertView.setSelected(isSelect);
		convertView.setTag(category);
		// The bound row is returned through the parent adapter's getView rather than directly.
		return super.getView(position, convertView, parent);
	}

	@Override
	public void onItemClick(View convertView) {
		mClickedView = convertView;
	}

	/**
	 * Parses id.toString() as an int on every loop pass, so a non-numeric id throws
	 * NumberFormatException. A number matching no _id returns mCategoriesAll[0].
	 */
	public static Category getCategoryById(Object id) {
		for (Category c : mCategoriesAll)
			if (Integer.parseInt(id.toString()) == c._id)
				return c;
		return mCategoriesAll[0];
	}

	/**
	 * categoryName must not be null, since equals is called on it; a name with no match returns 0.
	 */
	public static int getCategoryIndexByName(String categoryName) {
		for (int i = 0; i < mCategoriesAll.length; i++)
			if (categoryName.equals(mCategoriesAll[i].mCategoryName))
				return i;
		return 0;
	}
}
