// Update SDK stand-in.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {

	final int versionCode;
	final String versionName, url;

	AppUpdateInfo(int versionCode, String versionName, String url) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.url = url;
	}
}
