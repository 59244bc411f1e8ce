package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK's request base class: what the app sends through IWXAPI.sendReq.
 */
public abstract class BaseReq {
	public String openId;

	public abstract int getType();
}
