/*
 * Session data: the user token, the user, the p3 identity and the bound SIM list, with a loaded
 * flag.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class DataHolder2 {
	public String userToken;
	public Subscriber user;
	public P3AuthUser p3user;
	/**
	 * sim卡列表
	 */
	public List<Sim> sims = new ArrayList<Sim>();
	
	public transient boolean loaded; //非Json字段
	
	/**
	 * Unlike DataHolder.clear, this resets every field, including the token and both user objects.
	 */
	public void clear(){
		sims.clear();
		userToken = null;
		user = null;
		p3user = null;
		loaded = false;
	}
}
