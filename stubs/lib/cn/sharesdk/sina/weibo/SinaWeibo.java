package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/*
 * Stand-in for ShareSDK's Sina Weibo platform: signs in as described in Platform; the app
 * reads the account id under "id".
 */
public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME, "id", "微博用户");
	}
}
