/*
 * Reply that adds a list of top-up records, initialised empty, to the CallResult status fields.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class ToprcdResult extends CallResult{
	
	/**
	 * 充值记录列表
	 */
	public List<TopupRcd> topupRecords = new ArrayList<TopupRcd>();
}
