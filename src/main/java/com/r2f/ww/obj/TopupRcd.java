package com.r2f.ww.obj;

/**
 * One top-up order. status codes 1 to 4 cover submission through success or failure, and 10 to 12
 * are end states.
 */
public class TopupRcd {
	/**
	 * 充值distributorId
	 */
    public long channelId;
	/**
	 * 充值id
	 */
    public String topupId;
    public long roam2freeId;
    public String msisdn;
    public String iccid;
	/**
	 * sim分类
	 */
    public int simType;
    /**
     * An int here, while Brand and Sim hold brandId as a long.
     */
    public int brandId;
    public String brandName;
	/**
	 * icon
	 */
    public String brandIconUrl;
    public long packageId;
    public String packageName;
    public String description;
	/**
	 * 产品类型
	 */
    public int offerType;
	/**
	 * 购买数量
	 */
    public int packageCount;
	/**
	 * 流量
	 */
    public int dataVolume;
	/*
	 *0:其他 1:NT/T-Mobile/83256数据套餐//ChinaMobile
	 * 3:NT/T-Mobile/84124数据套餐
	 * */
    public int dataPackageType;
	/**
	 * 套餐有效天数
	 */
    public int validDays;
    public int quantityEnabled;
    // *1=提交充值订单 2:支付成功（未充值） 3=充值成功（可用） 4=充值失败
    // 10=套餐失效 11=套餐提前注销 12=套餐已耗完流量
    public int status;
    // *+ 1=首充 2=续充
    public int activeType;
    /**
     * Names are spelled as they stand. Renaming them would change the field names they map to.
     */
    public String vaildFrom;
    public String vaildTo;
	/**
	 * 激活时间
	 */
    public String activeTime;
    public String createTime;
    // *+ 1=外部V卡充值 2=自有V卡充值 3=手机号码充值
    public int paymentType;
	/**
	 * 支付超时时间
	 */
    public String paymentExpireTime;
    public String goodsBrief;
	/**
	 * 红包ID
	 */
    public long voucherCode;
	/**
	 * 套餐使用人民币
	 */
    public float rmb;
	/**
	 * 套餐使用积分时保存积分数量
	 */
    public long r2fPoint;
	/**
	 * 套餐价格
	 */
    public float price;
	/**
	 * 区域支持的mcc_list如460_00|460_01|460_02|460_04|460_06|460_07,
	 * 用户只能在这些mccmnc内激活流量
	 */
    public String mccList;
}
