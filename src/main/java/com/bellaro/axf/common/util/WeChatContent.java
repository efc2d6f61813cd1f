package com.bellaro.axf.common.util;

/**
 * 微信开放平台与微信支付的参数（登录后由服务器的 get1001 取得）.
 */
public class WeChatContent {

	/** 应用 APP ID. */
	public static String APP_ID = "";

	/** 应用密钥. */
	public static String SECRET = "";

	/** 商户号. */
	public static String MCH_ID = "";

	/** 商户 API 密钥（支付签名用）. */
	public static String MCH_KEY = "";

	/** 支付结果通知地址. */
	public static final String NOTIFY_URL = ViewContent.http + "/control/wxPayNotify";

	/** 正在用微信支付的订单号. */
	public static String ORDER_ID = "";
}
