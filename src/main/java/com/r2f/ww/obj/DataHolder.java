/*
 * Cached catalogue data: the service config plus lists of activities, products and categories,
 * with a flag that marks them as loaded.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class DataHolder {
	public ServiceConfig svc_cfg;
	public List<Activity> activities = new ArrayList<Activity>();
	public List<Product> products = new ArrayList<Product>();
	public List<Area> catas = new ArrayList<Area>();
	
	public transient boolean loaded; //非Json字段
	
	/**
	 * Returns 1, ordering by points, when no config has been loaded yet.
	 */
	public int get_payGoodsByPoint(){
		if(svc_cfg == null)
			return 1;
		else
			return svc_cfg.payGoodsByPoint;
	}
	
	/**
	 * Empties the three lists and marks them unloaded but keeps svc_cfg, so the payment mode stays
	 * in effect afterwards.
	 */
	public void clear(){
		activities.clear();
		products.clear();
		catas.clear();
		
		loaded = false;
	}
}
