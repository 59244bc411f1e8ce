/*
 * Common reply status that every result type extends. resultCode starts at -1000, so a reply whose
 * code is never set does not read as 0, the success value.
 */
package com.r2f.ww.obj;

public class CallResult {

	public int resultCode = -1000;
	public String resultStr;
	
	/**
	 * 宏币
	 */
	public int r2fPoint;
	/**
	 * 登录成功后后续请求中需要带入的值，否则登录态丢失
	 */
	public String userToken;
}
