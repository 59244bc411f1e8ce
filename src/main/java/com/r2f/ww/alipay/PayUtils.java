package com.r2f.ww.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Order ids and the order string handed to Alipay's pay(). The ids below are placeholders and
 * nothing is signed.
 */
public class PayUtils {
	// 替换为签约的合作者身份ID、收款账号和服务器异步通知地址
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
	private static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";

	private static final Random random = new Random();

	/**
	 * A new order number: the local date and time to the second followed by four random digits.
	 * type is not part of the number.
	 */
	public static String getOutTradeNo(int type) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return time + String.format(Locale.US, "%04d", random.nextInt(10000));
	}

	/**
	 * The order string: key="value" pairs joined by '&'. price is in yuan; a grouping comma
	 * ("1,234.50") is dropped.
	 */
	public static String getPayInfo(String subject, String body, String price, String outTradeNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price == null ? "" : price.replace(",", "")).append("\"");
		sb.append("&notify_url=\"").append(NOTIFY_URL).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}
}
