package com.bellaro.axf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.ebusiness.util.ViewEBusiness;
import com.bellaro.axf.ui.ScreenUtil;
import com.lidroid.xutils.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import axfserver.AxfServer;

/**
 * Base of the app's tests: the server stand-in runs in-process (started once per sandbox, its state
 * reset before each test), ViewContent points at it from R.string.http, nobody is signed in, the shop's search
 * is empty and the screen stack is empty; each test ends with its work settled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AxfTestBase {

	protected static AxfServer server;

	static {
		// a spinner's setSelection tells its listener once, at layout, as on a device (Robolectric's
		// shadow would also tell it at once, so chained spinners started every worker twice)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@Before
	public void startServer() throws Exception {
		// a test class in another Robolectric sandbox starts its own server, which takes the port from
		// this sandbox's one (stopping it): this one is started again and takes it back
		if (server != null && AxfServer.get() != server) {
			server = null;
		}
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
		ViewEBusiness.searchKey = "";
		ViewEBusiness.productListLasy.clear();
		while (ScreenUtil.getScreen(true) != null) {
			// empty the screen stack
		}
	}

	/**
	 * Waits until the app's work has ended: the controllers' worker threads (plain {@code new Thread}s,
	 * named "Thread-n") have ended, every thread pool (the image loader's) has no task left, and the main
	 * looper has nothing left to run now (a worker may post its result and end between two looks, and that
	 * result may start the next worker of a chain). Idles the main looper meanwhile, without moving its
	 * clock. Fails after 20 s.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// workers first: a worker that has ended has already posted all it posts
			if (!workersBusy() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		fail("worker threads still running after 20 s");
	}

	private static boolean workersBusy() {
		// the image loader's queue first: a task taken from it keeps its worker busy until it has posted
		ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(BitmapUtils.class, "LOADERS");
		if (!loaders.getQueue().isEmpty()) {
			return true;
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t == Thread.currentThread() || !t.isAlive()) {
				continue;
			}
			if (t.getName().startsWith("Thread-")) {
				return true;
			}
			// a pool's worker (image loader, server) is idle only while it waits for its next task
			String frames = Arrays.toString(e.getValue());
			if (frames.contains("ThreadPoolExecutor.runWorker")
					&& !((t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING)
							&& frames.contains("ThreadPoolExecutor.getTask"))) {
				return true;
			}
		}
		return false;
	}

	/** Work a test left running would answer into the next test's screens and server state. */
	@After
	public void settleAfter() {
		settle();
	}
}
