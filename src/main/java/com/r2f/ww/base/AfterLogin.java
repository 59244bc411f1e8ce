package com.r2f.ww.base;

/**
 * Callback with no arguments, so implementers receive no login details.
 */
public abstract interface AfterLogin {		
	public abstract void login_success();
}
