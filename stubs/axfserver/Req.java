// Server stand-in (replaces the app's own OFBiz-style back end): one incoming request.
package axfserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to {@code /control/<action>}: the query string and form body merged
 * (urlencoded or multipart/form-data), the uploaded files, the session and the user.
 */
public class Req {
	/** An uploaded file part. */
	public static class Upload {
		public final byte[] bytes;

		public Upload(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	final AxfServer server;
	final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	Session session;
	String contentType = "application/octet-stream";

	Req(AxfServer server) {
		this.server = server;
	}

	void add(String name, String value) {
		List<String> l = params.get(name);
		if (l == null) {
			l = new ArrayList<String>();
			params.put(name, l);
		}
		l.add(value);
	}

	public Users users() {
		return server.users();
	}

	/** The first value of a query/form parameter, or null when absent. */
	public String param(String name) {
		List<String> l = params.get(name);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	/** The first value, or def when absent or empty. */
	public String param(String name, String def) {
		String v = param(name);
		return v == null || v.isEmpty() ? def : v;
	}

	/** An integer parameter, or def when absent/empty/not a number. */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** All values of a parameter (for repeated names such as selectedItem); empty when absent. */
	public List<String> paramValues(String name) {
		List<String> l = params.get(name);
		return l == null ? Collections.<String>emptyList() : Collections.unmodifiableList(l);
	}

	/** Every parameter with its first value, in arrival order (query string first). */
	public Map<String, String> params() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, List<String>> e : params.entrySet()) {
			m.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
		}
		return m;
	}

	/** An uploaded file part by field name, or null. */
	public Upload file(String name) {
		return files.get(name);
	}

	/** The session (created for this request when it came without a known JSESSIONID cookie). */
	public Session session() {
		return session;
	}

	/**
	 * The signed-in user: the session's user, else the user whose token is the {@code token} param,
	 * else the user whose {@code USERNAME} and {@code PASSWORD} params match. A user found by token
	 * or password is remembered in the session. Null when none.
	 */
	public User user() {
		if (session.user != null) {
			return session.user;
		}
		User u = server.users().byToken(param("token"));
		if (u == null) {
			u = server.users().check(param("USERNAME"), param("PASSWORD"));
		}
		if (u != null && "Y".equals(u.enabled)) {
			session.user = u;
			return u;
		}
		return null;
	}

	/** The signed-in user; when none, throws a Fail answering {@code Json.error("请先登录！")}. */
	public User requireUser() {
		User u = user();
		if (u == null) {
			throw new AxfServer.Fail(Json.error("请先登录！"));
		}
		return u;
	}

	/** Sets the content type sent with a byte[] answer. */
	public void contentType(String type) {
		this.contentType = type;
	}
}
