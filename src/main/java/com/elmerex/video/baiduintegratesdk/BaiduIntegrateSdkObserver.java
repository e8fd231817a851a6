/*
 * Bridges script calls to the Baidu auto-update SDK. execute maps action strings to SDK calls, and
 * "setListen" stores the callback id that all later results go to. SDK callbacks turn events into
 * short semicolon-separated strings and post them through one static handler. That handler hands
 * each string to LuaManager.nativeAsyncRet as an OK LuaResult JSON, or drops it if no listener is
 * set yet. A cpUpdateCheck must run first: its callback stores the update info that
 * cpUpdateDownload and cpUpdateInstall("") read later.
 */
package com.elmerex.video.baiduintegratesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import org.json.JSONArray;
import org.json.JSONException;

public class BaiduIntegrateSdkObserver extends LuaContent{
	
	/**
	 * Created on the first getInstance call and reused after that, so the context captured by the
	 * constructor is fixed from then on.
	 */
	private static BaiduIntegrateSdkObserver instance = null;
	
	private static final String ACTION_SetListen = "setListen";
    private static final String ACTION_SilenceUpdateAction = "silenceUpdateAction";
	private static final String ACTION_UiUpdateAction = "uiUpdateAction";
	private static final String ACTION_AsUpdateAction = "asUpdateAction";
	private static final String ACTION_CpUpdateCheck = "cpUpdateCheck";
	private static final String ACTION_CpUpdateInstall = "cpUpdateInstall";
	private static final String ACTION_CpUpdateDownload = "cpUpdateDownload";
	
	//平台传过来的回调函数名称
	private static String BaiduIntegrateSdk_callback = null;
	/**
	 * Set on every outgoing message; the handler never checks it and treats all messages alike.
	 */
	public static final int Imessage_id = 0x0101;
	private Context mContext = null;	
	/**
	 * Filled only by the check callback; cpUpdateDownload passes whatever the last check stored.
	 */
	private  AppUpdateInfo mInfo;
	private  AppUpdateInfoForInstall mInfoForInstall;
	
	public BaiduIntegrateSdkObserver() {
		// If appActivity is null when the singleton is first built, every SDK call that uses
		// mContext receives null.
		mContext = VenusActivity.appActivity;
	}	
	
	public static BaiduIntegrateSdkObserver getInstance() {
		if (null == instance) {
			instance = new BaiduIntegrateSdkObserver();
		}		
		return instance;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class, so results
	 * reach the script on that thread.
	 */
	private  static Handler m_Handler = new Handler() { 
        @Override  
        public void handleMessage(Message msg) { 
        	//直接使用obj
        	if(null != BaiduIntegrateSdk_callback)
        	{
				// The payload is the raw event string, for example "onPercent;40", wrapped as the
				// message of an OK result.
				LuaManager.getInstance().nativeAsyncRet(BaiduIntegrateSdk_callback, new LuaResult(LuaResult.Status.OK, msg.obj.toString()).getJSONString());
        	}
        } 
	};
	
	
	private static void sendMsg(String str) {
		Message msg = m_Handler.obtainMessage();
		msg.what = Imessage_id;	
		
		//直接使用obj
		msg.obj = str;

        m_Handler.sendMessage(msg);
	}
	
	
	
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		Log.d("abc", "[Adsame]..." + "action =" + action + "...callbackId==" + callbackId);
		
		try {                    
			if (action.equals(ACTION_SetListen)) {
				// Only one listener is kept; a second setListen replaces the first callback id.
				BaiduIntegrateSdk_callback = callbackId;
			} else if (action.equals(ACTION_SilenceUpdateAction)) {
				silenceUpdateAction();
			} else if (action.equals(ACTION_UiUpdateAction)) {
				uiUpdateAction();
			} else if (action.equals(ACTION_AsUpdateAction)) {
				asUpdateAction();
			} else if (action.equals(ACTION_CpUpdateCheck)) {
				cpUpdateCheck();
			} else if (action.equals(ACTION_CpUpdateInstall)) {
				// getString(0) throws JSONException when args is empty, which the catch below
				// turns into JSON_EXCEPTION.
				cpUpdateInstall(args.getString(0));
			} else if (action.equals(ACTION_CpUpdateDownload)) {			
				cpUpdateDownload();							
			} else {
				return new LuaResult(LuaResult.Status.OK, "");
			}
			
		} catch (JSONException e) {
			 return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return null;	
	}
	//静默更新
	public void silenceUpdateAction()
	{
		  BDAutoUpdateSDK.silenceUpdateAction(mContext);
	}
	//UI模板
	public void uiUpdateAction()
	{
		  BDAutoUpdateSDK.uiUpdateAction(mContext, new MyUICheckUpdateCallback());
	}
	//提示升级
	public void asUpdateAction()
	{
		  BDAutoUpdateSDK.asUpdateAction(mContext, new MyUICheckUpdateCallback());
	}
	//CP自定义升级－  检查
	public void cpUpdateCheck()
	{
		  BDAutoUpdateSDK.cpUpdateCheck(mContext, new MyCPCheckUpdateCallback());
	}
	//CP自定义升级－  apk安装
	public void  cpUpdateInstall(String apkPath)
	{
		// An empty path means "install what the last check found", for example after the message
		// "onCheckUpdateCallback;cpUpdateInstall". Any other string is installed as given, such as
		// the path from "onDownloadComplete".
		if("".equals(apkPath))
		{
			// The install uses VenusActivity.appContext, not the captured mContext.
			BDAutoUpdateSDK.cpUpdateInstall(VenusActivity.appContext, mInfoForInstall.getInstallPath());
		}
		else
		{
			BDAutoUpdateSDK.cpUpdateInstall(VenusActivity.appContext, apkPath);
		}
	}
	//CP自定义升级－  下载
	public void cpUpdateDownload()
	{
		BDAutoUpdateSDK.cpUpdateDownload(mContext, mInfo, new UpdateDownloadCallback());
	}
		
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {				

		@Override
		public void onCheckComplete() {
			sendMsg("onCheckComplete");
		}
	}
	
	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {				

		@Override
		public void onCheckUpdateCallback(AppUpdateInfo info,
				  AppUpdateInfoForInstall infoForInstall) { 
			Log.d("abc", "[MyCPCheckUpdateCallback]...info ====" + info + "...infoForInstall==" + infoForInstall);	
			
			// An install path, when present, takes precedence over a download. With info only, a
			// download is offered. With neither, only a log line is written and the script gets no
			// reply.
			if(infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath()))
			{
				mInfoForInstall = infoForInstall;
				mInfo = info;
				// The second field names the action the script should call next.
				sendMsg("onCheckUpdateCallback;cpUpdateInstall");//待安装
			}
			else
			{
				if(info != null)
				{
					mInfo = info;
					sendMsg("onCheckUpdateCallback;cpUpdateDownload");//下载
				}
				else
				{
					Log.d("abc", "[MyCPCheckUpdateCallback]...mInfoForInstall ===null==mInfo==null=");		
				}
			}						
		}
	}
	
	
	private class UpdateDownloadCallback implements CPUpdateDownloadCallback {
		@Override
		public void onDownloadComplete(String apkPath) {
			// The script receives, for example, "onDownloadComplete;cpUpdateInstall;" followed by
			// the APK path, which it can pass straight to cpUpdateInstall.
			sendMsg("onDownloadComplete;cpUpdateInstall;" + apkPath);
		}
		@Override
		public void onStart() {
			sendMsg("onStart");			
		}
		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {
			
			// With 37 nothing is sent and with 40 "onPercent;40" is sent; the SDK can report the
			// same multiple more than once, and each report is sent again.
			if (percent % 5 == 0) {  
				//只在完成度为5的倍数时发送，避免向脚本端发送过多消息。
				sendMsg("onPercent;" + percent);
			}
			
		}
		@Override
		public void onFail(Throwable error, String content) {
			// The error and content are dropped; the script only learns that the download failed.
			sendMsg("onFail");				
		}
		@Override
		public void onStop() {
			sendMsg("onStop");				
		}
	}
	
	
}
