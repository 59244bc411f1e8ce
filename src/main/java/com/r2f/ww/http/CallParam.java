/*
 * Static connection settings shared across the app: the service base URL, the update manifest
 * location, channel id and key, the app scheme, and a user token that starts null.
 */
package com.r2f.ww.http;

public class CallParam {
	public static String g_baseUrl = "https://203.0.113.10:8443/r2f_bss/service?";
	public static String g_updateUrl = "https://bss.mobile-service.example:8443/r2f_bss/apps/ios/android.json";
    public static String g_channelId = "YOUR_CHANNEL_ID";
    public static String g_channelKey = "YOUR_CHANNEL_KEY";
    
    public static  String appScheme = "WhalletWhale.Roam2free";
    public static String g_userToken = null;
}
