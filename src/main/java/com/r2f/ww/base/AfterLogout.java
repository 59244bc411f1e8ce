/*
 * Interface with one callback method that takes no arguments and returns nothing.
 */
package com.r2f.ww.base;

public interface AfterLogout {
	public void logout_success();
}
