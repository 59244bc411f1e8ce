/*
 * One catalogue product with ids, names, prices, a description, network details, delivery fee,
 * sales count, flags and image URLs. needPoint converts the shop price into a point cost using the
 * global point rate.
 */
package com.r2f.ww.obj;

import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.util.NumUtil;

public class Product {

	/**
	 * 商品编号
	 */
	public long goods_id;
	/**
	 * 商品分类
	 */
	public String cat_name;
	/**
	 * 商品名称
	 */
	public String goods_name;
	/**
	 * 商品简单介绍
	 */
	public String goods_brief;
	/**
	 * 商品价格，单位RMB
	 */
	public float shop_price;
	/**
	 * 商品市场价
	 */
	public float market_price;
	/**
	 * 商品详情html(包含：简短描述，国家列表，sim卡类型，上网速度，覆盖范围)
	 */
	public String goods_desc;
	/**
	 * 商品关键字
	 */
	public String keywords;
	/**
	 * 覆盖范围
	 */
	public String coverage;
	/**
	 * 上网速度
	 */
	public String speed;
	/**
	 * sim卡类型
	 */
	public String simType;
	/**
	 * 运费
	 */
	public float deliverFee;
	/**
	 * 销量
	 */
	public int sales_count;

	public boolean is_new;
	public boolean is_hot;
	public boolean is_on_sale;

	public String goods_img;
	public String goods_thumb;
	public String ban_img;

	/**
	 * A zero or negative AppEnu.r2fPointRMBValue gives 0 points whatever the price. Otherwise the
	 * shop price is converted by NumUtil.getPricePoint.
	 */
	public int needPoint() {
		if (AppEnu.r2fPointRMBValue <= 0)
			return 0;
		else
			return NumUtil.getPricePoint(shop_price);
	}

}
