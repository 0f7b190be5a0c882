/*
 * Gathers static UI helpers: launcher shortcut broadcasts, bitmap and size conversions, and a
 * download prompt dialog. The dialog is one shared static instance. Each dialog call checks
 * whether a fixed external package is installed, stores the answer in qiyiFlag and styles the ok
 * button to match. The ok listener later passes that flag to startMore, which either opens a
 * download page in a browser or launches that package's entry activity. dismissDialog clears the
 * shared instance so that the next call builds a fresh one.
 */
package org.velreren.android.video.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prisafen.xvideo.R;
import com.prisafen.xvideo.WelcomeActivity;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.UIUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.database.adapter.StatisticsUtil;
import org.velreren.android.video.play.impl.mp4.Mp4User;

public class UIs {

	/**
	 * Written by each dialog call and read only when ok is clicked, so the latest call decides
	 * what every live ok listener does.
	 */
	static Boolean qiyiFlag = false;
  public static int defaultAlbumPreviewWidth;
  public static int defaultAlbumPreviewHeight;
  public static int screenHeightPixels;
  public static int screenWidthPixels;
  public static float screenDensity;
	
  /**
   * 删除快捷图标
   * 
   * @param context
   */
  public static void deleteShortCutIcon(Context context) {
		// The uninstall broadcast matches a shortcut by its name and launch intent, so this intent
		// must be built exactly as in createShortCutIcon.
		Intent shortcutIntent = new Intent("android.intent.action.MAIN");
    shortcutIntent.setClassName(context, WelcomeActivity.class.getName());
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent delShortcut = new Intent();
		delShortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		delShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getResources().getString(R.string.app_name));
		delShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(delShortcut);
  }
  
  public static void createShortCutIcon(Context context) {
		Intent shortcutIntent = new Intent("android.intent.action.MAIN");
    shortcutIntent.setClassName(context, WelcomeActivity.class.getName());
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent delShortcut = new Intent();
		Intent addShortcut = new Intent();
		delShortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		delShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getResources().getString(R.string.app_name));
		delShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// Each call sends the uninstall broadcast before the install broadcast, in that order.
		context.sendBroadcast(delShortcut);
		
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getResources().getString(R.string.app_name));
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.icon));
		addShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(addShortcut);
  }
  
  public static int getDrawableShowHeight(Drawable drawable) {
    int pic_height = UIUtils.drawable2Bitmap(drawable).getHeight();
    int pic_wight = UIUtils.drawable2Bitmap(drawable).getWidth();
    // Gives the height that keeps the picture's aspect ratio at full screen width, multiplying
    // before the integer division: a 200×100 picture on a 480-pixel screen gives 480 × 100 / 200 =
    // 240. A zero-width picture throws ArithmeticException.
    return LogicVar.dm.widthPixels * pic_height / pic_wight;
  }
  
  public static Bitmap resource2Bitmap(Context context, int resID) {
    if (context == null) {
      return null;
    }
    return BitmapFactory.decodeResource(context.getResources(), resID);
  }
  
  public static View inflateView(Context ctx, int resource, ViewGroup root) {
    return View.inflate(ctx, resource, root);
  }
  
  public static int pxToDip(Context ctx, float pxValue) {

    if (ctx == null) {

      // Without a context no density is known, so the value is only truncated.
      return (int) pxValue;
    }
    final float scale = ctx.getResources().getDisplayMetrics().density;

    // Adding 0.5 before truncating rounds to the nearest value for positive inputs: 100 px at
    // density 1.5 gives 66.67 + 0.5, truncated to 67.
    return (int) (pxValue / scale + 0.5f);
  }
  
public static Dialog mDialog;
	public static String DialogType = null;
	public static void dialog(final Activity activity,final DialogInface dialogInface,int type,String opreateType)
	{
		DialogType = opreateType;
		// The dialog is reused across calls and stays tied to the first Activity until
		// dismissDialog clears it, as closing it with a button does.
		if(mDialog == null)
		mDialog = new Dialog(activity,R.style.dialog);
		// Set on each call because the dialog may be reused; while Mp4User.invokeCompleteMethod is
		// true, the back key cannot close it.
		if(Mp4User.invokeCompleteMethod)
			mDialog.setCancelable(false);
		else
			mDialog.setCancelable(true);
		PackageInfo packInfo = null;
		try {
			packInfo = activity.getPackageManager().getPackageInfo("com.qiyi.video", 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			// A missing package means it is not installed, which selects the download path below.
			packInfo = null;
			e.printStackTrace();
		}
		View view = inflateView(activity, R.layout.download_toast_view, null);
		final TextView okBtn = (TextView) view.findViewById(R.id.phone_download_ok_btn);
		final TextView cancelBtn = (TextView) view.findViewById(R.id.phone_download_cancel_btn);
		final TextView bg = (TextView) view.findViewById(R.id.phone_download_bg);
		// Both branches give types 1 and 2 the same backgrounds; only the ok button's look
		// differs, and any other type keeps the layout's own background.
		if(packInfo == null)
		{
			qiyiFlag = false;
			okBtn.setBackgroundResource(R.drawable.phone_down_btn_bg);
			if (type == 1 )
			{
				bg.setBackgroundResource(R.drawable.download_bg);
			}
			else if (type == 2)
			{
				bg.setBackgroundResource(R.drawable.download_more_bg);
			}
			
		}
		else
		{
			qiyiFlag = true;
			okBtn.setBackgroundResource(R.drawable.phone_down_start_bg);
			if (type == 1 )
			{
				bg.setBackgroundResource(R.drawable.download_bg);
			}
			else if (type == 2)
			{
				bg.setBackgroundResource(R.drawable.download_more_bg);
			}
			
		}
		
		// A new view is inflated on every call and replaces the content of the reused dialog.
		mDialog.setContentView(view);
		mDialog.show();
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the package installed, the click is counted under the cancel button's id;
				// otherwise it is counted under the ok button's id.
				if(qiyiFlag)
				{
					StatisticsUtil.statistics(StatisticsUtil.Type.TAB_CLICK, R.id.phone_download_cancel_btn);
				}
				else
				{
					StatisticsUtil.statistics(StatisticsUtil.Type.TAB_CLICK, R.id.phone_download_ok_btn);
				}
				// The external action starts before the dialog closes and before the caller's
				// callback runs.
				startMore(activity,qiyiFlag);
				dismissDialog();
				dialogInface.onClickOkbtn();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
				dialogInface.onClickCancelbtn();
			}
		});
	}

	public static void dismissDialog() {
		// mDialog is cleared only while it is showing; a dialog already hidden, for example by the
		// back key, stays stored and is reused by the next dialog call.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	public static void startMore(Activity activity,Boolean qiyiFlag) {
		// The parameter shadows the static qiyiFlag. When it is false, a VIEW intent opens the
		// download page with the device id, OS, key, version and model, of which only id and model
		// are encoded. When it is true, the package's launcher activity starts through an explicit
		// component.
		if (!qiyiFlag) {
			Intent intent=new Intent();  
			intent.setAction("android.intent.action.VIEW");    
			String downloadURL="http://ota.video.example/getPackage2.jsp?";
			String params = "id="+StringUtils.encoding(Utility.getIMEI(activity))+"&os="+Utility.getOSVersionInfo()+"&key="+QYVedioLib.param_mkey_phone+"&version="+Utility.getVersionName(activity)+"&ua="+StringUtils.encoding(Utility.getMobileModel())+"&mkey=MKEY_PLACEHOLDER";
			Uri content_url=Uri.parse(downloadURL+params);    
			intent.setData(content_url);    
			activity.startActivity(intent);
			Toast.makeText(activity, activity.getString(R.string.DownLoadQiyiVedioBegin), 20).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName("com.qiyi.video","com.qiyi.video.WelcomeActivity");
			intent.setComponent(cn);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 判断手机中是否安装了奇艺视频客户端
	 * 
	 * @param context
	 * @return Boolean
	 */
	public static Boolean getQiyiVideoInfo(Context context) {
		PackageInfo packInfo = null;
		// Returns false for a null context or when the package lookup fails, and true when the
		// package is found.
		if (context == null) {
			return false;
		} else {
			try {
				packInfo = context.getPackageManager().getPackageInfo(
						"com.qiyi.video", 0);
				if (packInfo != null) {
					return true;
				} else {
					return false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
	}	
	public static void startClient(Activity activity){
		Intent intent = new Intent(Intent.ACTION_MAIN); 
        intent.addCategory(Intent.CATEGORY_LAUNCHER); 
        ComponentName cn = new ComponentName("com.qiyi.video","com.qiyi.video.WelcomeActivity"); 
        intent.setComponent(cn); 
        // Throws ActivityNotFoundException when the package is not installed, so getQiyiVideoInfo
        // can be checked first.
        activity.startActivity(intent); 
	}
}
