/*
 * Launch screen that checks for a network and then opens Mp4PlayActivity on an album chosen from
 * cached or freshly downloaded index data. With a network, it sends the init-app request and
 * uploads statistics on a background thread. It then either plays at once from the locally stored
 * nav list and album ids, refreshing them in the background, or waits for the downloaded index,
 * saves it and plays from that. saveInitData and getAlbumIdList share one comma-separated
 * preference string. Without a network, or when the download fails, a dialog offers exit (which
 * kills the process) or retry (which calls launch again).
 */
package com.prisafen.xvideo;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hessian.ViewObject;
import hessian._A;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.factory.CategoryFactory;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.model.Nav;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.model.UserInfo;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.QyBuilder;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.coreplayer.PreparePlayer;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.database.AlbumRecordOperator;
import org.velreren.android.video.database.adapter.StatisticsUtil;
import org.velreren.android.video.factory.IfaceDataTaskFactory;
import org.velreren.android.video.factory.ViewObjectFactory;
import org.velreren.android.video.meta.InitLocalData;
import org.velreren.android.video.play.impl.mp4.Mp4PlayActivity;
import org.velreren.android.video.playImpl.PlayerControlData;
import org.velreren.android.video.thread.HessianDataAsyncTask;

public class WelcomeActivity extends Activity {

	/**
	 * Delay in milliseconds before the player starts while the boot picture is shown.
	 */
	private static final int BOOT_IMG_SHOW_TIME = 2000;
	protected final String TAG = this.getClass().getSimpleName();
	protected boolean hasLocalData = false;
	int initType = 0;
	protected ViewObject mViewObject;
	private boolean iskillProcess = false;
	private static final String KEY_INITLOCALDATA = "KEY_INITLOCALDATA";
	private static final String KEY_STATISTICS = "KEY_STATISTICS";
	private FrameLayout bootFrameImg = null;
	private ImageView bootImage = null;
	private LinearLayout qiyi_progress = null;
	private ImageView qiyi_logo = null;
	private boolean flagForShowBootPic = false;
	private boolean isShowBootPic = false;
	private int bootImgShowTime = BOOT_IMG_SHOW_TIME;
	/**
	 * The only message code the handler acts on.
	 */
	private final int INTENT_MAIN_ACTIVITY = 0x00000100;
	
    String[] specChar = {"", "[", "]", ",", "~", "*" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_launch);

		bootFrameImg = (FrameLayout) findViewById(R.id.frameBootImg);
		bootImage = (ImageView) findViewById(R.id.bootImage);
		qiyi_progress = (LinearLayout) findViewById(R.id.qiyi_progress);
		qiyi_logo = (ImageView) findViewById(R.id.qiyi_logo);

		// Returning false removes the idle handler after its first call, so launch runs once,
		// after the layout has been handled and the queue is idle.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				launch();
				return false;
			}
		});

	}

	/**
	 * Also called by the retry button of both dialogs, so each retry checks the network again.
	 */
	protected void launch() {
		if (NetWorkTypeUtils.getAvailableNetWorkInfo(getThis()) != null) {
			mViewObject = ViewObjectFactory.getLocalViewObject(getThis(),
					CategoryFactory.INDEX);
			underNetWork();
		} else {
			off();
		}
	}

	protected void underNetWork() {
		// 设备ID
		IfaceDataTaskFactory.mIfaceInitAppTask.todo(getThis(), TAG,
				new IDataTask.AbsOnAnyTimeCallBack() {

					@Override
					public void onPostExecuteCallBack(Object... objects) {
						if (!StringUtils.isEmptyArray(objects)) {
							IfaceDataTaskFactory.mIfaceInitAppTask
									.paras(getThis(), objects[0]);
							DebugLog.log("WelcomeActivity",
									"InitAppTask Success!");
						}
					}

					@Override
					public void onNetWorkException(Object... objects) {
						// On failure the device type falls back to "2" and is stored, so
						// VideoApplication reads it back on the next start.
						QYVedioLib.mInitApp.device_type = "2";
						SharedPreferencesFactory.setDeviceType(getThis(),
								QYVedioLib.mInitApp.device_type);
					}
				}, initType);

		// The statistics upload runs on its own thread so it does not block the UI thread that
		// continues into the launch logic.
		new Thread(new Runnable() {
			public void run()
			{
				StatisticsUtil.send();
			}
		}).start();

		 lauchMainActivity(true);
	}

	/**
	 * Shows the boot picture in place of the progress bar and logo only when today falls inside
	 * the date window. It then starts the player through the handler, after bootImgShowTime ms
	 * when the picture is shown and at once otherwise.
	 */
	public void playStart(InitLocalData aInitLocalData,
			Object[] forStatistics) {
		isShowBootPic = isShowBootPic();
		if (isShowBootPic) {
			qiyi_progress.setVisibility(View.GONE);
			qiyi_logo.setVisibility(View.GONE);
			bootFrameImg.setVisibility(View.VISIBLE);
		}

		final Message msg = new Message();
		msg.what = INTENT_MAIN_ACTIVITY;
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_STATISTICS, forStatistics);
		bundle.putSerializable(KEY_INITLOCALDATA, aInitLocalData);
		msg.setData(bundle);
		// The thread only posts the message. Handling happens on the thread that owns mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isShowBootPic) {
					mHandler.sendMessageDelayed(msg, bootImgShowTime);
				} else {
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. handleMessage then unpacks the bundle, starts the player and finishes this
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INTENT_MAIN_ACTIVITY:
				Bundle bundle = msg.getData();
				InitLocalData aInitLocalData = (InitLocalData) bundle
						.getSerializable(KEY_INITLOCALDATA);
				Object[] forStatistics = (Object[]) bundle
						.getSerializable(KEY_STATISTICS);
				PreparePlayer.play(WelcomeActivity.this,
						Mp4PlayActivity.class, aInitLocalData.aObj, null, null,
						forStatistics, new PlayerControlData(),
						aInitLocalData);
				WelcomeActivity.this.finish();
				break;
			}
		}
	};

	protected void off() {
		callOffNetDialog();
	}

	/**
	 * With no local nav data or no stored album id, the player can only start from the downloaded
	 * result. With local data, it starts at once from the stored album list while the same request
	 * refreshes that cache in the background.
	 */
	protected void lauchMainActivity(boolean ifLauchDownloadPage) {
		List<Nav> navList = ViewObjectFactory.getLocalNavInfo();
		List<String> albumIdList = getAlbumIdList();
		// An empty or missing nav list, or no stored album ids, means there is nothing to play
		// locally, so playback waits for the download.
		if (navList == null || navList.size() == 0 || albumIdList.isEmpty()) {
			HessianDataAsyncTask hessianTask = new HessianDataAsyncTask(this,
					HessianDataAsyncTask.TYPE_INDEX, null,
					false, new IDataTask.AbsOnAnyTimeCallBack() {

						@Override
						public void onPostExecuteCallBack(Object... objects) {
					    	// Any missing result, non-ViewObject result, empty album id list or
					    	// InitLocalData without an album object shows the request-failure
					    	// dialog instead of playing.
					    	if (!StringUtils.isEmptyArray(objects) && objects[0] instanceof ViewObject) {
								ViewObject viewObj = (ViewObject) objects[0];
								if (viewObj != null && !ViewObjectFactory.getAlbumIdList(viewObj).isEmpty()) {
									// The downloaded data is saved before playing, so the next
									// launch can use the local path.
									saveInitData(viewObj);
									InitLocalData aInitLocalData = InitLocalData.viewObject2InitLocalData(viewObj);
									if (aInitLocalData.aObj != null) {
										Object[] forStatistics = new Object[4];
										forStatistics[0] = 3;
										forStatistics[2] = 4998;
										// When the flag is set, playback goes through playStart
										// and its handler. Otherwise the player is started here
										// and this activity is closed.
										if (flagForShowBootPic) {
											playStart(aInitLocalData,
													forStatistics);
										} else {
											PreparePlayer
													.play(WelcomeActivity.this,
															Mp4PlayActivity.class,
															aInitLocalData.aObj,
															null,
															null,
															forStatistics,
															new PlayerControlData(),
															aInitLocalData);
											WelcomeActivity.this.finish();

										}

									} else {
										callNetExceptionDialog();
									}
								} else {
									callNetExceptionDialog();
								}
							} else {
								callNetExceptionDialog();
							}
						}
					});
			hessianTask.execute(new Object[] {
					"0",
					"0",
					null,
					AlbumRecordOperator.getAlbum_needFieldArray,
					null,
					true });
		} else {
			DebugLog.log("HessianDataAsyncTask",
					"getAlbum：has local nav data");
			_A aObj = new _A();
			// Looks up local RC records under the logged-in user's uid, or under "" when no user
			// is logged in.
			List<RC> rcList = LogicVar.mRCOp
					.getLocalRc(UserInfo.isLogin(null) ? QYVedioLib.mUserInfo.mLoginResponse.uid
							: "");
			InitLocalData initLocalData = new InitLocalData();
			initLocalData.navList = ViewObjectFactory.getLocalNavInfo();
			initLocalData.albumIdList = albumIdList;
			if (rcList != null && rcList.size() > 0) {
				RC rc = rcList.get(0);
				DebugLog.log(TAG, "rc albumId:" + rc.albumId);
				// The RC album is moved to a random position, including the end. For example, with
				// ids [a, b, c] and no RC id among them, nextInt(4) yields 0 to 3. If the RC id
				// was the only entry, its removal empties the list and nextInt(1) yields 0.
				if (initLocalData.albumIdList.contains(rc.albumId + "")) {
					initLocalData.albumIdList.remove(rc.albumId + "");
				}
				int random = new Random().nextInt(initLocalData.albumIdList
						.size() + 1);
				DebugLog.log(TAG, "random = " + random);
				initLocalData.albumIdList.add(random, rc.albumId + "");
				DebugLog.log(TAG, "initLocalData.albumIdList = "
						+ initLocalData.albumIdList);
				aObj._id = rc.albumId;
				initLocalData.aObj = aObj;
				DebugLog.log(TAG, "initLocalData.aObj._id(with rc) = "
						+ initLocalData.aObj._id);
			} else {
				DebugLog.log(TAG, "initLocalData.albumIdList = "
						+ initLocalData.albumIdList);
				// The list is non-empty here because an empty list takes the download branch.
				// StringUtils.toInt falls back to 0 when the chosen id does not parse.
				int random = new Random().nextInt(initLocalData.albumIdList
						.size());
				DebugLog.log(TAG, "random = " + random);
				aObj._id = StringUtils.toInt(initLocalData.albumIdList
						.get(random), 0);
				initLocalData.aObj = aObj;
				DebugLog.log(TAG, "initLocalData.aObj._id = "
						+ initLocalData.aObj._id);
			}
			// Refreshes the cached nav and album ids in the background. This result is only saved
			// and does not change the album chosen above.
			HessianDataAsyncTask hessianTask = new HessianDataAsyncTask(this,
					HessianDataAsyncTask.TYPE_INDEX, null,
					false, new IDataTask.AbsOnAnyTimeCallBack() {

						@Override
						public void onPostExecuteCallBack(Object... objects) {
							if (!StringUtils.isEmptyArray(objects)
									&& objects[0] instanceof ViewObject) {
								ViewObject viewObj = (ViewObject) objects[0];
								if (viewObj != null
										&& viewObj.albumIdList != null) {
									saveInitData(viewObj);
								}
							}
						}
					});
			hessianTask.execute(new Object[] {
					"0",
					"0",
					null,
					AlbumRecordOperator.getAlbum_needFieldArray,
					null,
					true });

			Object[] forStatistics = new Object[4];
			forStatistics[0] = 3;
			forStatistics[2] = 4998;
			if (flagForShowBootPic) {
				playStart(initLocalData, forStatistics);
			} else {
				PreparePlayer.play(WelcomeActivity.this,
						Mp4PlayActivity.class, initLocalData.aObj, null, null,
						forStatistics, new PlayerControlData(), initLocalData);
				WelcomeActivity.this.finish();
			}
		}

	}

	/**
	 * Each nav entry is read as [id, order, name], with 1 and -1 as the fallbacks for unparseable
	 * id and order. The album ids are stored as one string that getAlbumIdList splits back up.
	 */
	protected void saveInitData(ViewObject vObj) {
		Set<Object> keys = vObj.nav.keySet();
		List<Nav> navList = new ArrayList<Nav>();
		for (Iterator<Object> it = keys.iterator(); it.hasNext();) {
			int index = Integer.parseInt("" + it.next());
			List<Object> navListObj = vObj.nav.get(index);
			Nav nav = new Nav();
			nav.cId = StringUtils.toInt(navListObj.get(0), 1);
			nav.cOrder = StringUtils.toInt(navListObj.get(1), -1);
			nav.cName = (String) navListObj.get(2);
			Log.e("devuser", "nav.cName: " + nav.cName);
			navList.add(nav);
		}
		int updateNumber = LogicVar.mNavOp.addAndUpdateNavByMore(navList);
		DebugLog.log(TAG, "updateNumber = " + updateNumber);
		List<String> albumIdList = ViewObjectFactory.getAlbumIdList(vObj);
		// Strips the brackets from List.toString. For example, [12, 34] becomes "12, 34", and an
		// empty list becomes "".
		String albumIdListString = albumIdList.toString().substring(1,
				albumIdList.toString().length() - 1);
		DebugLog.log(TAG, "albumIdListString = " + albumIdListString);
		SharedPreferencesFactory.setSoloNewCategoryAlbumList(this,
				albumIdListString);
	}

	/**
	 * Reverses saveInitData's format. "12, 34" splits on commas and is trimmed into ["12", "34"].
	 * An empty or missing preference gives an empty list, which sends launch down the download
	 * path.
	 */
	public List<String> getAlbumIdList() {
		String albumIdListString = SharedPreferencesFactory
				.getSoloNewCategoryAlbumList(this, "");
		List<String> albumIdList = new ArrayList<String>();
		if (!StringUtils.isEmpty(albumIdListString)) {
			String[] albumIdArray = albumIdListString.split(",");
			for (int i = 0; i < albumIdArray.length; i++) {
				albumIdList.add(albumIdArray[i].trim());
			}
		}
		return albumIdList;
	}

	protected void Log(Object msg) {
		DebugLog.log(TAG, msg);
	}

	protected Activity getThis() {
		return this;
	}

	/**
	 * Back does not close the activity normally. It kills the whole process at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			iskillProcess = true;
			ret = true;
            Process.killProcess(Process.myPid());
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (iskillProcess) {
			Process.killProcess(Process.myPid());
		}
	}

	/**
	 * Shown when no network is available. Exit kills the process and retry calls launch again.
	 */
	protected void callOffNetDialog() {
		QyBuilder.call(getThis(), getThis().getString(R.string.dialog_default_title), getThis().getString(R.string.dialog_exit),
				getThis().getString(R.string.dialog_default_retry), getThis().getString(R.string.dialog_network_off),

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Process.killProcess(Process.myPid());
			}
		},

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				launch();
			}
		});
	}
	
	/**
	 * Same choices as the no-network dialog, but with the request-failure message, shown when the
	 * index download yields nothing playable.
	 */
	protected void callNetExceptionDialog() {
		QyBuilder.call(getThis(), getThis().getString(R.string.dialog_default_title), getThis().getString(R.string.dialog_exit),
				getThis().getString(R.string.dialog_default_retry), getThis().getString(R.string.dialog_request_failure),

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Process.killProcess(Process.myPid());
			}
		},

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				launch();
			}
		});
	}
	
	/**
	 * Compares today's date against a fixed start and end day, both included.
	 */
	private boolean isShowBootPic() {
		String currentDay = getToday();
		return checkCurrentDay(currentDay, "2013-03-25", "2013-09-25");

	}

	private static String getToday() {
		String format = "yyyy-MM-dd";
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		String time = sDateFormat.format(new Date());
		return time;
	}

	private boolean checkCurrentDay(String currentDay, String startDay,
			String endDay) {
		boolean isShow = false;
		if (StringUtils.isEmpty(startDay) || StringUtils.isEmpty(endDay)) {
			return isShow;
		}
		// The dates are zero-padded yyyy-MM-dd strings, so string order matches date order. Each
		// bound is included because compareTo equal to 0 also passes.
		if (((currentDay.compareTo(startDay) == 0) || currentDay
				.compareTo(startDay) > 0)
				&& ((currentDay.compareTo(endDay) == 0) || currentDay
						.compareTo(endDay) < 0)) {
			isShow = true;
		}
		return isShow;
	}
}
