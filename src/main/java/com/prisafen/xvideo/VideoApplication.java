package com.prisafen.xvideo;

import android.app.Application;

import com.media.ffmpeg.FFMpegPlayer;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.asyncprocess.AsyncProcess;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.model.AdServer;
import org.velreren.android.video.IQiyiKey;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.cache.CacheFactory;
import org.velreren.android.video.database.AlbumIdListRecordOperator;
import org.velreren.android.video.database.AlbumRecordOperator;
import org.velreren.android.video.database.NavOperator;
import org.velreren.android.video.database.ObjectRecordOperator;
import org.velreren.android.video.database.RCRecordOperator;
import org.velreren.android.video.database.TvRecordOperator;
import org.velreren.android.video.database.VVOperator;
import org.velreren.android.video.database.adapter.StatisticsUtil;
import org.velreren.android.video.properties.QIYIConfiguration;

/**
 * 定义一些公用的初始化
 * 
 */
public class VideoApplication extends Application
{
    protected final String TAG           = this.getClass().getSimpleName();
    /**
     * Thirty days in milliseconds: 1000 × 60 × 60 × 24 × 30 = 2,592,000,000. This is larger than
     * Integer.MAX_VALUE (2,147,483,647), so the leading 1000L keeps the whole product in long
     * arithmetic and stops it from overflowing.
     */
    protected static final long MILLIS_30 = 1000L * 60 * 60 * 24 * 30;

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        QIYIConfiguration.getInstance(getApplicationContext());
        
        DebugLog.setIsDebug(false); 
        
        QYVedioLib.param_mkey_phone = IQiyiKey.PARAM_MKEY_PHONE;
        
        LogicVar.mImageCacheManager = CacheFactory.creator(CacheFactory.TYPE_IMAGE, getApplicationContext());
        
        // The operators are stored in LogicVar before initAgent is called below, because initAgent
        // reads them from those fields. Its fifth argument is passed as null, and the VV and Nav
        // operators are not handed to it.
        LogicVar.mAlbumListOp = new AlbumIdListRecordOperator(
                getApplicationContext());
        LogicVar.mAlbumOp = new AlbumRecordOperator(getApplicationContext());
        LogicVar.mObjectOp = new ObjectRecordOperator(getApplicationContext());
        LogicVar.mTvOp = new TvRecordOperator(getApplicationContext());
        LogicVar.mRCOp = new RCRecordOperator(getApplicationContext());
        LogicVar.mVVOp = new VVOperator(getApplicationContext());
        LogicVar.mNavOp = new NavOperator(getApplicationContext());
        
        //初始化数据库access
        QYVedioLib.getInstance().initAgent(LogicVar.mAlbumListOp, LogicVar.mAlbumOp, LogicVar.mObjectOp, LogicVar.mTvOp, null, LogicVar.mRCOp);
        
        LogicVar.mAsyncProcess = AsyncProcess.getInstance(getApplicationContext(), false);
        QYVedioLib.s_globalContext = getApplicationContext();
        
        StatisticsUtil.statistics(StatisticsUtil.Type.UPTIME, 0);
        // A new AdServer is created only when none exists yet, so an instance that is already set
        // is kept.
        if(QYVedioLib.mInitApp.mAdServer == null){
     	   QYVedioLib.mInitApp.mAdServer = new AdServer();
        }
        // Each default is written only when its key is absent, so a value the user already stored
        // survives every restart.
        if(!SharedPreferencesFactory.hasKey(getApplicationContext(), "KEY_SETTING_REMIND")){
        	SharedPreferencesFactory.setSettingRemain(getApplicationContext(), "2");
        }
        if(!SharedPreferencesFactory.hasKey(getApplicationContext(), "KEY_SETTING_SKIP")){
        	SharedPreferencesFactory.setSettingSkip(getApplicationContext(), "1");
        }
        // The pass is set only for a non-zero stored timestamp less than thirty days old. For
        // example, a timestamp ten days old gives about 864,000,000 ms, which is under MILLIS_30,
        // so mPassCopyright becomes 1. A stored 0 or a 31-day-old value leaves the field
        // unchanged.
        if(SharedPreferencesFactory.hasKey(getApplicationContext(), "KEY_QIYI_COM")){
        	long time = SharedPreferencesFactory.getQIYICOM(getApplicationContext(), 0L);
        	if((time != 0) && (System.currentTimeMillis()- time < MILLIS_30)){
        		QYVedioLib.mPassCopyright = 1;
        	}
        }
        // "-1" is used when no device type was stored. WelcomeActivity stores "2" here when the
        // init request hits a network exception, and that value is read back on the next start.
        QYVedioLib.mInitApp.device_type = SharedPreferencesFactory.getDeviceType(getApplicationContext(), "-1");
        LogicVar.isAppQuitCanPushMsg = false;
        // The kernel is started and its mode set only on the supported branch. The flag records
        // the result either way.
        if(FFMpegPlayer.p2p_kernel_p2pSupported()){
     	   QYVedioLib.isCPUSupportForP2P = true;
     	   FFMpegPlayer.p2p_kernel_start("/mnt/sdcard/XQIYIVIDEOP2P", 10);
     	   FFMpegPlayer.p2p_kernel_setmode(4);
        }else{
     	   QYVedioLib.isCPUSupportForP2P = false;
        }
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

}
