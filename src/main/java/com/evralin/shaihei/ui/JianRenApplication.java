/*
 * Sets up the application: it initialises config, conversations and counters, starts chat only in
 * the main process, begins location updates, tracks foreground state and starts a one-minute
 * timer. Device-info logs are uploaded at most once per process. The upload is triggered by
 * whichever comes first, the first successful location fix or the end of the timer. Both paths go
 * through uploadLogs, which sets a static flag and cancels the timer. The latest location and
 * province name are kept in static fields and read through static getters.
 */
package com.evralin.shaihei.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.base.application.BaseApplication;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.DeviceInfos;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.shaihei.util.ChatSdkHelper;

import java.util.List;

public class JianRenApplication extends BaseApplication implements AMapLocationListener{

	private static LocationManagerProxy locationManager;
	private static AMapLocation lastLocation;
	/**
	 * Default province name that getProvince returns until a successful fix replaces it.
	 */
	private static String province="广东";
	/**
	 * Static guard that limits uploadLogs to one upload per process.
	 */
	private static boolean logsUploaded=false;
	private LogUploadTimer logTimer;

	@Override
	public void onCreate() {
		super.onCreate();



		ApiConfig.initialize(this);

		Conversations.getInstance().init(getApplicationContext());
		initChatIfMainProcess();
		Counter.getInstance().init(getApplicationContext());
		startLocation();
		registerActivityLifecycleCallbacks(AppForegroundTracker.getInstance());
		if(logTimer==null){
			// Both durations are 60 000 ms, so the countdown ends, and onFinish fires, one minute
			// after start.
			logTimer=new LogUploadTimer(60*1000,60*1000);
			logTimer.start();
		}
	MobclickAgent.d(false);
	}

	private void initChatIfMainProcess(){
		//只在主进程中初始化聊天
		String appProcessName=getProcessName(android.os.Process.myPid());

		// Other processes of the app have names that differ from the package name, so they skip
		// chat setup. A null name, meaning the pid was not matched or the lookup failed, also
		// skips it.
		if(appProcessName!=null&& appProcessName.equalsIgnoreCase("com.evralin.shaihei")){
			EMChat.getInstance().init(this);
			EMChat.getInstance().setDebugMode(false);
			EMChat.getInstance().setAutoLogin(false);
			registerChatListeners();
			EMChat.getInstance().setAppInited();
			ChatSdkHelper.getInstance().initChat(this);
		}else{
			Log.e(appProcessName, "enter the service process!");                
		}
	}

	private String getProcessName(int pid) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		// The name is returned only when the application-info lookup for it succeeds. An exception
		// is swallowed and the loop continues, which can end in null.
		for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
			if (appProcess.pid == pid) {                
				try {
					PackageManager pm = getPackageManager();
					ApplicationInfo ai = pm.getApplicationInfo(appProcess.processName, PackageManager.GET_META_DATA);
					CharSequence c = pm.getApplicationLabel(ai);
					return appProcess.processName;
				} catch (Exception e) {

				}
			}
		} 
		return null;
	}

	private void registerChatListeners(){
		//注册聊天会话回调
		EMChatManager.getInstance().registerEventListener(Conversations.getInstance());
		EMChatManager.getInstance().registerEventListener(new ChatEventListener(this));
	}

	/**
	 * 开始定位
	 */
	private void startLocation(){
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationData(
				"lbs", -1, 15, this);
		// GPS is switched off right after the request is made.
		locationManager.setGpsEnable(false);
	}

	@Override
	public void onLocationChanged(Location location){
		//使用高德地图，所以不需要实现这个方法
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Only error code 0 counts as success; any other code keeps the previous province and
		// location.
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
			//获取位置信息
			province=aMapLocation.getProvince();
			// Removes every occurrence of the character 省, so a name ending in it is stored
			// without it.
			province = province.replace("省", "");
			lastLocation=aMapLocation;
			// A first good fix can trigger the upload before the timer finishes.
			uploadLogs();
		}
	}
	/**
	 * 停止定位
	 */
	private void stopLocation(){
		locationManager.removeUpdates(this);
		locationManager.destroy();
		locationManager = null;
	}

	public void onLocationStarted(){
	}



	@Override
	public void onProviderDisabled(String provider){
	}

	@Override
	public void onProviderEnabled(String provider){
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){
	}

	public static String getProvince(){
		return province;
	}
	/**
	 * 获取之前记录的位置信息
	 * @return AMapLocation
	 */
	public static AMapLocation getLastLocation() {
		return lastLocation;
	}

	/**
	 * 计时结束后上传设备信息日志
	 */
	class LogUploadTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public LogUploadTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Covers the case where no successful fix arrives within the minute.
			uploadLogs();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * 在主进程中上传一次设备信息日志
	 */
	private void uploadLogs(){
		if(!logsUploaded){
			String appProcessName=getProcessName(android.os.Process.myPid());
	
			// Same main-process check as chat setup. In other processes the flag stays false, so
			// each later call repeats the check.
			if(appProcessName!=null&& appProcessName.equalsIgnoreCase("com.evralin.shaihei")){
				Log.d("jianren","call logs");
				// 上传
				logsUploaded=true;
				// Stops the pending timer when the upload was triggered by a location fix, so
				// onFinish does not call again.
				logTimer.cancel();
				AutoParseWS webService=new AutoParseWS(this);
				BooleanTypeToken callback = new BooleanTypeToken(this);
				webService.logs(new DeviceInfos(this),callback, null);
			}else{
				Log.e("jianren", "enter the service process!");
			}
		}
	}
}
