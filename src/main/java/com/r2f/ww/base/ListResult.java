/*
 * Callback interface reporting a success flag and a list of strings.
 */
package com.r2f.ww.base;

import java.util.List;

public interface ListResult {
	public void onDone(boolean done, List<String> ssList);
}
