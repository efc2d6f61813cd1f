package com.bellaro.axf.ebusiness;

import static com.bellaro.axf.ebusiness.OrderJobsTest.choosePay;
import static com.bellaro.axf.ebusiness.OrderJobsTest.order;
import static com.bellaro.axf.ebusiness.OrderJobsTest.submit;
import static com.bellaro.axf.ebusiness.OrderJobsTest.buyNow;
import static com.bellaro.axf.ebusiness.ShopJobsTest.open;
import static com.bellaro.axf.ebusiness.ShopJobsTest.signIn;
import static com.bellaro.axf.ebusiness.ShopJobsTest.started;
import static com.bellaro.axf.ebusiness.ShopJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.activity.OrderSuccessActivity;
import com.bellaro.axf.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import axfserver.WxPayServer;

/**
 * Job 17, WeChat (issue 8): the app posts unifiedorder to WeChat Pay's own address, which the test run's
 * hosts file (surefire argLine) sends to the server stand-in's HTTPS listener; its stand-in prepay id lets
 * the app call the SDK, whose answer (cancelled) reaches WXPayEntryActivity; the order stays unpaid.
 */
@RunWith(HttpClientRunner.class)
@Config(qualifiers = "h1000dp")
public class WxPayJobTest extends AxfTestBase {

	@Test
	public void payByWeChat() {
		assertNotNull("WeChat Pay's stand-in runs as root with the test hosts file", WxPayServer.trustStore());
		signIn("test");
		OrderSuccessActivity os = submit(buyNow("10004"));
		String orderId = text(os.getWindow().getDecorView(), R.id.os_order_id);

		os.findViewById(R.id.os_pay_now).performClick();
		choosePay(R.id.pay_wx);
		WXPayEntryActivity wx = open(WXPayEntryActivity.class, started(os));
		assertTrue(wx.isFinishing());
		assertEquals("ORDER_CREATED", order(orderId).statusId);
		assertEquals("N", order(orderId).payFlag);
	}
}
