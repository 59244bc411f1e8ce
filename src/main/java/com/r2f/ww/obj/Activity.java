/*
 * Plain record for one activity: id, channel, name, type, icon, point limit, login flag, validity
 * window and two URLs.
 */
package com.r2f.ww.obj;

public class Activity {
	public long activityId;
	public String channel;
	public String name;
	public int activityType;
	public String iconUrl;
	public int pointLimit;
	public int needLogin;
	public String validFrom;
	public String validTo;
	public String siteUrl;
	public String banUrl;
}
