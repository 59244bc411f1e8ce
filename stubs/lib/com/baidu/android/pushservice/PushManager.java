package com.baidu.android.pushservice;

import android.content.Context;

/*
 * Stand-in for the Baidu push SDK's start call: startWork records nothing and sends nothing.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
