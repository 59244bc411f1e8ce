/*
 * Process-wide static collections of areas, products, activities, promotions, SIMs, addresses and
 * push messages, plus a push-message map and a saved flag. Each collection starts empty and is
 * shared by any code that references the class.
 */
package com.r2f.ww.enu;

import com.r2f.ww.obj.Activity;
import com.r2f.ww.obj.Address;
import com.r2f.ww.obj.Area;
import com.r2f.ww.obj.Brand;
import com.r2f.ww.obj.Product;
import com.r2f.ww.obj.PushMsg;
import com.r2f.ww.obj.Sim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCache {
	
	public static List<Area> catas = new ArrayList<Area>();
	public static List<Product> products = new ArrayList<Product>();
	public static List<Activity> activities = new ArrayList<Activity>();
	public static List<Brand> promotions = new ArrayList<Brand>();
	public static List<Sim> sims = new ArrayList<Sim>();
	public static List<Address> addrs = new ArrayList<Address>();
	
	public static Map<String, Integer> pushmsgs_hash = new HashMap<String, Integer>();
	public static List<PushMsg> pushmsgs = new ArrayList<PushMsg>();
	
	public static boolean push_saved = false;
}
