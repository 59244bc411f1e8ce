package com.alipay.sdk.app;

import android.app.Activity;

/*
 * Stand-in for the Alipay SDK's payment call (billing), written from the app's callers. No
 * payment is made: pay() answers at once, always as a payment the user did not complete
 * (resultStatus 6001). Only test code may set answerPaid to get the paid answer
 * (resultStatus 9000); the app's code never sets it.
 */
public class PayTask {

	/** For tests only: true makes pay() answer paid. */
	public static boolean answerPaid = false;

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
