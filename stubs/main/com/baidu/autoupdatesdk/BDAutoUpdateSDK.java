// Update SDK stand-in: it works from the update document at the URL in the system property bdupdate.url.
package com.baidu.autoupdatesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.util.Scanner;

import static android.os.AsyncTask.SERIAL_EXECUTOR;

public class BDAutoUpdateSDK {

	public static void silenceUpdateAction(Context context) {
		String url = System.getProperty("bdupdate.url");
		SERIAL_EXECUTOR.execute(() -> {
			AppUpdateInfo info = check(context, url);
			try {
				if (info != null) {
					cpUpdateInstall(context, download(context, info, null));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}

	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		asUpdateAction(context, callback);
	}

	public static void asUpdateAction(Context context, UICheckUpdateCallback callback) {
		String url = System.getProperty("bdupdate.url");
		SERIAL_EXECUTOR.execute(() -> {
			AppUpdateInfo info = check(context, url);
			new Handler(Looper.getMainLooper()).post(() -> {
				if (info != null) {
					new AlertDialog.Builder(context).setTitle(info.versionName)
							.setPositiveButton(android.R.string.ok, (dialog, which) -> silenceUpdateAction(context))
							.show();
				}
				callback.onCheckComplete();
			});
		});
	}

	public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
		String url = System.getProperty("bdupdate.url");
		SERIAL_EXECUTOR.execute(() -> {
			AppUpdateInfo info = check(context, url);
			File apk = info == null ? null : apkFile(context, info);
			callback.onCheckUpdateCallback(info, apk != null && apk.exists() ? new AppUpdateInfoForInstall(apk.getPath()) : null);
		});
	}

	public static void cpUpdateInstall(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive"));
	}

	public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
		SERIAL_EXECUTOR.execute(() -> {
			callback.onStart();
			try {
				callback.onDownloadComplete(download(context, info, callback));
			} catch (IOException e) {
				callback.onFail(e, e.getMessage());
			}
		});
	}

	private static AppUpdateInfo check(Context context, String url) {
		try (Scanner scanner = new Scanner(new URL(url).openStream())) {
			JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
			int versionCode = json.getInt("versionCode");
			if (versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
				return new AppUpdateInfo(versionCode, json.getString("versionName"), json.getString("url"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static File apkFile(Context context, AppUpdateInfo info) {
		return new File(context.getFilesDir(), "update-" + info.versionCode + ".apk");
	}

	private static String download(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) throws IOException {
		File apk = apkFile(context, info);
		URLConnection connection = new URL(info.url).openConnection();
		long fileSize = connection.getContentLength(), rcvLen = 0;
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				rcvLen += n;
				if (callback != null) {
					callback.onPercent((int) (rcvLen * 100 / fileSize), rcvLen, fileSize);
				}
			}
		}
		return apk.getPath();
	}
}
