/*
 * Global mutable state and constants: the device token, page size, the signed-in account id, shop
 * and promotion URLs, the point-to-RMB rate, the two data holders, the current users, tab tags and
 * four activity request codes, 1000 to 1003.
 */
package com.r2f.ww.enu;

import com.r2f.ww.obj.DataHolder;
import com.r2f.ww.obj.DataHolder2;
import com.r2f.ww.obj.P3AuthUser;
import com.r2f.ww.obj.Subscriber;

public class AppEnu {

	public static String deviceToken;
	
	public static int g_pageSize = 20;
	
	/**
	 * Stays at 0 until assigned. SimCell passes this value as the account when removing a SIM.
	 */
	public static long roam2freeId = 0;
	
	public static String webShopUrl;
	public static String promotionUrl;
	/**
	 * Product.needPoint returns 0 points whenever this rate is zero or negative.
	 */
	public static double r2fPointRMBValue = 0.1;
	public static DataHolder g_dh1 = new DataHolder();
	public static DataHolder2 g_dh2 = new DataHolder2();
	public static Subscriber g_user;
	public static P3AuthUser g_p3user;

	/** Tab名称定义 */
	final static public String tab1_name = "tab1";
	final static public String tab2_name = "tab2";
	final static public String tab3_name = "tab3";
	final static public String tab4_name = "tab4";
	
	/** 拍照取图 */
	public static final int ReqCode_TAKE_PICTURE = 1000;
	/** 相册取图 */
	public static final int ReqCode_CHOOSE_PICTURE = 1001;
	/** 扫描条码 */
	public static final int ReqCode_SCAN_BARCODE = 1002;
	/** 选择联系人 */
	public static final int ReqCode_CHOOSE_PHONE = 1003;

}
