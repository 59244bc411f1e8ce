package com.r2f.ww.base;

/**
 * Callback that carries only an integer result code, without a success flag or message.
 */
public abstract interface CallBack {		
	public abstract void onRecall(int actionResultCode);
}
