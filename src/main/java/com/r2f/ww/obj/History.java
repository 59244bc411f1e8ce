/*
 * One transaction history record with channel, time, icon, top-up and order ids, point figures,
 * type and activity id.
 */
package com.r2f.ww.obj;

public class History {
	public long channelId;
	public String transactionTime;
	public String iconUrl;
	public String topupId;
	public String orderId;
	public int transactionPoint;
	public int transType;
	public int orgRoam2freePoint;
	public int destRoam2freePoint;
	public long activityId;

}
