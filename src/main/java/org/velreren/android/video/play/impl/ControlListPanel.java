/*
 * Shows a full-screen popup during playback that lists a category's albums in a horizontal
 * gallery, with an optional hot-word strip, and switches the activity's playback to an album when
 * one is tapped. onCreate opens the popup and draws any locally cached page at once. It then
 * fetches the category page in the background through HessianDataAsyncTask, and onDraw binds each
 * page to the gallery by either replacing the adapter or appending to it. showMoreData loads later
 * pages, records requested page numbers in mRequestedPageNo, and sends results back to onDraw
 * through mHandler. The activity's popCategory carries the current page number and is shared by
 * paging and the hot-word filter. A single panel is kept in _instance until onDestroy clears it.
 */
package org.velreren.android.video.play.impl;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisafen.xvideo.R;

import hessian.ViewObject;
import hessian._A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.velreren.android.corejar.common.URLConstants;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.factory.CategoryFactory;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.model.Prefecture;
import org.velreren.android.corejar.thread.IDataTask;
import org.velreren.android.corejar.utils.StringUtils;
import org.velreren.android.corejar.utils.UIUtils;
import org.velreren.android.coreplayer.AbstractControlDetailPanel;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.kdb.PingBackTask;
import org.velreren.android.video.adapter.phone.PlayChannelListAdapter;
import org.velreren.android.video.adapter.phone.PlayHotwordListAdapter;
import org.velreren.android.video.adapter.phone.PlayListAlbumAdapter;
import org.velreren.android.video.factory.ViewObjectFactory;
import org.velreren.android.video.play.PlayTools;
import org.velreren.android.video.thread.HessianDataAsyncTask;
import org.velreren.android.video.util.Constants;
import org.velreren.android.video.util.DialogInface;
import org.velreren.android.video.util.UIs;
import org.velreren.android.video.view.Hori.AnimatedHoriGallery;
import org.velreren.android.video.view.Hori.HoriAdapterView;
import org.velreren.android.video.view.HorizontalListView;

/**
 * 全屏播放时的列表面板
 */
public class ControlListPanel extends AbstractControlDetailPanel{
   
    
    /**
     * 单实例
     */
    protected static ControlListPanel _instance;
    /**
     * activity对象
     */
    protected AbstractPlayActivity mActivity;
    /**
     * 来源activity的view
     */
    protected View mParent;

    /**
     * 当前显示的View
     */
    protected View mPopContentView;
    /**
     * 当前显示的window
     */
    protected PopupWindow mPopupWindow;
    /**
     * The last page handed to onDraw; showMoreData passes it to ViewObjectFactory.hasMore to
     * decide whether another page may exist.
     */
    protected ViewObject mViewObject;
    /**
     * Maps page-number strings to request state; isCanRequestMoreData allows a page whose entry is
     * absent or false. It is cleared in onCreate and on every refreshing onDraw, so paging
     * restarts with each new list.
     */
    protected Map<String, Boolean> mRequestedPageNo;
    protected String categoryId;
    /**
     * 分类
     */
    protected Category mCategory;
    protected WindowManager windowManager;
    protected Display display;
    /**
     * Display size captured once in the constructor; each time the popup is shown it is sized to
     * these values through update.
     */
    protected int display_width;
    protected int display_height;

    /**
     * 是否已经显示标记
     */
    protected boolean hasShown = false;
    /**
     *控制区域-精彩推荐
     */
    public AnimatedHoriGallery mHoriGallery;

    /**
     * 静态常量用来在Handler中便于switch-case语句的解析
     */
    protected static final int REFRESH_LIST = 1;
    /**
     * 判断是否更新数据
     */
    protected boolean ifRefreshList = true;
    /**
     * Used both as the log tag and as the tag argument passed to every HessianDataAsyncTask
     * created here.
     */
    protected final String TAG = getClass().getSimpleName();


    /**
     * 返回
     */
    protected TextView mPlayControlBacker;

    protected RelativeLayout mPlayListLayout;

    /**
     * 列表api加载接口请求标题
     */
    protected TextView mPlayListCategoryTitle, mPlayListVideoTitle;

    protected View mPreView;

    /**
     * 底部背景图的高度
     */
    protected static int mDefaultHeight;
    
    /**
     * 无网络提示
     */
    protected RelativeLayout mPhoneHintCheckNetStatus;
    
    /**
     * 验证网络请求
     */
    protected Button mPhoneHintCheckNetStatusBtn;
    
    /**
     * 列表加载提示
     */
    protected RelativeLayout mPhoneLoading;
    
    /**
     * Its background is cast to AnimationDrawable and started by showLoadingAnimation, so the
     * layout must give it an animation-list background.
     */
    protected ImageView mPhoneLoadingProgress;
    
    /**
     * Rebuilt on a refreshing onDraw and reused on an appending one; closeControlDetailPop reads
     * its mControlDetailPopPanel.
     */
    public PlayListAlbumAdapter mPlayListAlbumAdapter;
    
    /**
     * 是否显示在播视频
     */
    protected boolean isShowPlayingAlbum = false;
    /**
     * The hot-word strip is shown only for the category ids listed in onCreate; its arrows are
     * toggled by the scroll callback set in onDrawHotwordList.
     */
    public RelativeLayout mPlayHotwordLayout;
    public HorizontalListView mPlayHotwordListView;
    public PlayHotwordListAdapter mPlayHotwordListAdapter;
    protected ImageView mPhoneHotwordLeftArrow;
    protected ImageView mPhoneHotwordRightArrow;
    
    /**
     * 本地有数据为true，控制数据分页
     */
    protected boolean hasLocalData = false;
    
    /**
     * A Handler built with no Looper argument is bound to the thread that constructs the panel.
     * Paged results from showMoreData arrive here as REFRESH_LIST with an Object[] of {ViewObject,
     * false}, and this handler also runs the delayed loading animation.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    // Payloads that are not an Object[] are dropped, so onDraw only ever receives
                    // the array form from this path.
                    if (msg.obj instanceof Object[]) {
                        onDraw((Object[]) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * 构造方法
     * @param activity
     */
    public ControlListPanel(AbstractPlayActivity activity, boolean isShowPlayingAlbum) {
        // The flag is consumed by the first adapter built in onDraw and then reset to false.
        this.isShowPlayingAlbum = isShowPlayingAlbum;
        mActivity = activity;
        if (activity != null) {
            mParent = activity.getPlayRootLayout();
        }
        //构造函数初始化内容视图
        try {
            // If inflation throws, including OutOfMemoryError, mPopContentView stays null and the
            // whole setup block below is skipped, which also leaves mPopupWindow unset.
            mPopContentView = UIUtils.inflateView(mActivity, R.layout.main_play_list, null);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            System.gc();
        }

        if (mPopContentView != null) {
            windowManager = mActivity.getWindowManager();
            display = windowManager.getDefaultDisplay();
            display_width = display.getWidth();
            display_height = display.getHeight();

            if(display_width == 736){
                display_width = 800;
            }

            // mDefaultHeight is static, so it is measured only once per process from the bitmap's
            // height and shared by every instance. It must be set before findView, which uses it
            // as the hot-word list height.
            if (mDefaultHeight == 0) {
                mDefaultHeight = UIs.resource2Bitmap(mActivity,
                        R.drawable.play_main_bottom_bg).getHeight();
            }

            findView();
            // Clears the album id list before onCreate and its fetch callback append the ids of
            // the first page to it.
            mActivity.popAlbumIdList = null;
            // The window is created without a size; onCreate and onDraw give it the display size
            // through update after showAtLocation.
            mPopupWindow = new PopupWindow(mPopContentView);
        }
    }

    /**
     * Returns the existing panel and ignores both arguments until onDestroy has set _instance back
     * to null.
     */
    public static ControlListPanel getInstance(AbstractPlayActivity activity, boolean isShowPlayingAlbum) {
        if (_instance == null) {
            _instance = new ControlListPanel(activity, isShowPlayingAlbum);
        }
        return _instance;
    }

    @Override
    public void updatePanel() {
        if (mActivity != null) {
            onDraw();
        }
    }

    /**
     * Binds the view fields from the inflated layout, wires the back button and sizes the hot-word
     * list; it returns false in every case.
     */
    public boolean findView() {
        if (mPopContentView != null) {
            mPlayListLayout = (RelativeLayout) mPopContentView
                    .findViewById(R.id.horiGalleryParent);
            mPlayListCategoryTitle = (TextView) mPopContentView
                    .findViewById(R.id.playListCategoryTitle);
            mPlayListVideoTitle = (TextView) mPopContentView
                    .findViewById(R.id.playListVideoTitle);
            mPhoneHintCheckNetStatus = (RelativeLayout) mPopContentView
                    .findViewById(R.id.phoneHintCheckNetStatus);
            mPhoneHintCheckNetStatusBtn = (Button) mPopContentView
                    .findViewById(R.id.phoneHintCheckNetStatusBtn);
            mPhoneLoading = (RelativeLayout) mPopContentView.findViewById(R.id.phoneLoading);
            mPhoneLoadingProgress = (ImageView) mPopContentView.findViewById(R.id.phoneLoadingProgress);
            mHoriGallery = (AnimatedHoriGallery) mPopContentView
                    .findViewById(R.id.phoneIndexHoriGallery);
            mPlayHotwordListView = (HorizontalListView) mPopContentView.findViewById(R.id.playHotwordList);
            mPlayHotwordLayout = (RelativeLayout) mPopContentView.findViewById(R.id.playHotwordLayout);
            mPhoneHotwordLeftArrow = (ImageView) mPopContentView.findViewById(R.id.phoneHotwordLeftArrow);
            mPhoneHotwordRightArrow = (ImageView) mPopContentView.findViewById(R.id.phoneHotwordRightArrow);
            
            mPlayControlBacker = (TextView) mPopContentView
                    .findViewById(R.id.back_btn);
            // The back button forwards a BACK key press to the activity's onKeyDown, so closing
            // the panel follows the activity's own back handling.
            mPlayControlBacker.setOnClickListener(playControlBackerClickListener);
            
            if(mPlayHotwordListView != null){
                // Full width, and a height equal to the bottom background bitmap measured in the
                // constructor.
                mPlayHotwordListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, mDefaultHeight));
            }
        }
        return false;
    }

    /** 创建、初使化 */
    public boolean onCreate(Object... objects) {
        /**
         * User信息为空时不处理
         */
        if (!PlayTools.ifNullUser(mActivity)) {
            // Resets paging state so a panel that is opened again does not treat earlier pages as
            // already requested.
            if (mRequestedPageNo == null) {
                mRequestedPageNo = new HashMap<String, Boolean>();
            } else {
                mRequestedPageNo.clear();
            }
            // Starts false; the fetch callback below draws the network result only while this
            // stays false.
            hasLocalData = false;
            mPhoneLoading.setVisibility(View.VISIBLE);
            showLoadingAnimation();
            
            // Falls back to CategoryFactory.MORE unless the first argument is a Category.
            mCategory = CategoryFactory.MORE;
            if (objects != null && objects[0]instanceof Category) {
                mCategory = (Category) objects[0];
            }
            // 这些分类显示热词列表
            switch (mCategory._id) {
            // Ids 1, 2, 4, 5, 6, 7 and 10 show the strip. Id 22 is hidden here although getHotType
            // still returns "1" for it.
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
                mPlayHotwordLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mPlayHotwordLayout.setVisibility(View.GONE);
                break;
            }
            
            /** 列表数据展示 **/
            mPopupWindow.showAtLocation(mParent, Gravity.CENTER_VERTICAL, 0, 0);
            /** 列表数据展示 **/
            mPopupWindow.update(0, 0, display_width, display_height);
            // Marking the panel shown makes every later onDraw call re-show and re-size the popup.
            setHasShown(true);
            // popCategory, not mCategory, holds the page number and sort that paging reads and
            // advances; the hot-word handler rebuilds it from mCategory.
            mActivity.popCategory = CategoryFactory.clone(mCategory);
            if (mCategory!=null) {
            
                // A cached page is drawn immediately as a refresh, and its ids are appended to
                // popAlbumIdList, before the network request finishes.
                ViewObject localViewObject = ViewObjectFactory.getLocalViewObject(mActivity, mCategory);
                //尝试是否有本地数据
                if(!ViewObjectFactory.isEmptyViewObject(localViewObject)){
                    hasLocalData = true;
                    mPhoneLoading.setVisibility(View.GONE);
                    DebugLog.log(TAG, "hasLocalData");
                    // mPageNo holds the next page to request, so after the first page is drawn,
                    // "1" becomes "2".
                    mActivity.popCategory.mPageNo = String.valueOf(StringUtils.toInt(mActivity.popCategory.mPageNo, 0) + 1);
                    onDraw(localViewObject, true);
                    if (mActivity.popAlbumIdList == null) {
                        mActivity.popAlbumIdList = new ArrayList<String>();
                    }
                    mActivity.popAlbumIdList.addAll(ViewObjectFactory.getPopAlbumIdList(localViewObject));
                }
                
                
                // The request is always started. When a cached page was already drawn, the
                // callback only hides the loader and does not redraw or advance the page again.
                HessianDataAsyncTask hessianTask = new HessianDataAsyncTask(mActivity, HessianDataAsyncTask.TYPE_CATEGORY, TAG, false, new IDataTask.AbsOnAnyTimeCallBack() {
    
                    @Override
                    public void onPostExecuteCallBack(Object... objects) {
                        if(!StringUtils.isEmptyArray(objects)){
                            DebugLog.log(TAG, "HessianDataAsyncTask onPostExecuteCallBack"+objects[0]);
                            mPhoneLoading.setVisibility(View.GONE);
                            ViewObject viewObj = (ViewObject) objects[0];
                            if(!hasLocalData){
                                mActivity.popCategory.mPageNo = String.valueOf(StringUtils.toInt(mActivity.popCategory.mPageNo, 0) + 1);
                                onDraw(viewObj);
                                if (mActivity.popAlbumIdList == null) {
                                    mActivity.popAlbumIdList = new ArrayList<String>();
                                }
                                mActivity.popAlbumIdList.addAll(ViewObjectFactory.getPopAlbumIdList(viewObj));
                            }
                        }else{
                            mPhoneLoading.setVisibility(View.GONE);
                            // An empty result hides the loader and shows the data-error toast, and
                            // no page is drawn.
                            UIUtils.toast(mActivity, R.string.phone_download_error_data2);
                        }
                    }
                });
                hessianTask.execute(mCategory,
                        Byte.valueOf((byte) 1),
                        Boolean.valueOf(true),
                        getHotType(mCategory),
                        getHotDateType(mCategory));
                
                // Hot-word adapter and listeners are set up after the first page request has been
                // started.
                onDrawHotwordList();
            }
            
        }
        return false;
    }

    @Override
    public boolean onResume(Object... object) {
        return false;
    }

    @Override
    public boolean onPause(Object... object) {
        return false;
    }

    /**
     * 销毁
     */
    @Override
    public boolean onDestroy(Object... object) {
        
        // dismiss, hasShown false and clearing _instance run together, so the next getInstance
        // call builds a fresh panel with the new activity.
        if (mPopupWindow != null) {
            try {
                mPopupWindow.dismiss();
                setHasShown(false);
                _instance = null;
            } catch (Exception e) {
            }
        }

        return false;
    }

    @Override
    public boolean onDraw(Object... objects) {
        // objects[0] must be a ViewObject; an optional Boolean at objects[1] chooses append
        // (false) or refresh (true, the default).
        if (!StringUtils.isEmptyArray(objects)) {
            mViewObject = (ViewObject) objects[0];
        }else{
            return false;
        }
        
        if(mViewObject == null) return false;

        if(!StringUtils.isEmptyArray(objects, 2)){
            ifRefreshList = (Boolean) objects[1];
        }else{
            ifRefreshList = true;
        }
        
        // On refresh, the page records are cleared so showMoreData can request pages for the new
        // list from the start.
        if(ifRefreshList){
            mRequestedPageNo.clear();
        }
        
        // Only the prefecture keyed 0 is used; if there is none, nothing is drawn and the click
        // listener is not set.
        Map<Integer, Prefecture> prefectures = ViewObjectFactory.getPrefectures(
                (ViewObject) objects[0], false);
        Prefecture prefectureItem = prefectures.get(0);

        if (prefectureItem != null) {
            // When the panel is showing the playing album and both getA() and getT() are non-null,
            // the video title shows the category name found from the _cid field, a colon and the
            // _n field; otherwise the category title is used.
            if (isShowPlayingAlbum && mActivity.getA() != null && mActivity.getT() != null) {
                mPlayListCategoryTitle.setVisibility(View.GONE);
                mPlayListVideoTitle.setText(PlayChannelListAdapter.getCategoryById(Integer.valueOf(mActivity.getA()._cid)).mCategoryName + ":" + mActivity.getT()._n);
            } else {
                mPlayListVideoTitle.setVisibility(View.GONE);
                mPlayListCategoryTitle.setText(mActivity.popCategory.mCategoryName);
            }
        
            // The category title text is set from popCategory after either branch, including the
            // branch that hid it.
            mPlayListCategoryTitle.setText(mActivity.popCategory.mCategoryName);
            // Re-shows the popup at full display size whenever the panel is marked shown, so each
            // drawn page also brings the window back up.
            if (isHasShown() && mPopupWindow != null) {
                DebugLog.log(TAG, "show popupWindow in onCreate");
                mPopupWindow.showAtLocation(mParent, Gravity.CENTER_VERTICAL, 0, 0);
                mPopupWindow.update(0, 0, display_width, display_height);
                setHasShown(true);

            }

            mHoriGallery.setVisibility(View.VISIBLE);
            mHoriGallery.setmParent(mActivity.getPlayRootLayout());
            mHoriGallery.setmActivity(mActivity);
            mHoriGallery.setSpacing(10);
            
            //用新的adapter替代
            if (ifRefreshList==false && mPlayListAlbumAdapter!=null) {
                mPlayListAlbumAdapter.setData(mViewObject, mCategory);
                mPlayListAlbumAdapter.notifyDataSetChanged();
            } else {
                mPlayListAlbumAdapter = new PlayListAlbumAdapter(mActivity, mViewObject, isShowPlayingAlbum);
                mPlayListAlbumAdapter.setInterface(mHoriGallery);
            }
            
                // Only the first adapter receives the playing-album flag; every later adapter is
                // built with it false.
                isShowPlayingAlbum = false;
                mHoriGallery.setAdapter(mPlayListAlbumAdapter);
            
            // With setTopFlagForDownload on, position 0 opens dialog type 1. With
            // setLimitFlagForDownload on, positions past the limit open dialog type 2, and the
            // limit is one higher when the top flag is on. For example, with limitVideos at 10,
            // blocking starts at position 11 with the top flag and at position 10 without it.
            mHoriGallery.setOnItemClickListener(new HoriAdapterView.OnItemClickListener() {

                public void onItemClick(HoriAdapterView<?> parent, View view, int position, long id) {
                	
                    if (Constants.setTopFlagForDownload
                            && 0 == position) {
                        UIs.dialog(mActivity, new DialogInface() {

                            @Override
                            public void onClickOkbtn() {
                            }

                            @Override
                            public void onClickCancelbtn() {
                            }
                        }, 1, "tuiguang");
                    } else if (Constants.setLimitFlagForDownload
                            && position > (Constants.setTopFlagForDownload ? Constants.limitVideos
                                    : Constants.limitVideos - 1)) {

                        UIs.dialog(mActivity, new DialogInface() {

                            @Override
                            public void onClickOkbtn() {
                            }

                            @Override
                            public void onClickCancelbtn() {
                            }
                        }, 2, "tuiguang");
                    } else {

                        // Item views without a tag are ignored and start no playback.
                        if (view.getTag() == null) {
                            return;
                        }

                        _A aObj = (_A)view.getTag();
                        if (aObj != null
                                && !PlayTools.ifNullExtraObject(mActivity)
                                && !PlayTools.ifNullUser(mActivity)) {
                            
                            // Statistics read currentPlayPosition here, before the player is
                            // paused and destroyed below, so the recorded duration belongs to the
                            // video being left.
                            if (mActivity.getStat()!=null) {
                                mActivity.getStat().setIsVideo3(1);
                                mActivity.getStat().setPlayDuration(mActivity.getPlayUser().currentPlayPosition);
                            }
                           
                            mActivity.uploadLocalCacheVV();
                            
                            
                            if (mActivity.getBufferStatistics() != null) {
                                mActivity.getBufferStatistics().setPlayDuration(mActivity.getPlayUser().currentPlayPosition);
                                // The buffer statistics string is posted as a ping back to the KDB
                                // log URI, and uploadKDB is called to send it.
                                mActivity.setPingBackTask(new PingBackTask(mActivity, URLConstants.getKDB_LOG_URI(), PingBackTask.REQ_POST, mActivity.getBufferStatistics().toString()));
                                mActivity.uploadKDB();
                            }
                            
                            
                            // Teardown order: pause the panel, reset progress to 0, pause, block
                            // showing and destroy the player. The play address and getT() are
                            // cleared, and the tapped item is set through setA before init
                            // restarts playback.
                            mActivity.getPlayUser().panelOnPause();
                            mActivity.getPlayUser().onProgressDrawing(
                                    0);
                            mActivity.getPlayUser().onClickPause(true);
                            mActivity.getPlayUser().setCanShowing(false);
                            mActivity.getPlayUser().onDestroy(true);
                            mActivity.setPlayAddr(null);
                            mActivity.setT(null);
                            mActivity.setA(aObj);
                            if (mActivity.getE() != null) {
                                // Same four-slot layout that getForStatistics builds: index 0
                                // holds the source type 3, index 2 holds the popCategory id, and
                                // the other slots stay null.
                                Object[] forStatistics = new Object[4];
                                forStatistics[0] = 3;
                                forStatistics[2] = mActivity.popCategory._id;
                                mActivity.getE().mForStatistics = forStatistics;
                            }
                            // Album list and playing category are updated before init, and the
                            // control panel is dismissed only after init has been called.
                            mActivity.updateAlbumIdList();
                            mActivity.updatePlayingCategory();
                            mActivity.playFromType = 0;
                            mActivity.init(!PlayTools.ifNullDObject(mActivity)); 

                            mActivity.getPlayUser().mControlPanel
                                    .dismissPanel();

                        }
                    }

                }
            });
        }

        return false;
    }
    
    /**
     * The adapter is created on the first call only and kept afterwards; the adapter and the three
     * listeners are set again on every call.
     */
    protected void onDrawHotwordList(){
        if(mPlayHotwordListAdapter == null){
            mPlayHotwordListAdapter = new PlayHotwordListAdapter(mActivity, mPlayHotwordListView, mCategory);
        }
        mPlayHotwordListView.setAdapter(mPlayHotwordListAdapter);
        mPlayHotwordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter handles the tap first, then the panel reloads the list for the
                // word's category ids.
                mPlayHotwordListAdapter.onItemClick(view, position);
                
                // Rebuilds popCategory from mCategory and replaces the category ids with the
                // String[] tag of the tapped view; page "1" and sort "5" restart the list.
                mActivity.popCategory = CategoryFactory.clone(mCategory);
                mActivity.popCategory.setCategoryId((String[])view.getTag());
                mActivity.popCategory.mPageNo = "1";
                mActivity.popCategory.mSort = "5";
                
                HessianDataAsyncTask hessianTask = new HessianDataAsyncTask(mActivity, HessianDataAsyncTask.TYPE_CATEGORY, TAG, true, new IDataTask.AbsOnAnyTimeCallBack() {
                    
                    @Override
                    public void onPostExecuteCallBack(Object... objects) {
                        if(!StringUtils.isEmptyArray(objects)){
                            ViewObject vObj = (ViewObject) objects[0];
                            // A null albumIdList hides the gallery and shows the error toast.
                            // Otherwise the page number goes from "1" to "2", the gallery is
                            // scrolled with Integer.MAX_VALUE, and the page is drawn as a refresh.
                            if (vObj.albumIdList == null) {
                                mHoriGallery.setVisibility(View.GONE);
                                UIUtils.toast(mActivity, R.string.phone_download_error_data2);
                            } else {
                                mActivity.popCategory.mPageNo = String.valueOf(StringUtils.toInt(mActivity.popCategory.mPageNo, 0) + 1);
                                mHoriGallery.trackMotionScroll(Integer.MAX_VALUE);
                                onDraw(objects[0], true);
                                mPlayListCategoryTitle.setVisibility(View.VISIBLE);
                            }
                        }else{
                            UIUtils.toast(mActivity, R.string.phone_download_error_data2);
                        }
                    }
                    
                    @Override
                    public void onNetWorkException(Object[] objects) {
                        // On a network failure the gallery is hidden as well, unlike the
                        // empty-result case, which only shows the toast.
                        mHoriGallery.setVisibility(View.GONE);
                        UIUtils.toast(mActivity, R.string.phone_download_error_data2);
                    }
                });
                // Unlike onCreate and showMoreData, this request passes no hot type or hot date
                // type arguments.
                hessianTask.execute(mActivity.popCategory, Byte.valueOf((byte) 1), Boolean.valueOf(true));
            }
            
        });
        
        mPlayHotwordListView.setOnHoriScroll(new HorizontalListView.OnHoriScroll() {
            
            @Override
            public void onScorll(boolean onStart, boolean onEnd) {
                // Left arrow is hidden at the start of the strip and right arrow at the end, and
                // each is shown otherwise.
                if(mPhoneHotwordLeftArrow != null){
                    mPhoneHotwordLeftArrow.setVisibility(onStart ? View.GONE : View.VISIBLE);
                }
                if(mPhoneHotwordRightArrow != null){
                    mPhoneHotwordRightArrow.setVisibility(onEnd ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean showMoreData() {

        DebugLog.log(TAG, "mActivity.popCategory.mPageNo = " + mActivity.popCategory.mPageNo);
        DebugLog.log(TAG, "mRequestedPageNo = " + mRequestedPageNo);
        // No request is sent if hasMore says the list is exhausted or if the current page is
        // already recorded as requested.
        if (!ViewObjectFactory.hasMore(mViewObject, mActivity.popCategory)||!isCanRequestMoreData(mActivity.popCategory.mPageNo)) {
            return false;
        }

        {
            // The page is marked before the request starts, so repeated scroll-end calls do not
            // send it twice while it is pending.
            mRequestedPageNo.put(mActivity.popCategory.mPageNo, true);
        }
        HessianDataAsyncTask hessianTask = new HessianDataAsyncTask(mActivity, HessianDataAsyncTask.TYPE_CATEGORY, TAG, false, new IDataTask.AbsOnAnyTimeCallBack() {

            @Override
            public void onPreExecuteCallBack(Object... objects) {
            }

            @Override
            public void onPostExecuteCallBack(Object... objects) {
                // Worked trace: a request for "2" marks "2" as true, and on return mPageNo becomes
                // "3". If the result is empty, "3" is marked false, while "2" stays true and is
                // not asked for again.
                mActivity.popCategory.mPageNo = String.valueOf(StringUtils.toInt(mActivity.popCategory.mPageNo, 0) + 1);
                if(!StringUtils.isEmptyArray(objects) && !ViewObjectFactory.isEmptyViewObject(objects[0])){
                    // Data reaches onDraw through mHandler with refresh set to false, so the
                    // gallery's adapter is updated instead of rebuilt.
                    if (mHandler!=null) {
                        Message msg = new Message();
                        msg.what = REFRESH_LIST;
                        msg.obj = new Object[] { objects[0], false };
                        mHandler.sendMessage(msg);
                    }
                }else{
                    mRequestedPageNo.put(mActivity.popCategory.mPageNo, false);
                }
            }
        });
        hessianTask.execute(mActivity.popCategory, Byte.valueOf((byte) 1), Boolean.valueOf(true), getHotType(mActivity.popCategory), getHotDateType(mActivity.popCategory));
        return true;
    }

    public boolean isCanRequestMoreData(String key) {
        
        // Example: an absent key or a value of false returns true; a value of true returns false.
        if (mRequestedPageNo.get(key) == null || !mRequestedPageNo.get(key)) {
            return true;
        }
        
        return false;
    }

    private View.OnClickListener playControlBackerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    };

    @Override
    public boolean isHasShown() {
        return hasShown;
    }

    public void setHasShown(boolean hasShown) {
        this.hasShown = hasShown;
    }
    /**
     * activity类中播放统计对象mForStatistics的初始化
     * @param type
     * @return
     */
    protected Object[] getForStatistics(int type) {
        // Places the statistics type at index 0 of a four-slot array and leaves the rest null,
        // matching the array built in the gallery click handler.
        Object[] forStatistics = new Object[4];
        forStatistics[0] = type;
        return forStatistics;
    }
    
    @Override
    public void closePopupWindow() {
        // Closing is delegated to the gallery's own close handling.
        if(mHoriGallery != null){
            mHoriGallery.clickClosePopEvent();
        }
    }

    @Override
    public boolean closeControlDetailPop() {
        // Returns true only when the adapter's detail popup is showing and has just been
        // destroyed; otherwise returns false and changes nothing.
        if(mPlayListAlbumAdapter != null && mPlayListAlbumAdapter.mControlDetailPopPanel !=null && mPlayListAlbumAdapter.mControlDetailPopPanel.isHasShown()){
            mPlayListAlbumAdapter.mControlDetailPopPanel.onDestroy();
            return true;
        }
        return false;
    }

    public void showLoadingAnimation() {
        // Posted on mHandler with a 50 ms delay. The background is cast to AnimationDrawable and
        // started inside the runnable.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // The progress view is sized as a square from the loading image's height.
                int loadingHeight = UIs.resource2Bitmap(mActivity,
                        R.drawable.phone_loading_img).getHeight();
                mPhoneLoadingProgress.setLayoutParams(new RelativeLayout.LayoutParams(loadingHeight, loadingHeight));

                AnimationDrawable animationDrawable = (AnimationDrawable)mPhoneLoadingProgress.getBackground(); 
                animationDrawable.start();
            }
        }, 50);
    }

    /**
     * Returns "1" for category ids 1, 2, 4, 5, 6, 7, 10 and 22, otherwise "0"; for example,
     * category 5 gives "1" and category 3 gives "0".
     */
    private String getHotType(Category category) {
        String HotType = "0";
        switch (category._id) {
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
        case 7:
        case 10:
        case 22:
            HotType = "1";
            break;
        }
        return HotType;
    }
    
    /**
     * Returns "1" for category ids 7, 10 and 22, otherwise "2"; category 5 therefore requests hot
     * type "1" with date type "2".
     */
    private String getHotDateType(Category category) {
        String HotDateType = "2";
        switch (category._id) {
        case 7:
        case 10:
        case 22:
            HotDateType = "1";
            break;
        }
        return HotDateType;
    }
    
   
}
