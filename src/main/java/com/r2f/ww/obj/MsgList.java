/*
 * Wrapper holding a list of push messages, initialised empty; it does not extend CallResult.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class MsgList {

	/**
	 * 推送消息列表
	 * */
	public List<PushMsg> msgs = new ArrayList<PushMsg>();
}
