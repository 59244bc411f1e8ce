package com.r2f.ww.alipay;

/**
 * The result string of Alipay's pay(), in the form
 * resultStatus={9000};memo={...};result={...}, split into its three parts.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0)
			return;
		for (String part : rawResult.split("\\};")) {
			if (part.startsWith("resultStatus"))
				resultStatus = getValue(part, "resultStatus");
			else if (part.startsWith("result"))
				result = getValue(part, "result");
			else if (part.startsWith("memo"))
				memo = getValue(part, "memo");
		}
	}

	/**
	 * The text after "key={", without the closing brace the last part still has.
	 */
	private String getValue(String part, String key) {
		String prefix = key + "={";
		if (!part.startsWith(prefix))
			return null;
		String v = part.substring(prefix.length());
		if (v.endsWith("}"))
			v = v.substring(0, v.length() - 1);
		return v;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
