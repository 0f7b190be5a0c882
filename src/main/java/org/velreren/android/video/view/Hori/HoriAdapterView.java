package org.velreren.android.video.view.Hori;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the horizontal adapter-backed views: holds the item click listener and maps child views
 * to adapter positions. The children are the items from {@link #mFirstPosition} on.
 */
public abstract class HoriAdapterView<T extends Adapter> extends ViewGroup {
	public static final int INVALID_POSITION = -1;

	/** Told about a tap on an item: its view, its adapter position and its adapter id. */
	public interface OnItemClickListener {
		void onItemClick(HoriAdapterView<?> parent, View view, int position, long id);
	}

	protected OnItemClickListener mOnItemClickListener;
	/** Adapter position of the first child. */
	protected int mFirstPosition;

	public HoriAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Calls the item click listener, if any, with this item. Returns whether a listener was
	 * called.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}
}
