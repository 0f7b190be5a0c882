package org.velreren.android.video.view.Hori;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.OverScroller;
import android.widget.PopupWindow;

import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.video.adapter.phone.PlayListAlbumAdapter;
import org.velreren.android.video.view.HoriDragTracker;

/**
 * Horizontal gallery of album posters. Items are laid out from left to right, {@link #setSpacing}
 * pixels apart and centred vertically, and only the items that are at least partly visible exist
 * as children: the adapter's getView is called when an item scrolls into view, so a "more data"
 * footer at the last position is only requested once the gallery reaches its end. A drag scrolls
 * the items (a fast one flings them), and a tap on an item calls the
 * {@link HoriAdapterView.OnItemClickListener}. The detail pop of an item is shown in a
 * {@link PopupWindow} that covers the root view given by {@link #setmParent}.
 */
public class AnimatedHoriGallery extends HoriAdapterView<Adapter> implements
		PlayListAlbumAdapter.Adapterinterface {
	protected Adapter mAdapter;
	protected int mSpacing;
	protected View mParent;
	protected AbstractPlayActivity mActivity;
	protected PopupWindow mPopupWindow;
	/** Shows the pop once layout is over; null when no show is waiting. */
	protected Runnable mPendingPop;
	/** The children must be fetched from the adapter again at the next layout. */
	protected boolean mDataChanged;
	/** Left edge of the first child when the children are rebuilt from scratch. */
	protected int mRestoreLeft;

	protected final OverScroller mScroller;
	protected final HoriDragTracker mDragTracker;
	protected int mLastFlingX;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				int delta = x - mLastFlingX;
				mLastFlingX = x;
				// The fling ends early when the items reach either end.
				if (scrollItems(delta) != delta) {
					mScroller.forceFinished(true);
				} else if (!mScroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	public AnimatedHoriGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mDragTracker = new HoriDragTracker(this, mScroller, new HoriDragTracker.Target() {
			@Override
			public void dragBy(int dx) {
				scrollItems(dx);
			}

			@Override
			public void flingAt(int velocity) {
				mLastFlingX = 0;
				mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				postOnAnimation(mFlingRunnable);
			}

			@Override
			public void tapAt(int x, int y) {
				int index = indexOfChildAt(x, y);
				if (index >= 0) {
					int position = mFirstPosition + index;
					performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
				}
			}
		});
		mRestoreLeft = getPaddingLeft();
	}

	/** The root view the detail pop covers. */
	public void setmParent(View parent) {
		mParent = parent;
	}

	public void setmActivity(AbstractPlayActivity activity) {
		mActivity = activity;
	}

	/** Gap in pixels between neighbouring items. */
	public void setSpacing(int spacing) {
		if (mSpacing != spacing) {
			mSpacing = spacing;
			requestLayout();
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * A new adapter starts at its first item. Setting the current adapter again only refreshes
	 * the items, keeping the scroll position. The gallery observes the adapter, so
	 * notifyDataSetChanged refreshes the items as well.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		if (adapter != mAdapter) {
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mDataObserver);
			}
			mAdapter = adapter;
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(mDataObserver);
			}
			mScroller.forceFinished(true);
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mRestoreLeft = getPaddingLeft();
		}
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	/**
	 * Moves the items delta pixels to the right (a negative delta moves them left, towards the
	 * end), stopping at either end. Integer.MAX_VALUE goes back to the first item.
	 */
	public void trackMotionScroll(int delta) {
		mScroller.forceFinished(true);
		if (delta == Integer.MAX_VALUE && mFirstPosition > 0) {
			// Rebuild from the first item instead of creating every item in between.
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mRestoreLeft = getPaddingLeft();
			mDataChanged = true;
			requestLayout();
			invalidate();
			return;
		}
		scrollItems(delta == Integer.MIN_VALUE ? -Integer.MAX_VALUE : delta);
	}

	/**
	 * Moves the children by delta, creating the items that come into view and dropping those that
	 * leave it. Returns how far they really moved.
	 */
	protected int scrollItems(int delta) {
		int moved = 0;
		int page = Math.max(1, getWidth());
		while (delta != 0 && getChildCount() > 0) {
			// At most a page per step, so the items in between get created.
			int step = delta > 0 ? Math.min(delta, page) : Math.max(delta, -page);
			offsetChildren(step);
			fillLeft();
			fillRight();
			// Moving past either end is taken back.
			int back = getBoundsShift();
			if (back != 0) {
				offsetChildren(back);
				fillLeft();
				fillRight();
			}
			removeHiddenChildren();
			delta -= step;
			moved += step + back;
			if (back != 0) {
				break;
			}
		}
		if (moved != 0) {
			invalidate();
		}
		return moved;
	}

	/**
	 * The shift that brings the items back within their ends: the first item may not start right
	 * of the left padding, and the last may not end left of the right padding unless all items
	 * fit in the width.
	 */
	protected int getBoundsShift() {
		int shift = 0;
		if (getLastVisiblePosition() >= getCount() - 1) {
			shift = Math.max(0, getWidth() - getPaddingRight()
					- getChildAt(getChildCount() - 1).getRight());
		}
		if (mFirstPosition == 0) {
			shift = Math.min(shift, getPaddingLeft() - getChildAt(0).getLeft());
		}
		return shift;
	}

	protected int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			int childHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				childHeight = Math.max(childHeight, getChildAt(i).getMeasuredHeight());
			}
			// Before the first layout there are no items, and an AT_MOST gallery takes the room
			// it is offered.
			if (heightMode == MeasureSpec.UNSPECIFIED || getChildCount() > 0) {
				height = childHeight + getPaddingTop() + getPaddingBottom();
				if (heightMode == MeasureSpec.AT_MOST) {
					height = Math.min(height, heightSize);
				}
			}
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec), Math.max(height, getSuggestedMinimumHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getCount();
		if (count == 0) {
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mDataChanged = false;
			return;
		}
		if (mDataChanged || getChildCount() == 0) {
			// Keep the first item where it was, unless the data no longer reaches it.
			int left = getChildCount() > 0 ? getChildAt(0).getLeft() : mRestoreLeft;
			if (mFirstPosition >= count) {
				mFirstPosition = 0;
				left = getPaddingLeft();
			}
			mDataChanged = false;
			removeAllViewsInLayout();
			mRestoreLeft = left;
		} else {
			// Same items: measure them again and lay them out from the first one's left edge.
			int left = getChildAt(0).getLeft();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				measureItem(child);
				layoutChild(child, left);
				left = nextLeft(child);
			}
		}
		fillRight();
		fillLeft();
		correctBounds();
		removeHiddenChildren();
	}

	/** Shifts the items back within their ends (see {@link #getBoundsShift}). */
	protected void correctBounds() {
		for (int tries = getCount() + 1; tries > 0 && getChildCount() > 0; tries--) {
			int shift = getBoundsShift();
			if (shift == 0) {
				return;
			}
			offsetChildren(shift);
			fillLeft();
			fillRight();
		}
	}

	/** Adds the items that fit after the last child. */
	protected void fillRight() {
		int count = getCount();
		int position = mFirstPosition + getChildCount();
		int left = getChildCount() == 0 ? mRestoreLeft : nextLeft(getChildAt(getChildCount() - 1));
		while (position < count && left < getWidth()) {
			View child = obtainChild(position, -1);
			measureItem(child);
			layoutChild(child, left);
			left = nextLeft(child);
			position++;
		}
	}

	/** Adds the items that fit before the first child. */
	protected void fillLeft() {
		while (mFirstPosition > 0 && getChildCount() > 0 && getChildAt(0).getLeft() > 0) {
			int right = getChildAt(0).getLeft();
			View child = obtainChild(mFirstPosition - 1, 0);
			measureItem(child);
			if (child.getVisibility() != GONE) {
				right -= mSpacing + child.getMeasuredWidth();
			}
			layoutChild(child, right);
			mFirstPosition--;
		}
	}

	/** Drops the children that lie wholly outside the gallery. */
	protected void removeHiddenChildren() {
		if (getWidth() <= 0) {
			return;
		}
		while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
			removeViewInLayout(getChildAt(0));
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
	}

	/** Gets the item at position from the adapter and adds it as the child at index. */
	protected View obtainChild(int position, int index) {
		View child = mAdapter.getView(position, null, this);
		if (child == null) {
			child = new View(getContext());
		}
		ViewParent parent = child.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(child);
		}
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, lp, true);
		return child;
	}

	/**
	 * Measures an item with its own width, and a height that fits the gallery's content height.
	 */
	protected void measureItem(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width,
				MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int contentHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(
				contentHeight, MeasureSpec.EXACTLY), 0, lp.height);
		child.measure(widthSpec, heightSpec);
	}

	/** Lays a measured item out from left, centred vertically. */
	protected void layoutChild(View child, int left) {
		int width = child.getVisibility() == GONE ? 0 : child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int top = getPaddingTop() + (contentHeight - height) / 2;
		child.layout(left, top, left + width, top + height);
	}

	/** Left edge of the item after child: the spacing follows every item that is not GONE. */
	protected int nextLeft(View child) {
		return child.getRight() + (child.getVisibility() == GONE ? 0 : mSpacing);
	}

	protected void offsetChildren(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Drags that start on a clickable part of an item still scroll (see HoriDragTracker). */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragTracker.onInterceptTouchEvent(ev);
	}

	/**
	 * Drags move the items and a fast release flings them. A tap on an item is passed to
	 * {@link #performItemClick}.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragTracker.onTouchEvent(ev);
	}

	/** Index of the visible child under a point in this view's coordinates, or -1. */
	protected int indexOfChildAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft()
					&& x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	/** The adapter position of the leftmost item on screen. */
	@Override
	public int getFirstShowingPosition() {
		return mFirstPosition;
	}

	/**
	 * Shows popContent in a pop that covers the root view (setmParent, else the activity's
	 * window), replacing any pop already open. When called while the items are being laid out
	 * (the adapter opens a pop from getView), the pop is shown right after the layout.
	 */
	@Override
	public void clickShowPopEvent(View item, int position, View popContent) {
		clickClosePopEvent();
		if (popContent == null) {
			return;
		}
		if (popContent.getParent() instanceof ViewGroup) {
			((ViewGroup) popContent.getParent()).removeView(popContent);
		}
		final PopupWindow popupWindow = new PopupWindow(popContent);
		mPopupWindow = popupWindow;
		mPendingPop = new Runnable() {
			@Override
			public void run() {
				mPendingPop = null;
				showPop(popupWindow);
			}
		};
		View anchor = getPopAnchor();
		if (isInLayout() || anchor == null || anchor.getWindowToken() == null) {
			post(mPendingPop);
		} else {
			mPendingPop.run();
		}
	}

	/** Closes the pop, or cancels one that is waiting to be shown. */
	@Override
	public void clickClosePopEvent() {
		if (mPendingPop != null) {
			removeCallbacks(mPendingPop);
			mPendingPop = null;
		}
		PopupWindow popupWindow = mPopupWindow;
		mPopupWindow = null;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/** Whether the detail pop is on screen. */
	public boolean isPopShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	protected View getPopAnchor() {
		if (mParent != null && mParent.getWindowToken() != null) {
			return mParent;
		}
		if (mActivity != null && mActivity.getWindow() != null
				&& mActivity.getWindow().peekDecorView() != null) {
			return mActivity.getWindow().getDecorView();
		}
		return getWindowToken() != null ? getRootView() : mParent;
	}

	/** Shows the pop over the anchor's area; nothing happens without a window to attach to. */
	protected void showPop(PopupWindow popupWindow) {
		View anchor = getPopAnchor();
		if (popupWindow != mPopupWindow || anchor == null || anchor.getWindowToken() == null) {
			return;
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		popupWindow.setWidth(anchor.getWidth() > 0 ? anchor.getWidth()
				: ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(anchor.getHeight() > 0 ? anchor.getHeight()
				: ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP,
				location[0], location[1]);
	}

	/** The pop belongs to the gallery's window, so it goes when the gallery does. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mScroller.forceFinished(true);
		removeCallbacks(mFlingRunnable);
		clickClosePopEvent();
	}
}
