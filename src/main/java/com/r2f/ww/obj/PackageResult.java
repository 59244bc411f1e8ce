/*
 * Reply for one brand's packages, carrying the brand name, zone and country list along with the
 * package list.
 */
package com.r2f.ww.obj;

import java.util.ArrayList;
import java.util.List;

public class PackageResult extends CallResult{

	public String brandName;
	public String zone;
	public String countryList;
	
	/**
	 * 套餐列表
	 * */
	public List<Package_> packages = new ArrayList<Package_>();
}
