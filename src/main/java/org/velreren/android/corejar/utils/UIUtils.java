package org.velreren.android.corejar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Static UI helpers.
 */
public class UIUtils {

	/**
	 * Inflates layoutId into root (attached when root is given). Null context gives null; inflation
	 * errors reach the caller.
	 */
	public static View inflateView(Context ctx, int layoutId, ViewGroup root) {
		if (ctx == null)
			return null;
		return LayoutInflater.from(ctx).inflate(layoutId, root);
	}

	/** Shows the string resource as a short toast; safe to call from any thread. */
	public static void toast(Context ctx, int resId) {
		if (ctx == null)
			return;
		toast(ctx, ctx.getString(resId));
	}

	/** Shows text as a short toast; safe to call from any thread. */
	public static void toast(final Context ctx, final String text) {
		if (ctx == null || text == null)
			return;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * A bitmap of the drawable's intrinsic size: a BitmapDrawable's own bitmap, otherwise the
	 * drawable drawn onto a new one (at least 1x1). Null gives a 1x1 empty bitmap.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null)
				return bitmap;
		}
		if (drawable == null)
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		android.graphics.Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}
}
