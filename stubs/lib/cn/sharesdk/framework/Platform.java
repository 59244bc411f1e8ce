package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;

/*
 * Stand-in for ShareSDK's Platform (a sign-in provider), written from the app's callers and
 * its sign-in helper (share/login). No client app is needed, so isClientValid() is true.
 * showUser signs in at once: on the main thread it reports to the listener a user map with
 * the account id, made from the platform name and the device's id (Settings.Secure.ANDROID_ID),
 * under the key the app reads for that platform, and a nickname under "name".
 */
public abstract class Platform {

	/** The action reported by showUser. */
	public static final int ACTION_USER_INFOR = 1;

	private final String name;
	private final String idKey;
	private final String nickPrefix;
	private PlatformActionListener listener;

	protected Platform(String name, String idKey, String nickPrefix) {
		this.name = name;
		this.idKey = idKey;
		this.nickPrefix = nickPrefix;
	}

	public String getName() {
		return name;
	}

	public boolean isClientValid() {
		return true;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in and reports the user; account is ignored (the signed-in user is reported). */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		final Context ctx = ShareSDK.getContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (ctx == null) {
					l.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("ShareSDK.initSDK was not called"));
					return;
				}
				String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (deviceId == null) {
					deviceId = "0";
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put(idKey, name + deviceId);
				res.put("name", nickPrefix + deviceId.substring(Math.max(0, deviceId.length() - 4)));
				l.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}
}
