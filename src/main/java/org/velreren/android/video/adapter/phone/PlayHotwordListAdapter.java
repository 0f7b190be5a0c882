/*
 * Feeds a horizontal list of hot-word chips for one video category. setData picks a pair of
 * parallel arrays, category id strings and display names, by the numeric category id, and getView
 * binds one chip per id string. The selected chip is tracked by its text in mSelectedHotword and
 * by its view in mSelectedView: getView refreshes the view reference while binding, and
 * onItemClick moves the selection. Two static lookups map an id or a name onto the fixed
 * mCategoriesAll table, falling back to its first entry.
 */
package org.velreren.android.video.adapter.phone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import org.velreren.android.corejar.factory.CategoryFactory;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.video.adapter.AbstractHoriBaseAdapter;
import org.velreren.android.video.util.UIs;
import org.velreren.android.video.view.HorizontalListView;

public class PlayHotwordListAdapter extends AbstractHoriBaseAdapter {
	/**
	 * Holds 13 drawables, as many entries as mCategoriesAll has.
	 */
	protected static final int[] mCategoriesImg = new int[] {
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
	public static final Category[] mCategoriesAll = { CategoryFactory.MOIVE,
		CategoryFactory.COMIC, CategoryFactory.DOCUMENTARY, CategoryFactory.ENT,
		CategoryFactory.FASHION, CategoryFactory.MUSIC,
		CategoryFactory.OPENCOURSES, CategoryFactory.QIYI,
		CategoryFactory.TRAILERS, CategoryFactory.TRAVEL, CategoryFactory.TV,
		CategoryFactory.VARIETY, CategoryFactory.NEW };
	/**
	 * Shared by every instance and measured from the selected hot-word drawable, only when setData
	 * runs while either value is still 0.
	 */
	protected static int mHotwordItemDefaultWidth = 0; // 默认热词布局的宽度
	protected static int mHotwordItemDefaultHeight = 0; // 默认热词布局的高度

	protected String[] mHotwordCategoryIdStringArray;
	protected String[] mHotwordNameArray;
	public View mSelectedView;
	public String mSelectedHotword = "全部";
	public View mClickedView = null;

	public PlayHotwordListAdapter(Activity activity, HorizontalListView parent,
			Category category) {
		super(activity, parent);
		setData(category._id);
	}

	@Override
	public boolean setData(Object... dataArray) {
		if (mHotwordItemDefaultWidth == 0 || mHotwordItemDefaultHeight == 0) {
			mHotwordItemDefaultWidth = UIs.resource2Bitmap(mActivity,
					R.drawable.phone_hotword_selected).getWidth();
			mHotwordItemDefaultHeight = UIs.resource2Bitmap(mActivity,
					R.drawable.phone_hotword_selected).getHeight();
		}

		// dataArray[0] must be an Integer, as the constructor passes category._id. Ids other than
		// 1, 2, 4, 5, 6, 7 and 10 leave both arrays as they were, which is null on the first call,
		// so the list then shows nothing.
		if (!StringUtils.isEmptyArray(dataArray)) {
			int categoryId = ((Integer) (dataArray[0])).intValue();
			switch (categoryId) {
			case 1:
				mHotwordNameArray = HotwordAdapterConstant.MovieHotWord.name;
				mHotwordCategoryIdStringArray = HotwordAdapterConstant.MovieHotWord.categoryIdString;
				break;
			case 2:
				mHotwordNameArray = HotwordAdapterConstant.TvHotWord.name;
				mHotwordCategoryIdStringArray = HotwordAdapterConstant.TvHotWord.categoryIdString;
				break;
			case 4:
				mHotwordNameArray = HotwordAdapterConstant.ComicHotWord.name;
				mHotwordCategoryIdStringArray = HotwordAdapterConstant.ComicHotWord.categoryIdString;
				break;
			case 5:
				mHotwordNameArray = HotwordAdapterConstant.MusicHotWord.name;
				mHotwordCategoryIdStringArray = HotwordAdapterConstant.MusicHotWord.categoryIdString;
				break;
			case 6:
				mHotwordNameArray = HotwordAdapterConstant.VarietyHotWord.name;
				mHotwordCategoryIdStringArray = HotwordAdapterConstant.VarietyHotWord.categoryIdString;
				break;
			case 7:
				mHotwordNameArray = HotwordAdapterConstant.EntHotWord.name;
				mHotwordCategoryIdStringArray = HotwordAdapterConstant.EntHotWord.categoryIdString;
				break;
			case 10:
				mHotwordNameArray = HotwordAdapterConstant.TrailersHotWord.name;
				mHotwordCategoryIdStringArray = HotwordAdapterConstant.TrailersHotWord.categoryIdString;
				break;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		// The count follows the id array, but getView indexes the name array with the same
		// position, so each name array must be at least as long as its id array.
		return StringUtils.isEmptyArray(mHotwordCategoryIdStringArray) ? 0
				: mHotwordCategoryIdStringArray.length;
	}

	@Override
	public String getItem(int position) {
		return StringUtils.isEmptyArray(mHotwordCategoryIdStringArray) ? null
				: mHotwordCategoryIdStringArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = UIs.inflateView(mActivity,
					R.layout.phone_adapter_hotword, null);
		}
		String categoryIdString = getItem(position);
		if (!StringUtils.isEmpty(categoryIdString)) {
			String hotword = mHotwordNameArray[position];
			boolean isSelected = (!StringUtils.isEmpty(mSelectedHotword) && mSelectedHotword
					.equals(hotword));
			if (isSelected) {
				// Keeps the last bound view whose name matches, so onItemClick can deselect it
				// later.
				mSelectedView = convertView;
			}

			TextView hotwordText = (TextView) convertView
					.findViewById(R.id.phoneHotwordTxt);
			if (hotwordText != null) {
				hotwordText.setText(hotword);
				// measure(0, 0) passes MeasureSpec.UNSPECIFIED for both sides, so the text's
				// unconstrained size is known before the base class gets the view.
				hotwordText.measure(0, 0);
				hotwordText.setSelected(isSelected);
			}

			convertView.setSelected(isSelected);
			// The tag is a one-element array holding the chip's category id string.
			convertView.setTag(new String[] { categoryIdString });
			convertView = super.getView(position, convertView, parent);
		}

		return convertView;
	}

	public void onItemClick(View view, int index) {
		mClickedView = view;
		// The old view is deselected before the field is reassigned; clicking the already selected
		// view turns it off and then on again, so it stays selected.
		if (mSelectedView != null) {
			mSelectedView.setSelected(false);
		}

		mSelectedHotword = mHotwordNameArray[index];
		mSelectedView = view;
		mSelectedView.setSelected(true);
	}

	/**
	 * categoryId is turned into an int through toString for each entry, so a non-numeric value
	 * throws NumberFormatException; an id with no match returns the first entry,
	 * CategoryFactory.MOIVE.
	 */
	public static Category getCategoryById(Object categoryId) {
		Category[] categories = mCategoriesAll;
		int length = categories.length;
		for (int index = 0; index < length; ++index) {
			Category category = categories[index];
			if (Integer.parseInt(categoryId.toString()) == category._id) {
				return category;
			}
		}
		return mCategoriesAll[0];
	}

	/**
	 * name must not be null; an unknown name yields index 0, the same as the first category.
	 */
	public static int getCategoryIndexByName(String name) {
		for (int i = 0; i < mCategoriesAll.length; i++) {
			if (name.equals(mCategoriesAll[i].mCategoryName)) {
				return i;
			}
		}
		return 0;
	}

}
