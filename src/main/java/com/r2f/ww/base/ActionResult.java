/*
 * Callback interface reporting an action's result code, success flag and message.
 */
package com.r2f.ww.base;

public interface ActionResult {
	public void onDone(int actionResultCode, boolean done, String msg);
}
