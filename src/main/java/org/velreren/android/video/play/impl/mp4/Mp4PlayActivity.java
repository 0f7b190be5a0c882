/*
 * Starts playback of a video. On creation it may first show a two-step help overlay after a
 * version change, then checks the network type and runs init, which fetches item details through
 * GetAblmTask. The fetch callback picks a TS address or resolves an MP4 address, stores the
 * current and next items through setA, setT and setNextT, and calls playMp4 to build a fresh
 * Mp4User that drives the panels. When the fetch fails, data is rebuilt from controlData and a
 * retry dialog is shown. A Handler polls once a second until the shared init data is ready, then
 * runs the update check.
 */
package org.velreren.android.video.play.impl.mp4;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import hessian._A;
import hessian._R;
import hessian._T;

import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.delegate.DelegateController;
import org.velreren.android.corejar.factory.CategoryFactory;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.QyBuilder;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.PreparePlayer;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.coreplayer.utils.Stat;
import org.velreren.android.play.task.GetAblmTask;
import org.velreren.android.video.IQiyiKey;
import org.velreren.android.video.adapter.phone.PlayChannelListAdapter;
import org.velreren.android.video.database.adapter.StatisticsUtil;
import org.velreren.android.video.play.PlayTools;
import org.velreren.android.video.play.impl.ControlListPanel;
import org.velreren.android.video.play.impl.ControlPanel;
import org.velreren.android.video.play.impl.PlayNetWorkReciever;
import org.velreren.android.video.playImpl.PlayerControlData;
import org.velreren.android.video.util.UIs;
import org.velreren.android.video.util.UpdateUtils;
import org.velreren.android.video.view.animation.TVOffAnimation;

public class Mp4PlayActivity extends AbstractPlayActivity {

	/**
	 * Message code for the update poll; onCreate posts it and onDestroy removes it.
	 */
	protected static final int WHAT_UPDATE = 1;
	/**
	 * Overlays shown in order by help(); each one removes itself from its parent when clicked.
	 */
	private FrameLayout helpLayout1, helpLayout2;

	/**
	 * While mInitApp or its did is missing, this reposts WHAT_UPDATE one second later. Once did is
	 * present, it runs the update check once and drops any queued repeats.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_UPDATE: {
				if (QYVedioLib.mInitApp != null && !StringUtils.isEmpty(QYVedioLib.mInitApp.did)) {
					UpdateUtils.updateAPK(Mp4PlayActivity.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					removeMessages(WHAT_UPDATE);
				} else {
					sendEmptyMessageDelayed(WHAT_UPDATE, 1 * 1000L);
				}

				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Shows the first overlay. Clicking it reveals the second; clicking the second offers the
	 * shortcut dialog when its key is absent, records the current version, and only then starts
	 * the network check and init.
	 */
	public void help() {
		final String curr_version = Utility.getVersionName(getThis());
		helpLayout1 = (FrameLayout) findViewById(R.id.helpLayout1);
		helpLayout2 = (FrameLayout) findViewById(R.id.helpLayout2);
		if (helpLayout1 != null) {
			helpLayout1.setVisibility(View.VISIBLE);
			helpLayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup parent = (ViewGroup) v.getParent();
					if (parent != null) {
						parent.removeView(v);
						helpLayout2.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		if (helpLayout2 != null) {
			helpLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup parent = (ViewGroup) v.getParent();
					if (parent != null) {
						parent.removeView(v);

						if (!SharedPreferencesFactory.hasKey(getThis(), "DIALOG_CREATE_SHORT")) {
							// setCreateShort runs right after the dialog is shown, whatever button
							// is chosen.
							QyBuilder.call(getThis(), getString(R.string.dialog_create_short_title), getString(R.string.dialog_ok),
									getString(R.string.dialog_no_thanks), getThis().getString(R.string.dialog_create_short),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											UIs.createShortCutIcon(getThis());
										}
									}, null);
							SharedPreferencesFactory.setCreateShort(getThis());
						}

						// onCreate compares against this stored value, so help is skipped on later
						// starts with the same version name.
						SharedPreferencesFactory.set(getThis(), "KEY_VERSION_UPGRADE", curr_version);
						initByCheckNetwork();
					}
				}
			});
		}
	}

	/**
	 * Receives connectivity broadcasts; playMp4 hands it each new Mp4User.
	 */
	private PlayNetWorkReciever mNetWorkReciever;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_play_mp4);

		// An existing controlData is reused; only a fresh one is initialised through
		// PreparePlayer.
		if (null == controlData) {
			controlData = new PlayerControlData();
			PreparePlayer.initData(controlData, false);
		}

		playingCategory = CategoryFactory.NEW;

		mPlayRootLayout = (View) findViewById(R.id.playRootLayout);
		mNetWorkReciever = new PlayNetWorkReciever(getThis(), null);
		registerBroadCast(mNetWorkReciever, ConnectivityManager.CONNECTIVITY_ACTION);
		registerBroadCast(unlockReceiver, Intent.ACTION_USER_PRESENT);

		// Nothing starts unless eObj and its aObj are set; otherwise the activity stays on the
		// bare layout.
		if (null != eObj && null != eObj.aObj) {
			mHandler.sendEmptyMessage(WHAT_UPDATE);

			// With no stored version the default "3.0" is used, so a first run shows help unless
			// the current version name is exactly "3.0".
			String old_version = SharedPreferencesFactory.get(getThis(), "KEY_VERSION_UPGRADE", "3.0");
			String curr_version = Utility.getVersionName(getThis());
			if (!old_version.equals(curr_version)) {
				help();
			} else {
				initByCheckNetwork();
			}
		}
	}

	/**
	 * Creates a new Stat on each init call, so statistics restart for every load; eObj must be
	 * non-null here.
	 */
	@Override
	public void initStat() {
		mStatObj = new Stat(getThis(), 0);
		mStatObj.setExtra(eObj.mForStatistics);
		mStatObj.setMkey(IQiyiKey.PARAM_MKEY_PHONE);
		mStatObj.setUid("");
	}

	/**
	 * Returns true only when the status is none of OFF, MOBILE_3G or MOBILE_2G. In those three
	 * cases a dialog takes over: OFF finishes the activity, while the mobile cases let the user
	 * call init() directly, skipping this check, or end playback.
	 */
	private boolean checkNetWork() {
		boolean allowPlay = true;
		NetWorkTypeUtils.NetworkStatus networkStatus = NetWorkTypeUtils.getNetworkStatus(getThis());
		if (networkStatus == NetWorkTypeUtils.NetworkStatus.OFF) {
			PlayTools.alertDialog(getThis(), R.string.dialog_network_off, R.string.dialog_ok_i_know, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			allowPlay = false;
		} else if (networkStatus == NetWorkTypeUtils.NetworkStatus.MOBILE_3G) {
			PlayTools.alertDialog(getThis(), R.string.dialog_2g3g, R.string.dialog_2g3g_ok, R.string.dialog_2g3g_cancelplay,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							init();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PlayTools.finishPlayActivity(getThis());
						}
					});
			allowPlay = false;
		} else if (networkStatus == NetWorkTypeUtils.NetworkStatus.MOBILE_2G) {
			PlayTools.alertDialog(getThis(), R.string.dialog_2g3g, R.string.dialog_2g3g_ok, R.string.dialog_2g3g_cancelplay,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							init();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PlayTools.finishPlayActivity(getThis());
						}
					});
			allowPlay = false;
		}

		return allowPlay;
	}

	/**
	 * When checkNetWork returns false, the caller does nothing more; any later start comes from a
	 * button in the dialog it showed.
	 */
	@Override
	public void initByCheckNetwork(Object...objects) {
		if (checkNetWork()) {
			init(objects);
		}
	}

	/**
	 * Loads details for eObj's item and wires the callback that chooses the play address. The
	 * optional first argument, which must be a Boolean, sets ifIgnory: when true, addresses are
	 * resolved and stored but playback is not started.
	 */
	@Override
	public void init(Object...objects) {

		// mInitApp is read without a null check, so init must run only after the shared init data
		// exists.
		ts_type = QYVedioLib.mInitApp.tsType;
		supportP2P = QYVedioLib.mInitApp.isSuportP2P;

		if (StringUtils.isEmpty(ts_type)) {
			supportTs = false;
		} else {
			setCurTSType(ts_type);
			supportTs = true;
		}

		boolean ifIgnory = false;
		if (!StringUtils.isEmptyArray(objects)) {
			ifIgnory = (Boolean)objects[0];
		}

		initStat();

		if (!PlayTools.ifNullAObject(getThis())) {

			// setLastVideoPlayTime returns a tv id from a local record, or -1. When eObj.tObj is
			// set its id overrides that, so the record's tv id is used only when tObj is null.
			int tv_id = setLastVideoPlayTime();
			if (null != eObj.tObj) {
				tv_id = eObj.tObj._id;
			}

			final int album_id = eObj.aObj._id;
			
			// The callback needs final values, and tv_id is reassigned above, so copies are
			// captured instead.
			final int c_album_id = album_id;
			final int c_tv_id = tv_id;
			final boolean c_ifIgnory = ifIgnory;
			
			// On a result whose first element is an _A with a non-empty tv map, this sets the
			// current and next items from map entries 0 and 1. Any other result falls through to
			// onNetWorkException with the same objects.
			GetAblmTask albumTask = new GetAblmTask(getThis(), TAG, new IDataTask.AbsOnAnyTimeCallBack() {
				@Override
				public void onPostExecuteCallBack(Object... objects) {
					if (!StringUtils.isEmptyArray(objects) && (objects[0] instanceof _A)) {
						_A aObj = (_A) objects[0];
						
						if (null != aObj && !StringUtils.isEmptyMap(aObj.tv)) {
							setA(aObj);

							Map<String, Object> tMap = aObj.tv;
							if (!StringUtils.isEmptyMap(tMap) && null != tMap.get(0)) {
								setT((_T) tMap.get(0));
								setNextT((_T) tMap.get(1));	
								
								// Without TS support, or when entry 0 has no TS list, the address
								// is resolved through touchRealMp4ForOnline, which also starts
								// playback unless ifIgnory is set.
								if (!supportTs) {
									touchRealMp4ForOnline(c_ifIgnory, false);
								} else {
									List<_R> listR = getTSList(tMap, 0);			
									if (null == listR || listR.size() == 0) {
										touchRealMp4ForOnline(c_ifIgnory, false);
									} else {
										// With a TS list, playback starts at once on the TS
										// address. The MP4 address is then resolved with both
										// flags true, so it is stored only as the download address
										// and playMp4 is not called twice. When ifIgnory is set,
										// the current item is left untouched here.
										if (!c_ifIgnory) {
											setPlayAddr(getRealTsURL(listR, sCurTSType));
											
											mStatObj.setResType(sCurTSType);
											
											playMp4();
											
											touchRealMp4ForOnline(true, true);
										}
									}
								}

								// Records the next item's download state and prefetches its
								// address, so setNextPlayAddr is ready before the current item
								// ends.
								if (!PlayTools.ifNullTNextObject(getThis())) {
									// For _cid 6 the lookup uses the tv id alone; every other _cid
									// uses album id and tv id.
									if (aObj._cid != 6) {
										setNextD(controlData.isFinishDownloadByAlbumIdAndTvId(aObj._id, getNextT()._id));
									} else {
										setNextD(controlData.getDownloadObjectByTvId(getNextT()._id));
									}
									
									if (!supportTs) {
										PlayTools.touchRealMp4(getThis(), getA(), getNextT(), getNextT().url, new IDataTask.AbsOnAnyTimeCallBack() {
											@Override
											public void onPostExecuteCallBack(Object... objects) {
												if (!StringUtils.isEmptyArray(objects) && (objects[0] instanceof String)) {
													setNextPlayAddr((String)PlayTools.mp4AddrTask.paras(getThis(), objects[0]));
												}
											}
										});
									} else {
										List<_R> listR = getTSList(tMap, 1);
										if (null == listR || listR.size() == 0) {
											PlayTools.touchRealMp4(getThis(), getA(), getNextT(), getNextT().url,
													new IDataTask.AbsOnAnyTimeCallBack() {
														@Override
														public void onPostExecuteCallBack(Object... objects) {
															if (!StringUtils.isEmptyArray(objects) && (objects[0] instanceof String)) {
																setNextPlayAddr((String)PlayTools.mp4AddrTask.paras(getThis(), objects[0]));
															}
														}
													});
										} else {
											setNextPlayAddr(getRealTsURL(listR, sCurTSType));
										}
									}
								} else {
									setNextD(null);
								}
								
								// Returning here skips the fallback below.
								return;
							}
						}
					} 
					
					onNetWorkException(objects);
				}

				// Rebuilds state from controlData using the captured album and tv ids: first the
				// _A, then the current item and, if the list has two entries, the next one.
				@Override
				public void onNetWorkException(Object... objects) {
					if (getA() == null) {
						setA(controlData.get_A(c_album_id, null, true));
					}
					if (null != getA()) {
						List<_T> tObjList = controlData.getTvByTvIdAndAlbumId(c_tv_id, c_album_id, true, null);
						
						if (!StringUtils.isEmptyList(tObjList)) {
							setT(tObjList.get(0));
							if (tObjList.size() > 1) {
								setNextT(tObjList.get(1));
							}
						}
						
						// If the next item is already in the local download records, the method
						// returns without a dialog. In every other case the failure dialog below
						// is shown, including after the prefetch is started.
						if (!PlayTools.ifNullTNextObject(getThis())) {
							setNextD(controlData.isFinishDownloadByAlbumIdAndTvId(c_album_id, getNextT()._id));
							if (null != getNextD()) {
								return;
							} else {
								PlayTools.touchRealMp4(getThis(), getA(), getNextT(), getNextT().url, new IDataTask.AbsOnAnyTimeCallBack() {
									@Override
									public void onPostExecuteCallBack(Object... objects) {
										if (!StringUtils.isEmptyArray(objects) && (objects[0] instanceof String)) {
											setNextPlayAddr((String)PlayTools.mp4AddrTask.paras(getThis(), objects[0]));
										}
									}
								});
							}
						}

						// Exit finishes and ends the process behind the closing animation; retry
						// re-runs init with no arguments, so ifIgnory is false.
						QyBuilder.call(getThis(), getThis().getString(R.string.dialog_default_title),
								getThis().getString(R.string.dialog_exit), getThis().getString(R.string.dialog_default_retry),
								getThis().getString(R.string.dialog_request_failure), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
										killProcessWithAnimation();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										init();
									}
								});
					} else {
						QyBuilder.call(getThis(), getThis().getString(R.string.dialog_default_title),
								getThis().getString(R.string.dialog_exit), getThis().getString(R.string.dialog_default_retry),
								getThis().getString(R.string.dialog_request_failure), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
										killProcessWithAnimation();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										init();
									}
								});
					}
				}
			});
			// The task receives album id, "1", tv id or null, ts_type, and an _od value or null.
			// For _cid 4 with a current getT and tv_id not positive (for example -1), the tv id
			// slot is null and getT()._od is sent instead.
			if (getA()._cid == 4 && getT() != null) {
				if (tv_id > 0) {
					albumTask.execute(String.valueOf(album_id), "1", String.valueOf(tv_id), ts_type, null);
				} else {
					albumTask.execute(String.valueOf(album_id), "1", null, ts_type, String.valueOf(getT()._od));
				}
			} else {
				albumTask.execute(String.valueOf(album_id), "1", String.valueOf(tv_id), ts_type, null);
			}
		}
	}

	/**
	 * Marks the stat for vv2 with a timestamp, clears any download object, works out the next
	 * album id, and builds a new Mp4User each time it is called.
	 */
	public void playMp4() {

		if (null != mStatObj) {
			mStatObj.setIsVV2(1);
			mStatObj.vv2ListenTimsStamp = System.currentTimeMillis();
		}

		setD(null);

		if (null == albumIdList || albumIdList.size() == 0) {
		} else {
			// Wraps around the list. With ["10","20","30"]: current 20 gives index 1, so the next
			// id is "30"; current 30 gives index 2, which is the last, so it is reset to -1 and
			// the next id is "10". An id not in the list gives -1, so the first entry is used.
			int playIndex = albumIdList.indexOf("" + eObj.aObj._id);
			if (playIndex == (albumIdList.size() - 1)) {
				playIndex = -1;
			}

			// A non-numeric entry becomes 0 through toInt's default.
			eObj.aNextId = StringUtils.toInt(albumIdList.get(playIndex + 1), 0);
		}

		DebugLog.log(TAG, "current album id = " + eObj.aObj._id);
		DebugLog.log(TAG, "next album id = " + eObj.aNextId);

		mUser = new Mp4User(getThis());
		// The receiver gets the new user before onCreate runs on it.
		mNetWorkReciever.setUser(mUser);
		mUser.onCreate();

		mUser.mControlPanel.setPlayControlStatus(false);
	}

	/**
	 * Resolves the current item's MP4 address. When forDownload is false, the parsed address
	 * becomes the play address; when it is true, the raw string becomes the download address.
	 * playMp4 runs only when both flags are false.
	 */
	protected void touchRealMp4ForOnline(final boolean ifIgnory, final boolean forDownload) {
		// 获取点播视频地址
		if (!PlayTools.ifNullTObject(getThis())) {
			PlayTools.touchRealMp4(getThis(), getA(), getT(), getT().url, new IDataTask.AbsOnAnyTimeCallBack() {
				@Override
				public void onPostExecuteCallBack(Object... objects) {
					if (!StringUtils.isEmptyArray(objects) && (objects[0] instanceof String)) {
						
						if (!StringUtils.isEmptyArray(objects) && objects[0] instanceof String) {
							if (!forDownload) {
								setPlayAddr((String)PlayTools.mp4AddrTask.paras(getThis(), objects[0]));
								// Taking the type from getT()._res makes later getRealTsURL calls
								// prefer this type.
								sCurTSType = getT()._res;
							} else {
								setDownloadAddr((String) objects[0]);
							}
						}
						
						if (!ifIgnory && !forDownload) {
							playMp4();
						}
					}
				}

				@Override
				public void onNetWorkException(Object... objects) {
					// The failure dialog appears only when ifIgnory is false. Retry passes
					// ifIgnory on, boxed into init's varargs, where it is read back as objects[0].
					if (!ifIgnory) {
						PlayTools.alertDialog(getThis(), R.string.dialog_real_addr, R.string.dialog_default_ok,
								R.string.dialog_default_retry, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										PlayTools.finishPlayActivity(getThis());
									}
								}, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										init(ifIgnory);
									}
								});
					}
				}
			});

		} else {
			// With no current item, the dialog appears only for a normal play request; ignored and
			// download requests end silently.
			if (!ifIgnory && !forDownload) {
				PlayTools.alertDialog(getThis(), R.string.dialog_real_addr, R.string.dialog_default_ok,
						R.string.dialog_default_retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PlayTools.finishPlayActivity(getThis());
							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								init(ifIgnory);
							}
						});
			}
		}
	}
	
	/**
	 * Returns the ts_res list of the map entry at index, turning an empty list into null. The
	 * entry must exist, since tObj is dereferenced directly.
	 */
	private List<_R> getTSList(Map<String, Object> map, int index) {
		_T tObj = (_T) map.get(index);
		List<_R> listR = tObj.ts_res;
		
		if (null == listR || listR.size() <= 0) {
			listR = null;
		}
		
		return listR;
	}
	
	/**
	 * Returns "" for a null or empty list. A single entry is used whatever its type, and
	 * sCurTSType follows it. With several entries, the last one whose r_t equals tsType wins. If
	 * none matches, the first entry is used and sCurTSType switches to it. Example: types [1,2,4]
	 * with tsType 3 gives entry 0 and sCurTSType 1.
	 */
	private String getRealTsURL(List<_R> list, int tsType) {
		String tsaddr = "";
		if (null != list && list.size() != 0) {
			if (list.size() == 1) {
				sCurTSType = list.get(0).r_t;
				tsaddr = list.get(0).vid;
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (tsType == list.get(i).r_t) {
						tsaddr = list.get(i).vid;
					}
				}

				if (StringUtils.isEmpty(tsaddr)) {
					sCurTSType = list.get(0).r_t;
					tsaddr = list.get(0).vid;
				}
			}
		}
		return tsaddr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int playedBg = R.drawable.play_ctrl_played_bg;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			DebugLog.log(TAG, "onKeyDown: volume Key");
			// Volume keys go to the three-argument overload in the parent class.
			return super.onKeyDown(keyCode, event, true);
		case KeyEvent.KEYCODE_SEARCH:
			// Search is ignored (false) while there is no play user, or while the list or record
			// panel is open.
			if (getPlayUser() == null) {
				return false;
			}

			if ((null != mListPanel && mListPanel.isHasShown()) || (null != mTvRecordPanel && mTvRecordPanel.isHasShown())) {
				return false;
			}

			// When the search panel is already open, the key is consumed through the break.
			if (null != getPlayUser().mSearchPanel && getPlayUser().mSearchPanel.isHasShown()) {
				break;
			} else {
				boolean isPause = getPlayUser().onClickPause(true);

				TextView playControlPause = (TextView) findViewById(R.id.playControlPause);
				if (null != playControlPause) {
					// The button shows the pause image while playing and the played image while
					// paused.
					playControlPause.setBackgroundResource(!isPause ? R.drawable.play_ctrl_pause_bg : playedBg);
				}

				getPlayUser().createSearchPanel();
				return false;
			}
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back closes the topmost layer first, in order: search panel, feedback panel, list
			// popup, list panel (resuming if paused), then record panel. Each of these consumes
			// the key.
			if (mUser != null && mUser.getSearchPanel() != null) {
				mUser.getSearchPanel().onDestroy();
				break;
			}

			if (mUser != null && mUser.getFeekBackPanel() != null) {
				mUser.getFeekBackPanel().onDestroy();
				break;
			}

			if (mUser != null && mUser.mControlPanel != null) {
				if (null != mListPanel && mListPanel.closeControlDetailPop()) {
					break;
				} else {
					if (null != mListPanel && mListPanel.isHasShown()) {
						mListPanel.onDestroy();

						if (mUser.isPause()) {
							boolean isPause = mUser.onClickPause(false);

							TextView playControlPause = (TextView) findViewById(R.id.playControlPause);
							if (null != playControlPause) {
								playControlPause.setBackgroundResource(!isPause ? R.drawable.play_ctrl_pause_bg : playedBg);
							}
						}
						break;
					}

					if (mTvRecordPanel != null && mTvRecordPanel.isHasShown()) {
						mTvRecordPanel.onDestroy();
						// playFromType 2 ends the current user and reloads through init(); it is
						// reset to 0, so the next back press takes the normal path.
						if (playFromType == 2) {
							mUser.onDestroy(true);
							init();
							playFromType = 0;
						} else {
							if (mUser.isPause()) {
								boolean isPause = mUser.onClickPause(false);

								TextView playControlPause = (TextView) findViewById(R.id.playControlPause);
								if (null != playControlPause) {
									playControlPause.setBackgroundResource(!isPause ? R.drawable.play_ctrl_pause_bg : playedBg);
								}
							}
						}
						break;
					}
				}
			}

			// With nothing left to close, back shows the exit dialog when a control panel exists,
			// or otherwise a dialog to rechoose or retry.
			if (mUser != null && mUser.mControlPanel != null) {
				QyBuilder.call(this, getString(R.string.dialog_exit), getString(R.string.dialog_exit_appl),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Without a play user, the process ends here and the statistics
								// steps below never run.
								if (getThis().getPlayUser() == null) {
									finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}

								if (null != getStat()) {
									getStat().setIsVideo3(1);
									getStat().setPlayDuration(getPlayUser().currentPlayPosition);
								} 
								StatisticsUtil.builder();
								uploadLocalCacheVV(true);
								
								if (null != getBufferStatistics()) {
									getBufferStatistics().setPlayDuration(getPlayUser().currentPlayPosition);
									// Buffer statistics go out as a ping-back before the user is
									// torn down, since the play position is read from it.
									setPingBackTask(new PingBackTask(Mp4PlayActivity.this, URLConstants.getKDB_LOG_URI(),
											2, getBufferStatistics().toString()));
									uploadKDB();
								}
								
								// Stops drawing and playback in this order before destroying the
								// user and running the closing animation.
								getPlayUser().panelOnPause();
								getPlayUser().onProgressDrawing(0);
								getPlayUser().onClickPause(true);
								getPlayUser().setCanShowing(false);
								getPlayUser().onDestroy(true);
								
								killProcessWithAnimation();
							}
						});
				return true;
			} else {
				QyBuilder.call(getThis(), getThis().getString(R.string.dialog_default_title),
						getThis().getString(R.string.dialog_rechoose), getThis().getString(R.string.dialog_default_retry),
						getThis().getString(R.string.dialog_request_failure_choose), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Rechoose builds a user and control panel if needed, keeps
								// playback paused, and opens the list panel on the first category.
								if (null == mUser) {
									mUser = new Mp4User(getThis());
								}
								if (null != mUser.mControlPanel && (mUser.mControlPanel instanceof ControlPanel)) {
									mUser.mControlPanel.onDraw();
								} else {
									mUser.mControlPanel = new ControlPanel(getThis());
								}

								mUser.setPause(true);
								mUser.onClickPause(true);

								mListPanel = ControlListPanel.getInstance(getThis(), false);
								mListPanel.onCreate(PlayChannelListAdapter.mCategories[0]);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retry reloads only when no user exists yet; otherwise the dialog
								// just closes.
								if (mUser == null) {
									init();
								}
							}
						});
				return true;
			}
		// Every other key is consumed and never reaches the parent class.
		default:
			return true;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending poll so the handler does not run the update check after the activity
		// is gone.
		mHandler.removeMessages(WHAT_UPDATE);
		/**
		 * 异步插入TV记录
		 */
		DelegateController.asyncDbOperator(this, getA(), QYVedioLib.getInstance().getTvRecordAgent());

		// 全面的元素回收
		destoryAll();
	}

	// 电视关闭的动画效果，视频退出时调用,动画播放完毕后，调用手机的killProcess杀进程
	public void killProcessWithAnimation() {
		// 覆盖在背景上的黑色imageview
		ImageView imageBg = new ImageView(this);
		// The black view is added first so it sits under the shell image; both fill
		// mPlayRootLayout, which must be a ViewGroup.
		imageBg.setBackgroundColor(Color.BLACK);
		imageBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		((ViewGroup) mPlayRootLayout).addView(imageBg);

		// 屏幕上覆盖的TV壳子imageview
		ImageView image = new ImageView(this);
		image.setBackgroundResource(R.drawable.bg);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		((ViewGroup) mPlayRootLayout).addView(image);

		TVOffAnimation animation = new TVOffAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// The process ends only when the animation finishes, through onAnimationEnd.
		image.startAnimation(animation);
	}
	
	/**
	 * Sets eObj.playTime from a local record and returns a tv id. With tObj set, the record is
	 * looked up by its tv id except for _cid 2 and 4, which skip the lookup. Without tObj, the
	 * lookup uses the album id. No record means a play time of 0, and, when tObj is null, a return
	 * of -1.
	 */
	public int setLastVideoPlayTime() {
		RC rcObj = null;
		int tv_id = -1;
		if (null != eObj.tObj) {
			tv_id = eObj.tObj._id;
			switch (eObj.aObj._cid) {
			case 2:
			case 4:
				break;
			default:
				// 本地数据库
				rcObj = controlData.getLocalRcByTvID(tv_id);
				break;
			}
		} else {
			// 未分剧集的，rc数据要以专辑id为主
			rcObj = controlData.getLocalRCByAlbumID(eObj.aObj._id);
		}

		if (null != rcObj) {
			eObj.playTime = (int) rcObj.videoPlayTime;
			// A found record replaces the tv id, which init overrides again when eObj.tObj is set.
			tv_id = rcObj.tvId;
		} else {
			eObj.playTime = 0;
		}
		
		return tv_id;
	}

	@Override
	protected void onPause() {
		// Cleanup is skipped while Mp4User.invokeCompleteMethod is set; super.onPause always runs.
		if (!Mp4User.invokeCompleteMethod) {
			if (mListPanel != null) {
				mListPanel.closeControlDetailPop();
			}
			if (mUser != null && mUser.mSearchPanel != null) {
				mUser.mSearchPanel.closeControlDetailPop();
			}
			if (mUser != null && mUser.mFeedbackPanel != null) {
				mUser.mFeedbackPanel.closeControlDetailPop();
			}
			
			// With no dialog, only the stored dialog type is reset; otherwise the dialog is
			// dismissed.
			if (null == UIs.mDialog) {
				UIs.DialogType = null;
			} else if (!Mp4User.invokeCompleteMethod) {
				UIs.dismissDialog();
			}

			if (mUser != null) {
				// Marks the user as not showing while the activity is paused.
				mUser.setShowing(false);
			}
		}

		super.onPause();
	}
}
