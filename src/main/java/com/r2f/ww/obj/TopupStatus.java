/*
 * Status reply for one top-up that adds a numeric status and an expiry time.
 */
package com.r2f.ww.obj;

public class TopupStatus extends CallResult{

	public int topupStatus;
	/**
	 * 套餐截止日期（格式yyyy-MM-dd HH:mm:ss）
	 */
	public String expireTime;
}
