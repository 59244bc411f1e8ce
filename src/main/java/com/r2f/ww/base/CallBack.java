/*
 * Callback interface that passes back just an integer action result code.
 */
package com.r2f.ww.base;

public interface CallBack {
	public void onRecall(int actionResultCode);
}
