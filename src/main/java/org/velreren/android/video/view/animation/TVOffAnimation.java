package org.velreren.android.video.view.animation;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The switch-off effect of an old TV set: the picture first collapses vertically into a thin
 * horizontal line, then the line shrinks to a dot in the centre. It runs once for
 * {@link #DURATION} ms and keeps its last frame (fillAfter), so the view stays collapsed until the
 * listener's onAnimationEnd takes over.
 */
public class TVOffAnimation extends Animation {
	/** Total run time in ms. */
	public static final long DURATION = 500;
	/** Share of the run spent collapsing the height; the rest shrinks the width. */
	protected static final float LINE_PHASE = 0.6f;
	/** Scale of the line's height and of the final dot, so something stays visible. */
	protected static final float MIN_SCALE = 0.01f;

	protected int mHalfWidth;
	protected int mHalfHeight;

	public TVOffAnimation() {
		setDuration(DURATION);
		setFillAfter(true);
		setRepeatCount(0);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mHalfWidth = width / 2;
		mHalfHeight = height / 2;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float scaleX = 1f;
		float scaleY;
		if (interpolatedTime < LINE_PHASE) {
			scaleY = 1f - (1f - MIN_SCALE) * (interpolatedTime / LINE_PHASE);
		} else {
			scaleY = MIN_SCALE;
			float p = (interpolatedTime - LINE_PHASE) / (1f - LINE_PHASE);
			scaleX = 1f - (1f - MIN_SCALE) * Math.min(1f, p);
		}
		Matrix matrix = t.getMatrix();
		matrix.setScale(scaleX, scaleY, mHalfWidth, mHalfHeight);
	}
}
