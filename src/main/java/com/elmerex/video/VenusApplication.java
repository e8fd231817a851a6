/*
 * Application object that keeps itself, the files directory path and the shared playback
 * notification in static fields. It starts the main activity as a new task, either directly or
 * when its handler gets message 5.
 */
package com.elmerex.video;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;

public class VenusApplication extends Application {

	private static VenusApplication instance = null;

	public static NotificationManager notificationManager = null;
	public static Notification notification = null;
	public static boolean bAppActivityIsRunning = false;
	public static String appAbsPath = null;

	/**
	 * Any message other than 5 is consumed and ignored.
	 */
	public static Handler applicationHandler = new Handler(msg -> {
		if (msg.what == 5) {
			startAppActivity(0);
		}
		return true;
	});

	public static VenusApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appAbsPath = getFilesDir().getAbsolutePath();
	}

	public static void startAppActivity(int flags) {
		// FLAG_ACTIVITY_NEW_TASK is needed because an application context, not an activity, starts
		// it; the given flags are OR-ed in. Calling this before onCreate sets instance throws
		// NullPointerException.
		instance.startActivity(new Intent(instance, VenusActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags));
	}
}
