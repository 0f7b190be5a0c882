/*
 * Keeps one shared manager that owns a VideoViewMiniView and forwards lifecycle calls to it.
 * onCreat should run before onCreatFloatView, because it sets the static DeviceScreen size that
 * the view reads when it sizes its window.
 */
package org.velreren.android.video.miniplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import java.util.List;

public class MiniFloatWindowManager {

	private static MiniFloatWindowManager mMiniFloat = null;
	private WindowManager mWindowManager;
	private Context mContext;
	public AbstractMiniView mAbstractMiniView;
	public Handler mAbstractMiniHandler;
	private DeviceScreen mDeviceScreen;
	private List<String> FliterList;
	
	/**
	 * The context is used only on the first call; later calls return the existing instance.
	 */
	public static synchronized MiniFloatWindowManager getInstance(Activity context) {
		if(mMiniFloat == null ) {
			mMiniFloat = new MiniFloatWindowManager(context);
		}
		return mMiniFloat;
	}
	
	public MiniFloatWindowManager(Activity context) {
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mAbstractMiniView = new VideoViewMiniView(context, mWindowManager);
	}
	
	public void onCreat() {
		mDeviceScreen = new DeviceScreen(mContext);
	}
	
	public void onCreatFloatView(Object... o) {
		mAbstractMiniView.onCreat(o);
	}
	
	
	public void onStartFloatView(Object... o) {
		
	}
	
	public void onDestroy() {
		onDestroyFloatView();
	}
	
	public void onDestroyFloatView(Object... o) {
		if(mAbstractMiniView != null)
		{
			mAbstractMiniView.onDestroy();
		}
		mAbstractMiniView = null;
		mWindowManager = null;
		// Clearing the singleton lets the next getInstance build a fresh manager and view.
		mMiniFloat = null;
	}
	
}
