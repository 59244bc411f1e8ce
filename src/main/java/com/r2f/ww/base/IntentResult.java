/*
 * Callback interface reporting a result code, success flag and an Android Intent.
 */
package com.r2f.ww.base;

import android.content.Intent;

public interface IntentResult {
	public void onDone(int actionResultCode, boolean done, Intent data);
}
