/*
 * Describes an app release by version code and name, download URL, APK file name and description.
 */
package com.r2f.ww.obj;

public class AppVersion {

	public int versionCode;
	public String versionName;
	public String url;
	public String apkName;
	public String descr;
}
