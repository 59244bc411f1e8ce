/*
 * Saves one refresh-time string in the preferences file named by PRE_NAME under the key
 * SET_FRESHTIME, and reads it back, so getRefreshTime returns whatever setRefreshTime last stored.
 */
package com.yz.swipemenulist;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTime {

	static final String PRE_NAME = "refresh_time";
	static final String SET_FRESHTIME = "set_refresh_time";

	public static String getRefreshTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PRE_NAME,
				Context.MODE_APPEND);
		// Returns an empty string until a time has been saved.
		return pref.getString(SET_FRESHTIME, "");
	}

	/**
	 * Overwrites the single stored value with time; commit blocks until written.
	 */
	public static void setRefreshTime(Context context, String time) {
		SharedPreferences setting = context.getSharedPreferences(PRE_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(SET_FRESHTIME, time);
		editor.commit();
	}

}
