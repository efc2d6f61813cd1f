/*
 * Validation helpers for user input: a regular expression for account names, and a check of ID
 * card numbers by birth date, region prefix and, for 18-digit numbers, the check character.
 */
package com.bellaro.axf.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 输入校验：个人账户、身份证号码.
 */
public class CodecheckUtil {

	/** 个人账户：5-20位英文、数字或“_”. */
	public static String regEx = "^[a-zA-Z0-9_]{5,20}$";

	/** 省级行政区代码. */
	private static final String AREA_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	/** 第 1-17 位的加权因子. */
	private static final int[] WI = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 校验码（按加权和模 11）. */
	private static final String VERIFY = "10X98765432";

	/**
	 * 校验 15 位或 18 位身份证号码：数字、出生日期、地区码、校验码.
	 *
	 * @return 格式正确时 true
	 * @throws ParseException 出生年月日无效或不在有效范围
	 * @throws NumberFormatException 应为数字的位不是数字
	 */
	public static boolean iDCardValidate(String idStr) throws ParseException {
		String ai;
		if (idStr.length() == 18) {
			ai = idStr.substring(0, 17);
		} else if (idStr.length() == 15) {
			// A 15-digit number becomes 17 digits by inserting the century 19 after the six-digit
			// prefix, e.g. birth part 850101 becomes 19850101; it has no check character.
			ai = idStr.substring(0, 6) + "19" + idStr.substring(6, 15);
		} else {
			return false;
		}
		for (int i = 0; i < ai.length(); i++) {
			if (!Character.isDigit(ai.charAt(i))) {
				throw new NumberFormatException(idStr);
			}
		}

		// 出生年月日
		String birthday = ai.substring(6, 10) + "-" + ai.substring(10, 12) + "-" + ai.substring(12, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects dates such as 1990-02-30 instead of rolling them over into March.
		format.setLenient(false);
		Date birth = format.parse(birthday);
		GregorianCalendar now = new GregorianCalendar();
		GregorianCalendar oldest = new GregorianCalendar();
		oldest.add(Calendar.YEAR, -150);
		if (birth.after(now.getTime()) || birth.before(oldest.getTime())) {
			throw new ParseException("身份证出生年月日不在有效范围", 6);
		}

		// 地区码
		if (AREA_CODES.indexOf("," + ai.substring(0, 2) + ",") < 0) {
			return false;
		}

		// 校验码（18 位号码）
		if (idStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (ai.charAt(i) - '0') * WI[i];
			}
			// Example: a weighted sum of 134 gives 134 % 11 = 2, so the last character must be
			// VERIFY.charAt(2), which is X; a lowercase x also passes because of toUpperCase.
			char code = VERIFY.charAt(sum % 11);
			return Character.toUpperCase(idStr.charAt(17)) == code;
		}
		return true;
	}
}
