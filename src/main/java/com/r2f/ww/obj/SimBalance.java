/*
 * Balance reply for one SIM: data remaining, used and total, the package type, expiry, and day
 * counts stored as floats so partial days can be represented.
 */
package com.r2f.ww.obj;

public class SimBalance extends CallResult {
	public long dataRemaining;
	public String details;
	public long dataUsed;
	public long dataTotal;
	public int dataPackageType; /*
								 * //NT/T-Mobile/83256数据套餐 NT/T-Mobile/84124数据套餐
								 * ChinaMobile
								 */
	public String expiration;
	public float daysRemaining;
	public float daysTotal;
	public float daysUsed;

}
