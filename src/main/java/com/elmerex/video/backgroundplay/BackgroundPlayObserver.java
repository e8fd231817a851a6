/*
 * Plug-in for background playback: the script registers one callback id and asks for a
 * notification built from a title and a play string. The notification's tap and its buttons send
 * broadcasts to PlayerReceiver carrying an action name and the play string. State texts posted to
 * m_Handler update isPlaying and go on to the registered callback through
 * LuaManager.nativeAsyncRet. The callback id and isPlaying are static, so every instance shares
 * them.
 */
package com.elmerex.video.backgroundplay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.elmerex.activity.R;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.VenusApplication;
import com.elmerex.video.luatojava.LuaManager;

import org.json.JSONArray;
import org.json.JSONException;

public class BackgroundPlayObserver extends LuaContent {

	private static BackgroundPlayObserver instance = null;

	public static boolean isPlaying = false;
	private static String backgroundPlay_callback = null;

	/**
	 * Built on first call; VenusActivity.onCreate makes that call.
	 */
	public static BackgroundPlayObserver getInstance() {
		if (null == instance) {
			instance = new BackgroundPlayObserver();
		}
		return instance;
	}

	public Handler m_Handler = new Handler(msg -> {
		// Every state except pause and close counts as playing, so pre or next set isPlaying true;
		// a null msg.obj throws.
		isPlaying = !msg.obj.equals("pause") && !msg.obj.equals("close");
		// Before setListen has run, states are dropped instead of sent.
		if (null != backgroundPlay_callback) {
			LuaManager.getInstance().nativeAsyncRet(backgroundPlay_callback, new LuaResult(LuaResult.Status.OK, msg.obj.toString()).getJSONString());
		}
		return true;
	});

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		try {
			if (action.equals("setListen")) {
				backgroundPlay_callback = callbackId;
			} else if (action.equals("showNotification")) {
				showNotification(args.getString(0), args.getString(1));
			} else {
				return new LuaResult(LuaResult.Status.OK, "");
			}
		} catch (JSONException e) {
			return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return null;
	}

	public void showNotification(String title, String playStr) {
		Context context = VenusApplication.getInstance();
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.music_play)
				.setContentIntent(broadcast(context, "click", playStr)).build();
		notification.contentView = views(context, R.layout.play_notification, R.id.paly_pause_music, title, playStr);
		notification.bigContentView = views(context, R.layout.big_play_notification, R.id.big_paly_pause_music, title, playStr);
		// Notification and manager are kept statically so the same notification can be reached
		// after this call.
		VenusApplication.notification = notification;
		VenusApplication.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is always 1, so each call replaces the previous playback notification.
		VenusApplication.notificationManager.notify(1, notification);
		isPlaying = true;
	}

	private static RemoteViews views(Context context, int layout, int playPause, String title, String playStr) {
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		views.setTextViewText(R.id.music_title, title);
		// The play/pause button always sends pause.
		views.setOnClickPendingIntent(playPause, broadcast(context, "pause", playStr));
		views.setOnClickPendingIntent(R.id.pre_music, broadcast(context, "pre", playStr));
		views.setOnClickPendingIntent(R.id.next_music, broadcast(context, "next", playStr));
		views.setOnClickPendingIntent(R.id.close_music, broadcast(context, "close", playStr));
		return views;
	}

	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of a matching earlier PendingIntent, so a new play
	 * string reaches every button.
	 */
	private static PendingIntent broadcast(Context context, String action, String playStr) {
		Intent intent = new Intent(context, PlayerReceiver.class).putExtra("action", action).putExtra("notificationPlayStr", playStr);
		// one request code per action keeps their extras apart
		return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
