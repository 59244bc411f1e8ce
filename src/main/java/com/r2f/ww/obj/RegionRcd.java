/*
 * Mobile network record with MCC and MNC codes, network name, continent, country, country code,
 * ISO code and Chinese name.
 */
package com.r2f.ww.obj;

public class RegionRcd {

	public int mcc;
	public int mnc;
	public String network;
	public int mccInt;
	public int mncInt;
	public String continent;
	public String country;
	public int countryCode;
	public String iso;
	public String countryChineseName;
}
