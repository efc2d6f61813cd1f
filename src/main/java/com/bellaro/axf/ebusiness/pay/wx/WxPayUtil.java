/*
 * Builds WeChat Pay unified-order bodies. getData writes each parameter as an XML element and then
 * appends a sign element. createSign computes that sign over the same map by sorting, joining and
 * adding the merchant key, then hashing through MD5Util.
 */
package com.bellaro.axf.ebusiness.pay.wx;

import com.bellaro.axf.common.util.WeChatContent;

import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付：统一下单的 XML 与签名.
 */
public class WxPayUtil {

	/**
	 * 服务器下发的参数值. 不做解密：原样返回服务器给的值.
	 */
	public static String getValue(String value, String password, String key) {
		return value;
	}

	/**
	 * 统一下单的请求正文：参数与签名组成的 XML.
	 */
	public static String getData(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		// Values are escaped here, but the signature is computed on the raw values.
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append('<').append(e.getKey()).append('>');
			sb.append(escape(e.getValue()));
			sb.append("</").append(e.getKey()).append('>');
		}
		sb.append("<sign>").append(createSign(params)).append("</sign>");
		sb.append("</xml>");
		return sb.toString();
	}

	/**
	 * 微信支付签名：按参数名 ASCII 排序的非空参数 k=v&...，再加 &key=商户密钥，取 MD5 并转为大写.
	 */
	public static String createSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts keys in String order. For example, {b=2, a=1, c=""} gives "a=1&b=2&"
		// before the key part, and c is dropped because it is empty.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			String v = e.getValue();
			if (v != null && v.length() > 0 && !"sign".equals(e.getKey()) && !"key".equals(e.getKey())) {
				sb.append(e.getKey()).append('=').append(v).append('&');
			}
		}
		sb.append("key=").append(WeChatContent.MCH_KEY);
		return MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		// "&" is replaced first so the entities added afterwards are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
