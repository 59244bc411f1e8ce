/*
 * Interface with one callback method that takes no arguments and returns nothing.
 */
package com.r2f.ww.base;

public interface BaseUi {
	public void uiShowed();
}
