// Server stand-in (replaces the app's own OFBiz-style back end): the account store.
package axfserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/** In-memory accounts, keyed by userLoginId. Thread-safe. */
public class Users {
	private final Map<String, User> byLogin = new LinkedHashMap<String, User>();
	private int nextParty = 10100;

	synchronized void load(JSONArray arr) {
		if (arr == null) {
			return;
		}
		for (int i = 0; i < arr.length(); i++) {
			User u = User.fromJson(arr.optJSONObject(i));
			add(u);
		}
	}

	public synchronized User get(String userLoginId) {
		return userLoginId == null ? null : byLogin.get(userLoginId);
	}

	public synchronized User byToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (User u : byLogin.values()) {
			if (token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byPartyId(String partyId) {
		for (User u : byLogin.values()) {
			if (u.partyId.equals(partyId)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byPhone(String phone) {
		for (User u : byLogin.values()) {
			if (!u.phone.isEmpty() && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byUnionid(String unionid) {
		if (unionid == null || unionid.isEmpty()) {
			return null;
		}
		for (User u : byLogin.values()) {
			if (unionid.equals(u.unionid)) {
				return u;
			}
		}
		return null;
	}

	/** The user if the login id exists, is enabled and the password matches, else null. */
	public synchronized User check(String userLoginId, String password) {
		User u = get(userLoginId);
		if (u == null || password == null || !password.equals(u.password) || !"Y".equals(u.enabled)) {
			return null;
		}
		return u;
	}

	/** Adds a user; a missing partyId is assigned. */
	public synchronized User add(User u) {
		if (u.partyId == null || u.partyId.isEmpty()) {
			while (byPartyId(String.valueOf(nextParty)) != null) {
				nextParty++;
			}
			u.partyId = String.valueOf(nextParty++);
		}
		byLogin.put(u.userLoginId, u);
		return u;
	}

	/** The user's token, made when it has none. */
	public synchronized String tokenOf(User u) {
		if (u.token == null || u.token.isEmpty()) {
			u.token = UUID.randomUUID().toString().replace("-", "");
		}
		return u.token;
	}

	public synchronized List<User> all() {
		return new ArrayList<User>(byLogin.values());
	}
}
