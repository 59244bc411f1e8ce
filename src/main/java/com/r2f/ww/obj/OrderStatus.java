/*
 * Status reply for one order that adds order status, delivery info and expiry to CallResult.
 */
package com.r2f.ww.obj;

public class OrderStatus extends CallResult{

	public int orderStatus;
	public String deliveryInfo;
	/**
	 *红包使用截止日期
	 */
	public String expireTime;
}
