/*
 * One goods category with its numeric id, its name and a goods count.
 */
package com.r2f.ww.obj;

public class Area {
	
	public int cat_id;
	public String cat_name;
	public int goodsNum;

}
