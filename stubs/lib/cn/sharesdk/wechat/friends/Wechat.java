package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/*
 * Stand-in for ShareSDK's WeChat platform: signs in as described in Platform; the app reads
 * the account id under "unionid".
 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME, "unionid", "微信用户");
	}
}
