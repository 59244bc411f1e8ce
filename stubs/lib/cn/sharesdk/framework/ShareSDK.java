package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/*
 * Stand-in for ShareSDK's entry class, written from the app's callers. initSDK keeps the
 * application context that the stand-in platforms sign in with; stopSDK drops it;
 * getPlatform returns the stand-in platform of that name (SinaWeibo, Wechat, QQ), null for
 * any other name. Nothing is sent anywhere.
 */
public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void stopSDK(Context context) {
		sContext = null;
	}

	public static Platform getPlatform(String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		}
		if (QQ.NAME.equals(name)) {
			return new QQ();
		}
		return null;
	}

	static Context getContext() {
		return sContext;
	}
}
