package com.yz.swipemenulist;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTime {

	static final String PRE_NAME = "refresh_time";
	static final String SET_FRESHTIME = "set_refresh_time";

	/**
	 * Returns an empty string when no refresh time has been saved yet.
	 */
	public static String getRefreshTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PRE_NAME,
				Context.MODE_APPEND);
		String key = pref.getString(SET_FRESHTIME, "");
		return key;
	}

	/**
	 * Overwrites the single stored value with newPasswd; commit blocks until written.
	 */
	public static void setRefreshTime(Context context, String newPasswd) {
		SharedPreferences setting = context.getSharedPreferences(PRE_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(SET_FRESHTIME, newPasswd);
		editor.commit();
	}

}
