/*
 * One voucher record. valueType chooses whether its worth is the fixed rmb amount or the discount
 * percentage, and the record also holds status, timestamps, minimum spend, validity window and
 * issue records.
 */
package com.r2f.ww.obj;

import java.util.List;

public class Vouchers {
	public String voucherName;
	public String createTime;
	public long orderId;
	public long topupId;
	public long roam2freeId;
	public long channelId;
	/**
	 * 1:￥ 2:%
	 */
	public int valueType;
	/**
	 * 面额
	 */
	public float rmb;
	/**
	 * 百分比
	 */
	public float discount;
	/**
	 * 0:初始状态 1：锁定 2：已使用 3：逾期
	 */
	public int status;
	/**
	 * 优惠劵锁定时间
	 */
	public String lockTime;
	/**
	 * 使用时间
	 */
	public String consumeTime;
	/**
	 * 绑定时间
	 */
	public String bindTime;
	/**
	 * 使用条件
	 */
	public float minimumPayRMB;
	public String description;
	public String validFrom;
	public String validTo;
	public String voucherCode;
	public List<String> issueRecord;
	/**
	 * The getter and setter work on the same public field, so reading or writing it directly has
	 * the same effect.
	 */
	public String getVoucherCode() {
		return voucherCode;
	}
	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}
	
	

}
