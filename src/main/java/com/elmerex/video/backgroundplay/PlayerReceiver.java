/*
 * Handles taps on the background-play notification by reading the "action" extra from the
 * broadcast intent. If the application or its notification manager is gone, it collapses the
 * status bar, writes the "notificationPlayStr" extra to a file, clears the activity-running flag
 * and posts message 5 to the application handler. Otherwise "pause", "pre" and "next" swap the
 * play/pause icon in the small and big views and re-post notification 1. Those three and "close"
 * also forward the action word to the BackgroundPlayObserver handler as message 257. "click"
 * passes the play string to the live activity as native event 13, or takes the same
 * file-and-message-5 path when no activity exists.
 */
package com.elmerex.video.backgroundplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerex.activity.R;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.VenusApplication;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

public class PlayerReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		// Every branch after the fallback calls equals on this value, so senders must include the
		// extra whenever the notification manager exists.
		String action = intent.getStringExtra("action");
		
		Log.d("abc", "action========" + action);
		
		
		// When application state is gone, the action is ignored and every tap, whatever its kind,
		// is handled like a click with no activity.
		if(VenusApplication.getInstance() == null||VenusApplication.notificationManager == null)
		{
			Log.d("abc", "VenusApplication.notificationManager == null========");
			Log.d("abc", "bAppActivityIsRunning=@@@=false=");
			
			collapseStatusBar(context);
			
			String  notificationPlayStr = intent.getStringExtra("notificationPlayStr");
			
			VenusApplication.bAppActivityIsRunning = false;
			// The string is written synchronously before message 5 is queued, so the file is
			// already complete when the handler runs.
			writeToFile(notificationPlayStr);
			Message msgStart = new Message();
			msgStart.what = 5;
			VenusApplication.applicationHandler.sendMessage(msgStart);
			
			return;
		}
		
		Log.d("abc", "VenusApplication.notificationManager != null========");
		
		if(action.equals("close"))
		{
			VenusApplication.notificationManager.cancelAll();
    		BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, 257, "close"));
		}
		else if(action.equals("pause"))
		{
			Log.d("abc", "PlayerReceiver======isPlaying========" + BackgroundPlayObserver.isPlaying);
			
			// The icon shows the next available control: when playing, the icon becomes music_play
			// and "pause" is sent; when paused, music_pause is shown and "playing" is sent.
			if (BackgroundPlayObserver.isPlaying) 
			{  
	    		VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_play);
	    		VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_play);
				// Reusing id 1 replaces the existing notification in place, so the edited
				// RemoteViews become visible.
				VenusApplication.notificationManager.notify(1, VenusApplication.notification);
				BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, 257, "pause"));
	        }
			else
			{
				VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);
	    		VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_pause);
				VenusApplication.notificationManager.notify(1, VenusApplication.notification);
				BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, 257, "playing"));
			}
			
		}
		else if(action.equals("pre"))
		{
			// Skipping to another track always shows the pause icon, the same state the resume
			// branch sets.
			VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);
			VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_pause);
			VenusApplication.notificationManager.notify(1, VenusApplication.notification);
			BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, 257, "pre"));
		}
		else if(action.equals("next"))
		{
			VenusApplication.notification.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.music_pause);
			VenusApplication.notification.bigContentView.setImageViewResource(R.id.big_paly_pause_music, R.drawable.music_pause);
			VenusApplication.notificationManager.notify(1, VenusApplication.notification);
			BackgroundPlayObserver.getInstance().m_Handler.sendMessage(Message.obtain(BackgroundPlayObserver.getInstance().m_Handler, 257, "next"));
		}
		else if(action.equals("click"))
		{
			String notificationPlayStr = intent.getStringExtra("notificationPlayStr");
			
			Log.d("abc", "notificationPlayStr=@@@=="+notificationPlayStr);
			// The application context is used here, which is only reachable because the null check
			// above passed.
			collapseStatusBar(VenusApplication.getInstance().getApplicationContext());
			
			if(VenusActivity.getInstance() != null)
			{
				Log.d("abc", "bAppActivityIsRunning=@@@=true=");
				VenusApplication.bAppActivityIsRunning = true;
				// The activity is brought forward before native event 13 delivers the play string
				// to it.
				VenusApplication.startAppActivity(0);
				VenusActivity.getInstance().nativesendeventstring(13, notificationPlayStr);
			}
			else
			{
				Log.d("abc", "bAppActivityIsRunning=@@@=false=");
				VenusApplication.bAppActivityIsRunning = false;
				writeToFile(notificationPlayStr);
				Message msgStart = new Message();
				msgStart.what = 5;
				VenusApplication.applicationHandler.sendMessage(msgStart);
			}
		}
	}
	
	public void writeToFile(String music_info_url)
	{			
		// The file sits in the application's absolute path under a fixed name, so each write
		// replaces the previous entry.
		File playNotificationSaveFile = new File(VenusApplication.appAbsPath, "playnotification.txt");
		Log.d("abc", "write: " + playNotificationSaveFile.getAbsolutePath());
		
		Log.d("abc",music_info_url);
		try{	
			// Deleting, recreating and then appending leaves the file holding only this one
			// string, with no stale content.
			if (playNotificationSaveFile.exists()) {
				playNotificationSaveFile.delete();
			}
			playNotificationSaveFile.createNewFile();
			
		    try (FileWriter writer = new FileWriter(playNotificationSaveFile, true)) {
		    	writer.write(music_info_url);
		    }
		}
		catch(Exception e){
			// Failures are only printed; callers still post message 5 afterwards.
			e.printStackTrace();
		}
	} 
	
	 public static void collapseStatusBar(Context context) {
		 try {
			// The status bar service is reached by reflection because its collapse methods are not
			// in the public SDK.
			Object statusBarManager = context.getSystemService("statusbar");
			 
			//if 4.1 method  collapse else collapsePanels
			Method collapse;
			// API level 16 and below expose "collapse", later levels "collapsePanels"; if lookup
			// or invoke fails, the panel simply stays open.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarManager.getClass().getMethod("collapse");//4.1 sdk<=16
			} else {
				collapse = statusBarManager.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarManager);//调用该方法
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} 
	
}
