/*
 * Reads display size from Android DisplayMetrics. width, height and screenSize are static, so each
 * constructor call overwrites values shared by every instance, while density and densityDpi belong
 * to each instance.
 */
package org.velreren.android.video.miniplayer;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DeviceScreen {
	public static int width = 0;
	public static int height = 0;
	public float density = 0;
	public int densityDpi = 0;
	public static float screenSize = (float) 0.00;
	public DeviceScreen(int w, int h)
	{
		width = w;
		height = h;
		density = 1;
	}
	
	public DeviceScreen(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
	}
	
	public static float setScreenSize(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		DecimalFormat  df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));  
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		int dpi = dm.densityDpi;
		// Divides the pixel diagonal by the dpi and rounds to two decimals with a dot separator,
		// so Float.valueOf can parse the result: 1080x1920 at 480 dpi gives about 2202.9 / 480,
		// stored as 4.59.
		screenSize = Float.valueOf(df.format(Math.sqrt(w*w+h*h)/dpi));
		return screenSize;
	}
}
