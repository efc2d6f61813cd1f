/*
 * Checks WeChat sign-in, the official-account screen and account binding against the in-process
 * server. open builds a sender screen whose controller jumps to a target with a ScreenParam
 * carrying unionid and openid, and returns the started intent, so the target is built as the app
 * would start it. The sender field keeps that screen for the checks on where a flow returns.
 * Binding an existing account or a newly registered one ends in the same confirm dialog, after
 * which the server stores the unionid on that account and the app is signed in.
 */
package com.bellaro.axf.common;

import static com.bellaro.axf.common.RegisterTest.smsCode;
import static com.bellaro.axf.common.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.activity.WXAttentionActivity;
import com.bellaro.axf.common.activity.WXBindActivity;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;
import com.bellaro.axf.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat sign-in (cancelled by the SDK stand-in), following the official account, binding. */
public class WeChatTest extends AxfTestBase {

	/**
	 * Set anew by open and by the cancel test; it holds the screen a flow should return to.
	 */
	private BasicActivity sender;

	/** The intent with which a screen (kept on the stack when save) opens target with the WeChat ids. */
	private Intent open(Class<?> target, boolean save) {
		sender = Robolectric.buildActivity(BasicActivity.class).setup().get();
		BaiscController c = new BaiscController(sender);
		sender.setOnlyController(c);
		ScreenParam sp = new ScreenParam();
		sp.param.put("unionid", "union-new");
		sp.param.put("openid", "open-new");
		// The target and the parameters go through the controller's own jump, with save passed
		// through from the caller.
		c.jumpScreen(false, save, target, sp);
		// The intent comes from the sender's shadow, so it carries the parameters exactly as
		// jumpScreen packed them.
		return shadowOf(sender).getNextStartedActivity();
	}

	@Test
	public void weChatLogInCancelledReturnsToTheSender() {
		sender = Robolectric.buildActivity(BasicActivity.class).setup().get();
		BaiscController c = new BaiscController(sender);
		sender.setOnlyController(c);
		c.jumpToLogin(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(sender).getNextStartedActivity())
				.setup().get();
		login.findViewById(R.id.wsLogin).performClick();
		// The WeChat button's click leads to an intent for WXEntryActivity, the screen that
		// receives WeChat's answer.
		Intent answer = shadowOf(login).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		// settle() lets WXEntryActivity handle the cancelled answer, which shows a toast and goes
		// back to the sender.
		settle();
		assertEquals("您已取消使用微信登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertEquals(BasicActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void attentionShowsTheOfficialAccountsNumber() {
		WXAttentionActivity a = Robolectric.buildActivity(WXAttentionActivity.class, open(WXAttentionActivity.class, false))
				.setup().get();
		settle();
		// The number is fetched from the server, so settle() comes before the field is read.
		assertEquals("bellaro_axf", ((EditText) a.findViewById(R.id.wx_number)).getText().toString());
	}

	/** Confirms the "bound" dialog, which logs in through ssoLogin and returns to the sender. */
	private void confirmBoundAndLogIn(WXBindActivity b, String user) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("绑定成功！点击确定登录，点击取消返回。", ((TextView) d.findViewById(R.id.inf_message)).getText().toString());
		d.findViewById(R.id.confirm).performClick();
		// settle() waits for the log-in the confirm button starts before the session fields are
		// read.
		settle();
		assertTrue(ViewContent.isLogin);
		assertEquals(user, ViewContent.userLoginId);
		// The server's record for the account now holds the unionid that open put in the
		// ScreenParam.
		assertEquals("union-new", server.users().get(user).unionid);
		// After the log-in the bind screen starts the sender's screen again.
		assertEquals(BasicActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindAnExistingAccountThenLogIn() {
		// save is true here, so the sender is kept on the screen stack while the bind screen is
		// open.
		WXBindActivity b = Robolectric.buildActivity(WXBindActivity.class, open(WXBindActivity.class, true)).setup().get();
		View root = b.getWindow().getDecorView();
		type(root, R.id.userNameText, "test");
		type(root, R.id.userpassText, "123456");
		b.findViewById(R.id.binding_button).performClick();
		settle();
		confirmBoundAndLogIn(b, "test");
	}

	/** The bind after a new registration carries the new account's name (WXBindController's mend). */
	@Test
	public void registerANewAccountBindItThenLogIn() {
		WXBindActivity b = Robolectric.buildActivity(WXBindActivity.class, open(WXBindActivity.class, true)).setup().get();
		View root = b.getWindow().getDecorView();
		// option_button switches the bind screen to its register panel in the same activity.
		b.findViewById(R.id.option_button).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.layout_user_nohave).getVisibility());
		type(root, R.id.phone, "13833334444");
		b.findViewById(R.id.send_code).performClick();
		// settle() lets the send-code request record an SMS for the phone before smsCode reads it.
		settle();
		type(root, R.id.tv_login, "wxnew");
		type(root, R.id.password, "pass01");
		type(root, R.id.password2, "pass01");
		type(root, R.id.verification, smsCode("13833334444"));
		// The same binding_button now registers and binds; the account named in
		// confirmBoundAndLogIn must be the new one for the checks to pass.
		b.findViewById(R.id.binding_button).performClick();
		settle();
		confirmBoundAndLogIn(b, "wxnew");
	}
}
