/*
 * Routes a script call by plug-in name to one of the two plug-in singletons, parsing the argument
 * text as a JSON array. It returns the plug-in's result as JSON text, or null when the answer
 * comes later through nativeAsyncRet.
 */
package com.elmerex.video.luatojava;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.backgroundplay.BackgroundPlayObserver;
import com.elmerex.video.baiduintegratesdk.BaiduIntegrateSdkObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class LuaManager {

	private static LuaManager instance = null;

	public static LuaManager getInstance() {
		if (null == instance) {
			instance = new LuaManager();
		}
		return instance;
	}

	public String execute(String name, String action, String args, String callbackId) {
		// Any other name leaves plugin null, and the call below then throws NullPointerException.
		LuaContent plugin = name.equals("BaiduIntegrateSdkObserver") ? BaiduIntegrateSdkObserver.getInstance()
				: name.equals("BackgroundPlayObserver") ? BackgroundPlayObserver.getInstance() : null;
		LuaResult result;
		try {
			result = plugin.execute(action, new JSONArray(args), callbackId);
		} catch (JSONException e) {
			// Argument text that is not a JSON array, such as "x", gives JSON_EXCEPTION without
			// reaching the plug-in.
			result = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return null == result ? null : result.getJSONString();
	}

	public native void nativeAsyncRet(String callbackId, String result);
}
