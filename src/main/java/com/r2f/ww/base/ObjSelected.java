/*
 * Callback interface that hands the chosen item to a listener as a plain Object.
 */
package com.r2f.ww.base;

public interface ObjSelected {
	public void objectSelected(Object obj);
}
