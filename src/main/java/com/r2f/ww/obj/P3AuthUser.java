/*
 * Identity record with an int type and three strings: p3name, p3type and p3uid.
 */
package com.r2f.ww.obj;

public class P3AuthUser {

	public int type;
	public String p3name;
	public String p3type;
	public String p3uid;
}
