/*
 * Configuration reply with delivery pricing, backend and shop URLs, per-carrier brand id settings,
 * the point-to-RMB rate and the ordering-by-points switch. DataHolder falls back to that switch's
 * default when no config is present.
 */
package com.r2f.ww.obj;

public class ServiceConfig extends CallResult {
	/**
	 * 多少元免运费
	 */
	public int freeDeliverPrice;
	/**
	 * 运费
	 */
	public int deliverFee;
	
	public String backendUrl;
    public String webShopUrl;
    public String promotionUrl;
    public int brandIdListOfCT;
    public int brandIdListOfCU;
    public int brandIdListOfCM;
    public float r2fPointRMBValue;
    /**
     * 1支持积分下单，需要计算积分；0是直接减少余额接口，不需要计算积分
     */
    public int payGoodsByPoint;
}
