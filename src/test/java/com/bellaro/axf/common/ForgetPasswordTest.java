/*
 * Walks the forgotten-password chain one screen at a time: each activity is built from the intent
 * the previous one started, and settle() follows every click that reaches the server, so the next
 * intent exists when it is read. The captcha answer is read from the server's session under
 * ViewContent.JSESSIONID, and the SMS code from the last text the server recorded for the phone,
 * so both checks pass without reading the image or a real message. The chain ends by logging in
 * with the new password.
 */
package com.bellaro.axf.common;

import static com.bellaro.axf.common.RegisterTest.smsCode;
import static com.bellaro.axf.common.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.ForgetPasswordActivity;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.activity.ResetPasswordActivity;
import com.bellaro.axf.common.activity.SetPasswordFinishActivity;
import com.bellaro.axf.common.activity.SmsVerificationActivity;
import com.bellaro.axf.common.util.ViewContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import axfserver.CommonActions;

/** Forget → SMS → Reset → Finish → Login, where the new password logs in. */
public class ForgetPasswordTest extends AxfTestBase {

	/** The screen that activity a started, built and shown. */
	private static <T extends Activity> T next(Activity a, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken from a given activity only once.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Each step is expected to finish its own screen as it moves forward.
		assertTrue(a.isFinishing());
		// setup() runs create, start and resume and makes the window visible, so findViewById and
		// clicks work on the returned activity.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void forgottenPasswordChainEndsInLogInWithTheNewPassword() {
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		settle(); // the captcha image, in the session that forgetPasswordFirst checks
		// Reading the answer from the server's session lets the test type the right captcha value.
		Object captcha = server.session(ViewContent.JSESSIONID).get(CommonActions.CAPTCHA);
		assertNotNull(captcha);
		View root = f.getWindow().getDecorView();
		type(root, R.id.c_f_p_usernametext, "test");
		type(root, R.id.c_f_p_verifytext, captcha.toString());
		f.findViewById(R.id.c_f_p_button).performClick();
		settle();

		SmsVerificationActivity s = next(f, SmsVerificationActivity.class);
		root = s.getWindow().getDecorView();
		type(root, R.id.c_s_v_phonetext, "13800138000");
		s.findViewById(R.id.c_s_v_sendcodeone).performClick();
		settle();
		// Checked before reading the code: the visible second send-code view shows the send step
		// ran.
		assertEquals(View.VISIBLE, s.findViewById(R.id.c_s_v_sendcodetwo).getVisibility());
		type(root, R.id.c_s_v_verifytext, smsCode("13800138000"));
		s.findViewById(R.id.c_s_v_button).performClick();
		settle();

		ResetPasswordActivity r = next(s, ResetPasswordActivity.class);
		root = r.getWindow().getDecorView();
		type(root, R.id.c_r_p_newpasstext, "654321");
		// A confirmation one digit off is refused; the toast is checked right after the click,
		// with no settle(), so the refusal shows during the click itself.
		type(root, R.id.c_r_p_confirmpasstext, "654322");
		r.findViewById(R.id.c_r_p_button).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(root, R.id.c_r_p_confirmpasstext, "654321");
		r.findViewById(R.id.c_r_p_button).performClick();
		settle();

		SetPasswordFinishActivity done = next(r, SetPasswordFinishActivity.class);
		// No settle() here: the Login intent is read straight after the click.
		done.findViewById(R.id.c_s_f_button).performClick();
		LoginActivity login = next(done, LoginActivity.class);
		root = login.getWindow().getDecorView();
		type(root, R.id.userNameText, "test");
		type(root, R.id.passwdText, "654321");
		login.findViewById(R.id.bnLogin).performClick();
		settle();
		// This log-in succeeds only if the reset step changed the password the server holds for
		// the account.
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(ViewContent.isLogin);
	}
}
