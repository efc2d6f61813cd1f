// Stand-in for the UTDID library's com.ta.utdid2.android.utils.StringUtils (not served by any registry):
// only isEmpty, which the app calls.
package com.ta.utdid2.android.utils;

public class StringUtils {

	private StringUtils() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
