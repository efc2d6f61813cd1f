/*
 * Process-wide mutable state kept in static fields: server addresses and paths, and the current
 * login session. It also holds constant codes for dialog types and home tabs, and the topic or
 * video chosen on one screen for the next screen to read.
 */
package com.bellaro.axf.common.util;

import com.bellaro.axf.customer.entity.ExActivity;
import com.bellaro.axf.customer.entity.ExVideo;

/**
 * 全局状态与常量：服务器地址、登录会话、页签名、对话框类型.
 */
public class ViewContent {

	/** 服务器地址（启动时由 R.string.http / R.string.https 设定）. */
	public static String http = "http://127.0.0.1:8089";
	public static String https = "http://127.0.0.1:8089";

	/** 服务路径与验证码图片. */
	public static String serviceName = "/control/";
	public static String captcha = "captcha.jpg";

	/** 登录状态. */
	public static boolean isLogin = false;
	public static String username = "";
	public static String password = "";
	public static String token = "";
	public static String userLoginId = "";
	public static String partyId = "";
	public static String deviceNo = "";
	/**
	 * The session strings start empty rather than null, so readers can concatenate or compare them
	 * before login.
	 */
	public static String JSESSIONID = "";

	/** 对话框类型：提示、警告、错误. */
	public static final int INF_I = 0;
	/**
	 * AlertDialogComponent shows the INF_W or INF_E icon for these values and the INF_I icon for
	 * any other value.
	 */
	public static final int INF_W = 1;
	public static final int INF_E = 2;

	/** 主页页签：商城、监测、客户园地、健康之路、会员管理. */
	public static final String EB = "eb";
	public static final String MO = "mo";
	public static final String CS = "cs";
	public static final String HL = "hl";
	public static final String ME = "me";

	/** 个人中心页签（签到对话框打开积分页时直接写 "LL"）. */
	public static final String CN = "cn";
	public static final String LL = "LL";
	public static final String MS = "ms";
	public static final String AS = "as";
	public static final String PD = "pd";
	public static final String PC = "pc";

	/** 选中的话题活动（话题详情页读取）. */
	public static ExActivity exa;

	/** 选中的视频（视频详情页读取）. */
	public static ExVideo ev;

	/** 银联支付模式："00" 正式环境，"01" 测试环境. */
	public static String mMode = "01";

	/** 商城首页横幅图片（相对服务器地址）. */
	public static String bannerOne = "/images/banner1.png";
	public static String bannerTwo = "/images/banner2.png";
}
