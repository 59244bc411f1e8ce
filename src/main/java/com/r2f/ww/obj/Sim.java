package com.r2f.ww.obj;

/**
 * A bound SIM card. simType is 1 for built-in and 2 for an ordinary external card.
 */
public class Sim {
	
    public long recordId;
	/**
	 * roam2freeId
	 */
    public String roam2freeId;
	/**
	 * 手机号码
	 */
    public String msisdn;
	/**
	 * 品牌id
	 */
    public long brandId;
	/**
	 * 品牌名字
	 */
    public String brandName;
	/**
	 * 品牌区域
	 */
    public String zone;
	/**
	 * 支持国家
	 */
    public String countryList;
	/**
	 * ICCID
	 */
    public String iccid;
	/**
	 * 品牌logo
	 */
    public String brandIconUrl;
	/**
	 * 内置或 普通卡/外置卡 2=普通sim卡(外置sim卡) 1=内置sim卡
	 */
    public int simType;
	/**
	 * 绑定时间，格式：datetime
	 */
    public String bindingDate;
}
