package org.velreren.android.video.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

/**
 * The touch handling that HorizontalListView and AnimatedHoriGallery share. A touch that moves
 * horizontally past the touch slop is a drag, taken over from the child it started on; a fast
 * release flings; a touch that stays within the slop is a tap. A touch during a fling stops it and
 * is not a tap. The view says what a drag, a fling and a tap do.
 */
public class HoriDragTracker {
	public interface Target {
		/** Moves the content by dx pixels; positive when the finger moved right. */
		void dragBy(int dx);

		/** Starts a fling at the release velocity in pixels per second; positive to the right. */
		void flingAt(int velocity);

		/** A tap at a point in the view's coordinates. */
		void tapAt(int x, int y);
	}

	protected final View mView;
	protected final Target mTarget;
	protected final OverScroller mScroller;
	protected VelocityTracker mVelocityTracker;
	protected final int mTouchSlop;
	protected final int mMinFlingVelocity;
	protected final int mMaxFlingVelocity;
	protected float mDownX;
	protected float mLastX;
	protected boolean mIsBeingDragged;

	public HoriDragTracker(View view, OverScroller scroller, Target target) {
		mView = view;
		mScroller = scroller;
		mTarget = target;
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	/** For the view's onInterceptTouchEvent: true once the touch has become a drag. */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	/** For the view's onTouchEvent; always takes the event. */
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mIsBeingDragged) {
				mTarget.dragBy((int) (ev.getX() - mLastX));
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mTarget.flingAt(velocity);
				}
			} else {
				mTarget.tapAt((int) ev.getX(), (int) ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	protected void down(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mIsBeingDragged = !mScroller.isFinished();
		mScroller.forceFinished(true);
	}

	protected void checkDrag(MotionEvent ev) {
		if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mIsBeingDragged = true;
			mLastX = ev.getX();
			ViewParent parent = mView.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	protected void endTouch() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
