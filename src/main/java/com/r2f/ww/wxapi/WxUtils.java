package com.r2f.ww.wxapi;

import com.r2f.ww.util.CyptoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Signs WeChat pay requests.
 */
public class WxUtils {

	/**
	 * Keys sorted, non-empty k=v pairs joined by '&', then "&key=" and the partner key; the MD5
	 * of that in upper case.
	 */
	public static String createMd5Sign(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			String v = params.get(k);
			if (v == null || v.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(k).append('=').append(v);
		}
		sb.append("&key=").append(Constants.PARTNER_ID);
		return CyptoUtils.getMD5Str(sb.toString()).toUpperCase(Locale.US);
	}
}
