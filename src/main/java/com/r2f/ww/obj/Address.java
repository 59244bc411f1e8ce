/*
 * One delivery address record with id, name, type, default flag, area, address and phone.
 */
package com.r2f.ww.obj;

public class Address {
	
	public long recordId;
	public String name;
	public int addressType;
	public int isDefaultAddress;
	public String area;
	public String address;
	public String phone;

}
