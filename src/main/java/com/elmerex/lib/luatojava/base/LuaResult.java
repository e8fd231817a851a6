/*
 * Outcome of a plug-in action, a status plus message, turned into the JSON text the script reads.
 */
package com.elmerex.lib.luatojava.base;

import org.json.JSONObject;

public class LuaResult {

	public enum Status { OK, JSON_EXCEPTION }

	private final Status status;
	private final String message;

	public LuaResult(Status status) {
		this(status, "");
	}

	public LuaResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public String getJSONString() {
		// quote escapes the message, so status OK with no message gives
		// {"status":"OK","message":""}.
		return "{\"status\":\"" + status + "\",\"message\":" + JSONObject.quote(message) + "}";
	}
}
