// Server stand-in (replaces the app's own OFBiz-style back end): one request map entry.
package axfserver;

/**
 * One server action, reached at {@code /control/<name>}. The answer is sent as is:
 * a JSONObject / JSONArray (application/json), a String (text/plain), a byte[]
 * (content type from {@link Req#contentType(String)}, default application/octet-stream).
 * Throw {@link AxfServer.Fail} (e.g. through {@link Req#requireUser()}) to answer an error shape.
 */
public interface Action {
	Object handle(Req req) throws Exception;
}
