/*
 * Receives one HTTP outcome as a request index, a success flag and the response content as a
 * string.
 */
package com.r2f.ww.http;

public interface HttpCallback {
	public void onHttpResult(int idx, boolean success, String content);
}
