/*
 * Holds the WeChat app ID, merchant ID and partner key as shared string constants.
 */
package com.r2f.ww.wxapi;

public class Constants {
	// APP_ID 替换为你的应用从官方网站申请到的合法appID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";
	public static final String PARTNER_ID = "YOUR_PARTNER_KEY";
}
