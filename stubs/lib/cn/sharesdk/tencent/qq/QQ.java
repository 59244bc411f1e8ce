package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/*
 * Stand-in for ShareSDK's QQ platform: signs in as described in Platform; the app reads the
 * account id under "openid".
 */
public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME, "openid", "QQ用户");
	}
}
