/*
 * Push message record with a title, content and a numeric timestamp.
 */
package com.r2f.ww.obj;

public class PushMsg {

	/**
	 * 推送消息标题
	 * */
	public String title;
	/**
	 * 推送消息内容
	 * */
	public String content;
	/**
	 * 推送时间
	 * */
	public long time;
    
}
