/*
 * Account profile reply that adds the account id, user name, avatar and nickname to the status
 * fields.
 */
package com.r2f.ww.obj;

public class SubscribeInfo extends CallResult{
	public long roam2freeId;
	/**
	 * 用户名
	 */
    public String userName;
	/**
	 * 用户图像
	 */
    public String userIcon;
    /**
	 * 用户昵称
	 */
    public String nickName;
}
