package com.r2f.ww.obj;

/**
 * One package. dataVolume is in KB, so 1048576 is 1 GB. description holds several entries joined
 * with '|'.
 */
public class Package_ {

	/**
	 * 产品包id
	 */
	public long packageId;
	/**
	 * 产品包名字
	 */
	public String packageName;
	/**
	 * 描述，多条信息用|间隔
	 */
	public String description;
	/**
	 * 产品包价格 单位RMB元
	 */
	public float price;
	/**
	 * 套餐有效天数
	 */
	public int validDays;
	/**
	 * 产品包数量
	 */
	public long quantityEnabled;
	/**
	 * 产品包流量（单位：KB）
	 */
	public int dataVolume;
	/**
	 * 套餐短信数量
	 */
	public int smsNum;
	/*
	 *0:其他 1:NT/T-Mobile/83256数据套餐//ChinaMobile
	 * 3:NT/T-Mobile/84124数据套餐
	 * */
	public int dataPackageType;
	/**
	 * 产品类型:1:数据 2：语音
	 */
	public int offerType;
	/**
	 * 语音时长（分钟）
	 */
	public int voiceLength;
}
