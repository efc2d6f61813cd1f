/*
 * Covers the register tab of the Login screen and the agreement screen it links to, and holds two
 * helpers that other tests import. type fills an EditText found under a root view. smsCode takes
 * the first six-digit run from the last SMS the server recorded for a phone. Registration sends a
 * code, fills the form with it and registers, then logs in on the same activity with the new
 * account.
 */
package com.bellaro.axf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.ebusiness.activity.RegistrationAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Register tab of the Login screen, and the registration agreement. */
public class RegisterTest extends AxfTestBase {

	/**
	 * The cast is unchecked, so an id that is not an EditText fails with ClassCastException and a
	 * missing id with NullPointerException.
	 */
	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** The code in the last text the stand-in "sent by SMS" to that phone. */
	static String smsCode(String phone) {
		String sms = server.lastSms(phone);
		assertNotNull("no SMS to " + phone, sms);
		// The first run of six digits is taken; for a text holding 123456 it returns 123456, and a
		// text with no six digits in a row fails the assertion below.
		Matcher m = Pattern.compile("\\d{6}").matcher(sms);
		assertTrue(sms, m.find());
		return m.group();
	}

	@Test
	public void registerThenLogInWithTheNewAccount() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		a.findViewById(R.id.commodity_regist).performClick();
		// The register click only switches panels inside the same activity, so no new intent is
		// read.
		assertEquals(View.VISIBLE, a.findViewById(R.id.screen_registe).getVisibility());

		type(root, R.id.phone, "13811112222");
		a.findViewById(R.id.send_code).performClick();
		// settle() lets the send-code request reach the server, so lastSms has a text before
		// smsCode reads it.
		settle();
		type(root, R.id.tv_login, "newuser");
		type(root, R.id.password, "pass01");
		type(root, R.id.password2, "pass01");
		type(root, R.id.verification, smsCode("13811112222"));
		a.findViewById(R.id.btnRegist).performClick();
		settle();

		assertEquals("已成功注册！", ShadowToast.getTextOfLatestToast());
		// A successful registration switches the same activity back to its log-in panel, where the
		// new account is then used.
		assertEquals(View.VISIBLE, a.findViewById(R.id.screen_login).getVisibility());
		type(root, R.id.userNameText, "newuser");
		type(root, R.id.passwdText, "pass01");
		a.findViewById(R.id.bnLogin).performClick();
		settle();
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("newuser", ViewContent.userLoginId);
	}

	@Test
	public void agreementBackReturnsToLogin() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.commodity_regist).performClick();
		a.findViewById(R.id.register_tv).performClick();
		Intent toAgreement = shadowOf(a).getNextStartedActivity();
		assertEquals(RegistrationAgreementActivity.class.getName(), toAgreement.getComponent().getClassName());

		// Built from the intent it was started with, the agreement screen goes back to Login, as
		// asserted below.
		RegistrationAgreementActivity r = Robolectric.buildActivity(RegistrationAgreementActivity.class, toAgreement)
				.setup().get();
		r.findViewById(R.id.cart_back).performClick();
		assertTrue(r.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}
}
