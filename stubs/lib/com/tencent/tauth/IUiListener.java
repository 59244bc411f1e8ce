package com.tencent.tauth;

/*
 * Stand-in for the QQ SDK's result listener: Tencent.onActivityResultData reports a sign-in
 * here; onComplete gets an org.json.JSONObject.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
