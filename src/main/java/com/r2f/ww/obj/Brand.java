package com.r2f.ww.obj;

/**
 * Brand (country) entry. promotion and status are numeric codes, and each field comment lists
 * their values.
 */
public class Brand {
	/**
	 * 品牌（国家）ID
	 */
	public long brandId;
	/**
	 * 品牌（国家）名字
	 */
	public String brandName;
	/**
	 * 品牌（国家）地区
	 */
	public String zone;
	/**
	 * 品牌（国家）图标地址
	 */
	public String brandIconUrl;
	/**
	 * 1：热销, 0：全部, 2：促销
	 */
	public long promotion;
	/**
	 * 商品id
	 */
	public long goodsId;
	/**
	 * 支持国家
	 */
	public String countryList;
	/**
	 * 活动图片url
	 */
	public String promotionIconUrl;
	/**
	 * 级联状态 0：低代表无效 1：启用有效
	 */
	public int status;

}
