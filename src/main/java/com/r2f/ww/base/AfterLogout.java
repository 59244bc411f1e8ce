package com.r2f.ww.base;

/**
 * Callback with no arguments, so implementers receive no logout details.
 */
public abstract interface AfterLogout {		
	public abstract void logout_success();
}
