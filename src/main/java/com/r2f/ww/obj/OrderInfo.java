/*
 * One order record: the goods and voucher ids, status and timestamps, channel and account, payment
 * and delivery type, the recipient's details, a thumbnail, delivery info and deadline, and its
 * cost in points and RMB.
 */
package com.r2f.ww.obj;

public class OrderInfo {

	public long goods_id;
	public long voucherCode;
	public String orderId;
	public int orderStatus;
	public String createTime;
	public String paidTime;
	public long channelId;
	public long roam2freeId;
	/**1=反赠红包 2=余额积分*/
	public int paymentType;
	public int deliveryType;
	public String name;
	public String phone;
	public String address;
	/**
	 * 商品缩略图
	 */
	public String goods_thumb;
	/**
	 * 物流信息
	 */
	public String deliverInfo;
	/**
	 * 物流超时时间
	 */
	public String deliverTime;
	/**
	 * 使用积分
	 */
	public int r2fPoint;
	/**
	 * 价格
	 */
	public float rmb;
	/**
	 * 红包失效时间
	 */
	public String expireTime;
}
