package com.r2f.ww.obj;

/**
 * Account record. gender, status and level are int codes listed beside each field.
 */
public class Subscriber {
    
	public long roam2freeId; //帐户Id
	public long channelId; //产生此帐户的渠道
	public String username;
	public String password;
	public String md5Password;
	public String nickName; //页面显示的用户名
	public String mobile; //手机号码
	public String icon; //头像
	public String imei;
	public String email;
	public int gender;// 0:保密，1:女， 2：男
	/**
	 * Stored as text in "YYYY-MM-DD" form, for example 1978-03-10.
	 */
	public String birthday; //依照"YYYY-MM-DD"的格式存储，例如1978-03-10
	public int status;                 // 1=激活, 0=去激活, 2=blocked 
	public int level;   // 1 = bronze, 2 = silver, 3 = gold
	public String province;
	public String city;
	public String createTime;
	public String state; 
	public int thirdpartyType; //第三方类型（1=微信）
	public String thirdpartyUserId; //第三方用户ID
	public int authCode; //新增验证码字段，用于用户注册验证
	public int roam2freePoint; //帐户积分
}
