/*
 * Main activity that loads the native library venus when the class loads and publishes itself in
 * static fields on create. On create it also builds both plug-in singletons before any script call
 * reaches them. On destroy it clears the instance.
 */
package com.elmerex.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elmerex.video.backgroundplay.BackgroundPlayObserver;
import com.elmerex.video.baiduintegratesdk.BaiduIntegrateSdkObserver;

public class VenusActivity extends Activity {

	static {
		System.loadLibrary("venus");
	}

	private static VenusActivity instance = null;
	public static Activity appActivity = null;
	public static Context appContext = null;

	public static VenusActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		appActivity = this;
		appContext = getApplicationContext();
		BaiduIntegrateSdkObserver.getInstance();
		// BackgroundPlayObserver's handler binds to the looper of the thread that builds it, so
		// building it here puts it on the main thread.
		BackgroundPlayObserver.getInstance();
	}

	@Override
	protected void onDestroy() {
		// After this getInstance returns null, which tells callers no activity is alive.
		instance = null;
		super.onDestroy();
	}

	/**
	 * Hands an event id and text to the native engine.
	 */
	public native void nativesendeventstring(int eventId, String str);
}
