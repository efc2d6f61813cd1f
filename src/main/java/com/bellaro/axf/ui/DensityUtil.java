/*
 * Converts dp to pixels, formats amounts as yuan strings, checks mobile numbers and shortens
 * product names for display.
 */
package com.bellaro.axf.ui;

import android.content.Context;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 尺寸换算与显示格式.
 */
public class DensityUtil {

	/** 商品名称显示的最大字数. */
	private static final int NAME_LENGTH = 20;

	/**
	 * Eleven digits, "1" then 3-9, e.g. "13812345678" matches and "12812345678" does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * dp 转为像素.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 3dp at density 1.5 gives 5, and -3dp gives -5.
		return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
	}

	/**
	 * 金额显示为 "￥0.00"（null 显示为 "￥0.00"）.
	 */
	public static String formatAmount(BigDecimal amount) {
		if (amount == null) {
			amount = BigDecimal.ZERO;
		}
		// HALF_UP at two places: 1.005 shows as "￥1.01"; toPlainString keeps large values out of
		// exponent form.
		return "\uffe5" + amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 是否为手机号码.
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 显示商品名称，过长时截短加 "...".
	 */
	public static void setProductName(String name, TextView tv) {
		if (name != null && name.length() > NAME_LENGTH) {
			// Longer names keep 20 characters plus "..."; null passes through.
			name = name.substring(0, NAME_LENGTH) + "...";
		}
		tv.setText(name);
	}
}
