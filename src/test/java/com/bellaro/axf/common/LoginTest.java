/*
 * Checks the log-in screen against the in-process server. A screen that calls jumpToLogin gets
 * Login. A good log-in sets the ViewContent session fields, stores a user row in the local MHYDB
 * database and returns to the sender. A wrong password shows the server's message in a dialog, and
 * empty fields are refused by toasts. logIn settles after the click, so the server's answer has
 * arrived before any assertion.
 */
package com.bellaro.axf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.db.User;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends AxfTestBase {

	/** A screen asks for log-in (jumpToLogin) and gets the Login screen; returns the Login activity. */
	private LoginActivity loginFrom(BasicActivity sender) {
		// setOnlyController ties the controller to the sender before jumpToLogin, whose intent is
		// then read from the sender's shadow.
		BaiscController c = new BaiscController(sender);
		sender.setOnlyController(c);
		c.jumpToLogin(null);
		Intent intent = shadowOf(sender).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Login is built from the sender's intent rather than fresh, and that is how
		// logInReturnsToTheSender sees it go back to the sender afterwards.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private void logIn(LoginActivity a, String name, String pass) {
		((EditText) a.findViewById(R.id.userNameText)).setText(name);
		((EditText) a.findViewById(R.id.passwdText)).setText(pass);
		a.findViewById(R.id.bnLogin).performClick();
		// settle() waits for the worker that talks to the server and for the result it posts, so
		// toasts, dialogs and ViewContent are final on return.
		settle();
	}

	@Test
	public void logInReturnsToTheSender() throws Exception {
		BasicActivity sender = Robolectric.buildActivity(BasicActivity.class).setup().get();
		LoginActivity a = loginFrom(sender);
		logIn(a, "test", "123456");

		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(ViewContent.isLogin);
		assertEquals("test", ViewContent.userLoginId);
		// The row is read back from the app's own MHYDB database: exactly one row for the name,
		// holding the token the session got.
		List<User> rows = DbUtils.create(a, "MHYDB").findAll(Selector.from(User.class).where("USER_LOGIN_ID", "=", "test"));
		assertEquals(1, rows.size());
		assertEquals(ViewContent.token, rows.get(0).getToken());
		assertTrue(a.isFinishing());
		// After success Login finishes and starts the screen that asked for log-in.
		assertEquals(BasicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(a, "test", "wrong");

		// The server's refusal arrives as a dialog, not a toast; startsWith lets the message carry
		// more text after it.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		String text = ((TextView) d.findViewById(R.id.inf_message)).getText().toString();
		assertTrue(text, text.startsWith("用户名或密码错误！"));
		assertTrue(!ViewContent.isLogin);
	}

	@Test
	public void emptyFieldsAreRefused() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(a, "", "");
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		// The name is kept and only the password left empty, so the two checks are hit in turn:
		// name first, then password.
		logIn(a, "test", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
	}
}
