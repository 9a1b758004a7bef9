/*
 * Parses the text an SDK returns after paying into its three named values.
 */
package com.obdera.pay.v2;

/**
 * 支付宝SDK的结果：resultStatus={9000};memo={..};result={..}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			int open = part.indexOf("={");
			// A part is skipped unless it has "={" and ends with "}"; unknown keys are ignored,
			// and null input leaves all three fields null.
			if (open < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, open).trim();
			// For "memo={ok}", open is 4, so the value is the text from index 6 up to 8, which is
			// "ok".
			String value = part.substring(open + 2, part.length() - 1);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("memo".equals(key)) {
				memo = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}
}
