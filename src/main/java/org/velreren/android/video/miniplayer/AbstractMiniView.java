/*
 * Base for the floating mini player view: a RelativeLayout that stores the activity, the window
 * manager and a handler, and defines hooks that do nothing by default. onCreat drives setup by
 * calling initParams, findView and onAddView in that order. A subclass that builds its layout
 * parameters in initParams can therefore rely on them in findView. The query hooks return false or
 * null until a subclass overrides them.
 */
package org.velreren.android.video.miniplayer;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class AbstractMiniView extends RelativeLayout {
	protected Activity mContext;
	protected WindowManager mWindowManager;
	protected AbstractMiniHandler mAbstractMiniHandler;	
	
	public AbstractMiniView(Activity context, WindowManager windowManager) {
		super(context);
		this.mContext = context;	
		this.mWindowManager = windowManager;
	}
	
	/**
	 * The arguments are not passed on to any of the three hooks.
	 */
	public void onCreat(Object... o)
	{
		initParams();
		findView();
		onAddView();
	}
	
	public void onDestroy() {
		
	}
	
	public void onAddView() {
		
	}
	
	public void findView() {
		
	}
	public void initParams() {
		
	}
	
	public void saveParamsXY() {
		
	}

	public AbstractMiniHandler getmAbstractMiniHandler() {
		return mAbstractMiniHandler;
	}

	public void setmAbstractMiniHandler(AbstractMiniHandler abstractMiniHandler) {
		this.mAbstractMiniHandler = abstractMiniHandler;
	}


	public void playMp4Video(Object ...o)
	{
		
	}
	
	public void doInitData(Message msg) {
		
	}
	/**
	 * 进度条变化
	 * @param o
	 */
	public void progressChanged(Object ... o)
	{
		
	}
	/**
	 * 设置统计用参数
	 */
	public void setStatForPlayButton()
	{
		
	}
	
	public void screenOff()
	{
		
	}
	
	public void usePresent()
	{
		
	}
	
	public void screenOn()
	{
		
	}
	
	public void netChangeToCDMA(){
		
	}
	
	public void netChangeToEDGE(){
		
	}
	
	public void netChangeToNO(){
		
	}
	
	public void onClickPause(boolean controlByUs){
		
	}
	
	public Boolean isPlaying(){
		return false;
	}
	
	/**
	 * By default there is no video view, so callers get null unless a subclass overrides this.
	 */
	public View getVideoView()
	{
		return null;
	}
	
	public boolean isPause()
	{
		return false;
	}
	
	public void switchToBaselinePlayer() {
		
	}
	
	/**
	 * Fills a Message with the given fields and posts it to the handler set through
	 * setmAbstractMiniHandler; calling this before a handler is set throws NullPointerException.
	 */
	protected void sendMessage(int what, int arg1, int arg2, Object obj) {
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		m.obj = obj;
		mAbstractMiniHandler.sendMessage(m);
	}
	
	public void getDataList(int eventGetDownloadListFloat, Object ...o) {
		
	}

	public void updateDataListView(int eventGetDownloadListFloat,int position,Object dataList) {
		
	}
	
	public void continuePlayer() {
		
	}
	
	public void completionVideo() {
		
	}
	
	public void scanDownloadList() {
		
	}
	
	public void refreshDownloadList(int eventGetDownloadListFloat, int position, Object obj) {
		
	}
	
	public void onClickNextBt() {
		
	}
	
	public void onCallOutEvent() {
		
	}
	
	public void onCallInEventForRINGING() {
		
	}
	
	public void onCallInEventForOFFHOOK() {
		
	}
	
	public void onCallInEventForIDLE() {
		
	}
	
	public void setUIVisible(int id, Boolean visible) {
		
	}
	
	public void onDissmidMini() {
		
	}
	
	public void onStopMoveSeekBar() {
		
	}
	
	public void updateView(int time, int x, int y) {
		
	}
	
}
