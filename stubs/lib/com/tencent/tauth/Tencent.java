package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the QQ SDK's sign-in entry, written from the app's callers (LoginUi.login_qq,
 * MainActivity.onActivityResult). As with the real SDK the answer comes back as an activity
 * result: login() starts the stand-in AuthActivity for a result, which signs in at once; the
 * host activity's onActivityResult passes that result to onActivityResultData, which calls
 * the listener given there with the response JSONObject ("openid", "name").
 */
public class Tencent {

	private static final int REQUEST_LOGIN = 0x5151;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		activity.startActivityForResult(new Intent(activity, AuthActivity.class), REQUEST_LOGIN);
	}

	public void login(Fragment fragment, String scope, IUiListener listener) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), AuthActivity.class), REQUEST_LOGIN);
	}

	/**
	 * Handles the result of login(); a support Fragment's request code arrives with its
	 * fragment index in the high bits. Returns false for any other request.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if ((requestCode & 0xffff) != REQUEST_LOGIN) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(AuthActivity.EXTRA_RESPONSE)) {
			try {
				listener.onComplete(new JSONObject(data.getStringExtra(AuthActivity.EXTRA_RESPONSE)));
			} catch (JSONException e) {
				listener.onError(new UiError(-1, e.getMessage(), e.toString()));
			}
		} else {
			listener.onCancel();
		}
		return true;
	}
}
