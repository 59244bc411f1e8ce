package com.r2f.ww.http;

import com.r2f.ww.util.Str;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Builds the GET requests of ApiCall and fetches them.
 */
public class HttpUtil {

	private static final int TIMEOUT = 15000;

	/**
	 * g_baseUrl followed by k=v pairs in the order of keys, values URL-encoded as UTF-8. A key
	 * without a value in params is left out. The stored userToken, if any, is added last.
	 */
	public static String getGetUrl(List<String> keys, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(CallParam.g_baseUrl);
		boolean first = true;
		for (String k : keys) {
			String v = params.get(k);
			if (v == null)
				continue;
			if (!first)
				sb.append('&');
			sb.append(k).append('=').append(encode(v));
			first = false;
		}
		if (CallParam.g_userToken != null) {
			if (!first)
				sb.append('&');
			sb.append("userToken=").append(encode(CallParam.g_userToken));
		}
		return sb.toString();
	}

	private static String encode(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Blocking GET. Returns the body read as UTF-8, or null on any failure or a status other than
	 * 200.
	 */
	public static String doGet(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				bos.write(buf, 0, n);
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// the body is already read
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Runs doGet on a new thread and reports the body to callback on that thread.
	 */
	public static void doGet_async(final String url, final int callId, final HttpCallback callback) {
		new Thread() {
			@Override
			public void run() {
				String body = doGet(url);
				callback.onHttpResult(callId, body != null, body);
			}
		}.start();
	}

	/**
	 * Expands a server-relative image path to a full URL on the host of g_baseUrl; full http and
	 * https URLs are returned unchanged and a blank path gives null.
	 */
	public static String imgFullUrl(String p) {
		if (Str.isBlank(p))
			return null;
		if (p.startsWith("http://") || p.startsWith("https://"))
			return p;
		try {
			URL base = new URL(CallParam.g_baseUrl);
			while (p.startsWith("/"))
				p = p.substring(1);
			return base.getProtocol() + "://" + base.getAuthority() + "/" + p;
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
