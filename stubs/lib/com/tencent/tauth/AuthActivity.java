package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the QQ sign-in screen that Tencent.login starts. It signs in at once, with no
 * UI: the result (RESULT_OK) carries the response JSON with "openid", made from "QQ" and the
 * device's id (Settings.Secure.ANDROID_ID), and a nickname under "name".
 */
public class AuthActivity extends Activity {

	static final String EXTRA_RESPONSE = "tauth_response";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = "0";
		}
		JSONObject res = new JSONObject();
		try {
			res.put("openid", "QQ" + deviceId);
			res.put("name", "QQ用户" + deviceId.substring(Math.max(0, deviceId.length() - 4)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE, res.toString()));
		finish();
	}
}
