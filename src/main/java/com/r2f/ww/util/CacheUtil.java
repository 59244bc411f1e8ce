/*
 * Stores three objects as JSON strings in the "ww_cache" private preferences under the fixed keys
 * "dh_1", "dh_2" and "msgs", using Gson to convert in both directions. Every load and save goes
 * through getCacheInfo or saveCacheInfo, which read the preferences through GuiUtil.mainUi and do
 * nothing while it is null.
 */
package com.r2f.ww.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.r2f.ww.obj.DataHolder;
import com.r2f.ww.obj.DataHolder2;
import com.r2f.ww.obj.MsgList;

public class CacheUtil {
	public static DataHolder loadDataHolder() {
		// getCacheInfo gives null only when mainUi or the key is null; a key never saved comes
		// back as an empty string, which passes this check.
		String json = getCacheInfo("dh_1");
		if (json == null)
			return null;
		Gson g = new Gson();
		return g.fromJson(json, DataHolder.class);
	}

	public static boolean saveDataHolder(DataHolder dh) {
		Gson g = new Gson();
		String json = g.toJson(dh);
		return saveCacheInfo("dh_1", json);
	}

	public static DataHolder2 loadDataHolder2() {
		String json = getCacheInfo("dh_2");
		if (json == null)
			return null;
		Gson g = new Gson();
		return g.fromJson(json, DataHolder2.class);
	}

	public static boolean saveDataHolder2(DataHolder2 dh) {
		Gson g = new Gson();
		String json = g.toJson(dh);
		return saveCacheInfo("dh_2", json);
	}

	public static MsgList loadPushMsgs() {
		String json = getCacheInfo("msgs");
		if (json == null)
			return null;
		Gson g = new Gson();
		return g.fromJson(json, MsgList.class);
	}

	public static boolean savePushMsgs(MsgList dh) {
		Gson g = new Gson();
		String json = g.toJson(dh);
		return saveCacheInfo("msgs", json);
	}

	public static String getCacheInfo(String key) {
		if (GuiUtil.mainUi == null || key == null)
			return null;
		SharedPreferences sp = GuiUtil.mainUi.getSharedPreferences("ww_cache",
				Context.MODE_PRIVATE);
		// An absent key returns the default "" rather than null.
		return sp.getString(key, "");
	}

	/**
	 * Returns false when mainUi or the key is null; otherwise returns the result of the commit.
	 */
	public static boolean saveCacheInfo(String key, String val) {
		if (GuiUtil.mainUi == null || key == null)
			return false;
		SharedPreferences sp = GuiUtil.mainUi.getSharedPreferences("ww_cache",
				Context.MODE_PRIVATE);
		// commit() writes synchronously and reports whether the write succeeded.
		return (val == null) ? sp.edit().remove(key).commit() : sp.edit()
				.putString(key, val).commit();
	}
}
