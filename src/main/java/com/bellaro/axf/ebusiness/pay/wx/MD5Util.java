/*
 * Turns a string into the lowercase hex MD5 of its bytes, for WeChat Pay signing.
 */
package com.bellaro.axf.ebusiness.pay.wx;

import java.security.MessageDigest;

/**
 * MD5（微信支付的随机串与签名用）.
 */
public class MD5Util {

	private static final String HEX = "0123456789abcdef";

	/**
	 * 按 charsetName 编码后取 MD5，结果为小写十六进制；origin 为 null 时返回空字符串.
	 */
	public static String MD5Encode(String origin, String charsetName) {
		if (origin == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty charset falls back to the platform default encoding.
			byte[] bytes = charsetName == null || charsetName.length() == 0
					? origin.getBytes() : origin.getBytes(charsetName);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(bytes)) {
				// Masking with 0xf undoes sign extension: byte -1 gives 15 for both nibbles, so it
				// prints "ff".
				sb.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown charset yields "" instead of an exception.
			return "";
		}
	}
}
