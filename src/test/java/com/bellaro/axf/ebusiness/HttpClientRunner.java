package com.bellaro.axf.ebusiness;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with org.apache.http taken whole from the Apache HTTP jars. android-all carries a few Android
 * copies of those classes (its SSLSocketFactory is Android's, not httpclient's SchemeSocketFactory), so a
 * DefaultHttpClient going to an https address fails in the usual sandbox; on a device the whole stack is
 * Android's own and agrees with itself.
 */
public class HttpClientRunner extends RobolectricTestRunner {

	public HttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				// a not-acquired class makes this configuration (and so its sandbox) differ from the usual one
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
