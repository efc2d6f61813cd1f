// Server stand-in (replaces the app's own OFBiz-style back end): an HTTP session (JSESSIONID).
package axfserver;

import java.util.HashMap;
import java.util.Map;

/** One session, kept by the JSESSIONID cookie: the signed-in user plus free attributes. */
public class Session {
	public final String id;
	/** the signed-in user, null when none */
	public volatile User user;
	private final Map<String, Object> attrs = new HashMap<String, Object>();

	Session(String id) {
		this.id = id;
	}

	public synchronized Object get(String key) {
		return attrs.get(key);
	}

	public synchronized void put(String key, Object value) {
		if (value == null) {
			attrs.remove(key);
		} else {
			attrs.put(key, value);
		}
	}
}
