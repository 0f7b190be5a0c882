package org.velreren.android.video.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A one-row list that lays its adapter's rows out from left to right and scrolls them
 * horizontally. Every row is created (the lists are short: channels and hotwords); each keeps its
 * own width and gets the list's height. A drag scrolls the rows (a fast one flings them), and a
 * tap on a row calls the {@link AdapterView.OnItemClickListener} with that row and its adapter
 * position. Rows are rebuilt when the adapter reports a data change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	/**
	 * Told after each layout, and after a scroll that changes the answer, whether the list shows
	 * its first row's left edge (onStart) and its last row's right edge (onEnd).
	 */
	public interface OnHoriScroll {
		void onScorll(boolean onStart, boolean onEnd);
	}

	protected ListAdapter mAdapter;
	protected OnHoriScroll mOnHoriScroll;
	/** The rows must be fetched from the adapter again before the next layout. */
	protected boolean mDataChanged;
	/** Last reported scroll state (bit 0 = start, bit 1 = end), -1 when nothing was reported. */
	protected int mReportedState = -1;

	protected final OverScroller mScroller;
	protected final HoriDragTracker mDragTracker;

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
				scrollTo(clampScroll(mScroller.getCurrX()), 0);
				if (!mScroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	/** Reports the scroll state after a layout pass, when the listener may change the views beside the list. */
	private final Runnable mReportRunnable = new Runnable() {
		@Override
		public void run() {
			reportScroll(true);
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mDragTracker = new HoriDragTracker(this, mScroller, new HoriDragTracker.Target() {
			@Override
			public void dragBy(int dx) {
				scrollTo(clampScroll(getScrollX() - dx), 0);
			}

			@Override
			public void flingAt(int velocity) {
				mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScroll(), 0, 0);
				postOnAnimation(mFlingRunnable);
			}

			@Override
			public void tapAt(int x, int y) {
				int position = pointToPosition(x, y);
				if (position != INVALID_POSITION) {
					performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
				}
			}
		});
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Replaces the rows with the new adapter's and scrolls back to the first one. The list
	 * observes the adapter, so notifyDataSetChanged rebuilds the rows.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mReportedState = -1;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	/** The listener is told the current state at the next layout. */
	public void setOnHoriScroll(OnHoriScroll onHoriScroll) {
		mOnHoriScroll = onHoriScroll;
		mReportedState = -1;
		if (onHoriScroll != null && getWidth() > 0 && !mDataChanged) {
			reportScroll(true);
		}
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the row at position into view, as far left as the list allows. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			mScroller.forceFinished(true);
			scrollTo(clampScroll(getChildAt(position).getLeft() - getPaddingLeft()), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		syncChildren();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Rows keep their natural height, and the list wraps the tallest.
			int childHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					measureRow(child, MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED));
					childHeight = Math.max(childHeight, child.getMeasuredHeight());
				}
			}
			height = Math.max(getSuggestedMinimumHeight(), childHeight
					+ verticalPadding);
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		syncChildren();
		int contentHeight = Math.max(0, getHeight() - getPaddingTop()
				- getPaddingBottom());
		int heightSpec = MeasureSpec.makeMeasureSpec(contentHeight,
				MeasureSpec.EXACTLY);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureRow(child, heightSpec);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + contentHeight);
			x += child.getMeasuredWidth();
		}
		if (getScrollX() != clampScroll(getScrollX())) {
			scrollTo(clampScroll(getScrollX()), 0);
		}
		removeCallbacks(mReportRunnable);
		post(mReportRunnable);
	}

	/** Fetches every row from the adapter again when the data changed. */
	protected void syncChildren() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			if (child == null) {
				child = new View(getContext());
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
		}
	}

	/**
	 * Measures a row with its own width (a fixed width from its layout params, otherwise its
	 * natural width) and the given height spec.
	 */
	protected void measureRow(View child, int heightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec = lp != null && lp.width >= 0 ? MeasureSpec
				.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** How far the rows can scroll: their total width less what the list shows. */
	protected int getMaxScroll() {
		int right = getPaddingLeft();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				right = child.getRight();
				break;
			}
		}
		return Math.max(0, right + getPaddingRight() - getWidth());
	}

	protected int clampScroll(int x) {
		return Math.max(0, Math.min(x, getMaxScroll()));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll(false);
	}

	/** Tells the listener the scroll state; unless forced, only when it changed. */
	protected void reportScroll(boolean force) {
		if (mOnHoriScroll == null) {
			return;
		}
		boolean onStart = getScrollX() <= 0;
		boolean onEnd = getScrollX() >= getMaxScroll();
		int state = (onStart ? 1 : 0) | (onEnd ? 2 : 0);
		if (force || state != mReportedState) {
			mReportedState = state;
			mOnHoriScroll.onScorll(onStart, onEnd);
		}
	}

	/** Drags that start on a clickable child still scroll the rows (see HoriDragTracker). */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragTracker.onInterceptTouchEvent(ev);
	}

	/**
	 * Drags scroll the rows and a fast release flings them. A tap clicks the row under it through
	 * {@link #performItemClick}.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragTracker.onTouchEvent(ev);
	}

	/**
	 * The adapter position of the row under a point given in this view's coordinates, or
	 * INVALID_POSITION.
	 */
	public int pointToPosition(int x, int y) {
		int contentX = x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && contentX >= child.getLeft()
					&& contentX < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mScroller.forceFinished(true);
		removeCallbacks(mFlingRunnable);
	}
}
