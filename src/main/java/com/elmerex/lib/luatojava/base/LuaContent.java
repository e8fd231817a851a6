/*
 * Base for plug-ins that answer a named script action with a result.
 */
package com.elmerex.lib.luatojava.base;

import org.json.JSONArray;

public abstract class LuaContent {

	public abstract LuaResult execute(String action, JSONArray args, String callbackId);
}
