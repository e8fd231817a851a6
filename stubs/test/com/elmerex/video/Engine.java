// Stand-in for the native engine: Robolectric shadows that print and keep what reaches it.
package com.elmerex.video;

import com.elmerex.video.luatojava.LuaManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class Engine {

	public static final List<String> answers = new ArrayList<>(), events = new ArrayList<>();

	private static void receive(List<String> calls, String call) {
		System.out.println("engine <- " + call);
		calls.add(call);
	}

	@Implements(LuaManager.class)
	public static class Answers {
		@Implementation
		public void nativeAsyncRet(String callbackId, String result) {
			receive(answers, callbackId + " " + result);
		}
	}

	@Implements(VenusActivity.class)
	public static class Events extends ShadowActivity {
		@Implementation
		public void nativesendeventstring(int eventId, String str) {
			receive(events, eventId + " " + str);
		}
	}
}
