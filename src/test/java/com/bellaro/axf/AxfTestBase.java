package com.bellaro.axf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.ui.ScreenUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;

import axfserver.AxfServer;

/**
 * Base of the app's tests: the server stand-in runs in-process (started once per JVM, its state reset
 * before each test), ViewContent points at it from R.string.http, nobody is signed in and the screen stack
 * is empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AxfTestBase {

	protected static AxfServer server;

	@Before
	public void startServer() throws Exception {
		// another JVM (a server started by hand, a parallel test run) may hold the port for a while
		for (int i = 0; server == null; i++) {
			try {
				server = AxfServer.start();
			} catch (BindException e) {
				if (i == 360) {
					throw new IllegalStateException("port 8089 stays taken", e);
				}
				Thread.sleep(500);
			}
		}
		server.reset();
		ViewContent.http = RuntimeEnvironment.getApplication().getString(R.string.http);
		ViewContent.https = RuntimeEnvironment.getApplication().getString(R.string.https);
		ViewContent.isLogin = false;
		ViewContent.username = ViewContent.password = ViewContent.token = "";
		ViewContent.userLoginId = ViewContent.partyId = ViewContent.JSESSIONID = "";
		while (ScreenUtil.getScreen(true) != null) {
			// empty the screen stack
		}
	}

	/**
	 * Waits until the controllers' worker threads (plain {@code new Thread}s, named "Thread-n") have
	 * ended, idling the main looper meanwhile, then idles it once more. Fails after 20 s.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!workersAlive()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (!workersAlive()) {
					return;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		fail("worker threads still running after 20 s");
	}

	private static boolean workersAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread() && t.isAlive() && t.getName().startsWith("Thread-")) {
				return true;
			}
		}
		return false;
	}
}
