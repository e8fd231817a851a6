/*
 * Robolectric tests that start the app from its launch intent and drive both plug-ins through
 * LuaManager the way the script does. The Engine shadows collect every answer and event meant for
 * the native side. Update tests write an update document and a 57344-byte apk into the cache
 * directory and point bdupdate.url at the document. Playback tests press the notification's remote
 * views and check what reached the engine and which activity was started. Waits poll the main
 * looper because the update SDK works on a background executor.
 */
package com.elmerex.video;

import static com.elmerex.video.VenusApplication.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.elmerex.activity.R;
import com.elmerex.video.baiduintegratesdk.BaiduIntegrateSdkObserver;
import com.elmerex.video.luatojava.LuaManager;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<? extends VenusActivity> activity;

	@Before
	public void start() throws Exception {
		// The Engine lists are static and survive between tests.
		Engine.answers.clear();
		Engine.events.clear();
		// The update plug-in keeps the activity it was made with.
		ReflectionHelpers.setStaticField(BaiduIntegrateSdkObserver.class, "instance", null);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Builds whichever activity the manifest launches, typed as VenusActivity, so onCreate
		// publishes it and builds the plug-ins.
		activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(VenusActivity.class), launch).setup();
	}

	private static String update(String action, String args) {
		return LuaManager.getInstance().execute("BaiduIntegrateSdkObserver", action, args, "cb");
	}

	private static String play(String action, String args) {
		return LuaManager.getInstance().execute("BackgroundPlayObserver", action, args, "cb");
	}

	private static List<String> messages() throws Exception {
		List<String> messages = new ArrayList<>();
		for (String answer : Engine.answers) {
			// Each answer is the callback id, a space, then JSON; every call here uses the id cb,
			// so substring(3) leaves the JSON.
			messages.add(new JSONObject(answer.substring(3)).getString("message"));
		}
		return messages;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 1000 times with 10 ms sleeps, about ten seconds, running queued main-looper
		// tasks between checks, then fails if still not done.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void startsFromManifestAndReachesPlugins() {
		assertTrue(app instanceof VenusApplication);
		assertSame(activity.get(), VenusActivity.appActivity);
		assertEquals("{\"status\":\"OK\",\"message\":\"\"}", update("unknown", "[]"));
		assertEquals("{\"status\":\"OK\",\"message\":\"\"}", play("unknown", "[]"));
	}

	@Test
	public void laterAnswerReachesTheEngine() throws Exception {
		// With no URL the check finds no update, yet onCheckComplete still reaches the script.
		System.clearProperty("bdupdate.url");
		assertNull(update("setListen", "[]"));
		assertNull(update("uiUpdateAction", "[]"));
		await(() -> Engine.answers.equals(Arrays.asList("cb {\"status\":\"OK\",\"message\":\"onCheckComplete\"}")));
	}

	@Test
	public void installWithoutPathIsJsonException() {
		// An empty argument list gives JSON_EXCEPTION rather than an install attempt.
		assertEquals("{\"status\":\"JSON_EXCEPTION\",\"message\":\"\"}", update("cpUpdateInstall", "[]"));
	}

	private void check(int versionCode, String apkName) throws Exception {
		File dir = app.getCacheDir(), doc = new File(dir, versionCode + ".json");
		// 7 * 8192 = 57344 bytes, seven full buffers of the download loop.
		Files.write(new File(dir, "new.apk").toPath(), new byte[7 * 8192]);
		// The document's url is the file URI of apkName in the cache directory.
		Files.write(doc.toPath(), ("{\"versionCode\":" + versionCode + ",\"versionName\":\"v\",\"url\":\"" + new File(dir, apkName).toURI() + "\"}").getBytes());
		System.setProperty("bdupdate.url", doc.toURI().toString());
		update("setListen", "[]");
		update("cpUpdateCheck", "[]");
	}

	private String awaitInstallScreen() throws Exception {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity().getData().getPath();
	}

	@Test
	public void checkOffersOnlyNewerVersion() throws Exception {
		check(1, "new.apk");
		// Only the versionCode 2 check answers, so the installed version is at least 1 and below
		// 2.
		check(2, "new.apk");
		// cpUpdateDownload means no downloaded apk exists yet for that version.
		await(() -> messages().equals(Arrays.asList("onCheckUpdateCallback;cpUpdateDownload")));
	}

	@Test
	public void downloadReportsFivesOrFails() throws Exception {
		check(2, "new.apk");
		await(() -> messages().size() == 1);
		update("cpUpdateDownload", "[]");
		await(() -> messages().size() == 5);
		assertEquals(Arrays.asList("onStart", "onPercent;85", "onPercent;100"), messages().subList(1, 4));
		// The fifth message ends with the downloaded apk's path, and the file must hold all 57344
		// bytes.
		assertEquals(7 * 8192, new File(messages().get(4).substring(35)).length());
		// The document for versionCode 3 points at a file that does not exist, so its check
		// succeeds but the download fails.
		check(3, "missing.apk");
		await(() -> messages().size() == 6);
		update("cpUpdateDownload", "[]");
		await(() -> messages().contains("onFail"));
	}

	@Test
	public void installOpensGivenOrDownloadedApk() throws Exception {
		check(2, "new.apk");
		update("silenceUpdateAction", "[]");
		String path = awaitInstallScreen();
		// Passing the downloaded path opens the install screen for that same file.
		update("cpUpdateInstall", "[\"" + path + "\"]");
		assertEquals(path, awaitInstallScreen());
		update("cpUpdateCheck", "[]");
		// Once the apk for version 2 exists, the check offers install instead of download.
		await(() -> messages().contains("onCheckUpdateCallback;cpUpdateInstall"));
		// An empty path still installs the downloaded apk.
		update("cpUpdateInstall", "[\"\"]");
		assertEquals(path, awaitInstallScreen());
	}

	@Test
	public void updateDialogDownloadsAndInstalls() throws Exception {
		check(2, "new.apk");
		update("asUpdateAction", "[]");
		await(() -> messages().contains("onCheckComplete"));
		// Confirming the dialog starts the silent download and install.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitInstallScreen();
	}

	@Test
	public void silentUpdateInstallsQuietly() throws Exception {
		check(2, "new.apk");
		update("silenceUpdateAction", "[]");
		awaitInstallScreen();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The only answer is the one from check(); the silent update adds none and shows no
		// dialog.
		assertEquals(Arrays.asList("onCheckUpdateCallback;cpUpdateDownload"), messages());
	}

	private void show() {
		play("setListen", "[]");
		// Title Song, play string play-42.
		play("showNotification", "[\"Song\",\"play-42\"]");
	}

	private View find(RemoteViews views, int id) {
		return views.apply(app, new FrameLayout(app)).findViewById(id);
	}

	private int icon(RemoteViews views, int id) {
		return shadowOf(((ImageButton) find(views, id)).getDrawable()).getCreatedFromResId();
	}

	private void press(int id) {
		// Presses on the small view; both views' icons are checked afterwards.
		find(notification.contentView, id).performClick();
		idle();
	}

	private String savedAndStarted() throws Exception {
		assertEquals(VenusActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Reads the play string saved to playnotification.txt under appAbsPath when the app has to
		// be started.
		return new String(Files.readAllBytes(new File(appAbsPath, "playnotification.txt").toPath()));
	}

	@Test
	public void showsNotificationWithTitle() {
		show();
		assertSame(notification, shadowOf(notificationManager).getNotification(1));
		assertEquals("Song", ((TextView) find(notification.bigContentView, R.id.music_title)).getText());
	}

	@Test
	public void buttonsUpdateIconAndReachScript() throws Exception {
		show();
		int toggle = R.id.paly_pause_music;
		int[] buttons = {toggle, toggle, toggle, R.id.pre_music, toggle, R.id.next_music};
		for (int i = 0; i < buttons.length; i++) {
			press(buttons[i]);
			// After a pause state the button shows the play icon, and after playing, pre or next
			// it shows pause, so the expected icon alternates with the index.
			int expected = i % 2 == 0 ? R.drawable.music_play : R.drawable.music_pause;
			assertEquals(expected, icon(notification.contentView, toggle));
			assertEquals(expected, icon(notification.bigContentView, R.id.big_paly_pause_music));
		}
		press(R.id.close_music);
		// Closing removes notification 1.
		assertNull(shadowOf(notificationManager).getNotification(1));
		assertEquals(Arrays.asList("pause", "playing", "pause", "pre", "pause", "next", "close"), messages());
	}

	@Test
	public void tapSendsEventOrStartsApp() throws Exception {
		show();
		notification.contentIntent.send();
		idle();
		// With the activity alive, a tap sends one event carrying the play string and brings the
		// activity forward.
		assertEquals(Arrays.asList("13 play-42"), Engine.events);
		assertNotNull(shadowOf(app).getNextStartedActivity());
		// After destroy the instance is null, so the next tap saves the play string and starts the
		// app instead of sending an event.
		activity.destroy();
		notification.contentIntent.send();
		idle();
		assertEquals("play-42", savedAndStarted());
		assertEquals(1, Engine.events.size());
	}

	@Test
	public void buttonInNewProcessStartsApp() throws Exception {
		show();
		// With notificationManager null, as in a new process, a press saves the play string and
		// starts the app, and no answer reaches the script.
		notificationManager = null;
		press(R.id.next_music);
		assertEquals("play-42", savedAndStarted());
		assertTrue(Engine.answers.isEmpty());
	}
}
