// Server stand-in (replaces the app's own OFBiz-style back end): the common answer shapes.
package axfserver;

import org.json.JSONException;
import org.json.JSONObject;

/** The OFBiz-like answer shapes the app reads: responseMessage "success"/"error", errorMessage, data. */
public final class Json {
	private Json() {
	}

	/** {"responseMessage":"success"} */
	public static JSONObject success() {
		return put(new JSONObject(), "responseMessage", "success");
	}

	/** {"responseMessage":"success","data":data} */
	public static JSONObject success(Object data) {
		return put(success(), "data", data == null ? JSONObject.NULL : data);
	}

	/** {"responseMessage":"error","errorMessage":msg,"_ERROR_MESSAGE_":msg} */
	public static JSONObject error(String msg) {
		JSONObject o = put(new JSONObject(), "responseMessage", "error");
		put(o, "errorMessage", msg);
		return put(o, "_ERROR_MESSAGE_", msg);
	}

	/** o.put(k, v) without the checked exception; returns o. A null value is stored as JSON null. */
	public static JSONObject put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v == null ? JSONObject.NULL : v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** Builds an object from key, value pairs: obj("a", 1, "b", "x"). */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, String.valueOf(kv[i]), kv[i + 1]);
		}
		return o;
	}
}
