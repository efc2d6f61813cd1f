// Server stand-in (replaces the app's own OFBiz-style back end): the health area (健康之路) —
// article types, the articles of some types page by page, one article, its comments and a new
// comment from a signed-in user. Catalogue from data/health.json; comments are kept in memory.
package axfserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Health-area actions. State: the articles' comments. */
public class HealthActions {
	private final AxfServer server;
	private final int pageSize;
	/** article types by id, in the data file's order */
	private final Map<String, JSONObject> types = new LinkedHashMap<String, JSONObject>();
	/** articles by id */
	private final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();
	/** every comment {articleId, userLoginId, createTime, content, seq}, oldest first */
	public final List<JSONObject> comments = Collections.synchronizedList(new ArrayList<JSONObject>());
	private int seq;

	HealthActions(AxfServer server) {
		this.server = server;
		JSONObject d = server.data("health");
		pageSize = Math.max(1, d.optInt("pageSize", 10));
		JSONArray t = d.optJSONArray("articleTypes");
		for (int i = 0; t != null && i < t.length(); i++) {
			types.put(t.optJSONObject(i).optString("articleTypeId"), t.optJSONObject(i));
		}
		JSONArray a = d.optJSONArray("articles");
		for (int i = 0; a != null && i < a.length(); i++) {
			articles.put(a.optJSONObject(i).optString("articleId"), a.optJSONObject(i));
		}
		JSONArray c = d.optJSONArray("comments");
		for (int i = 0; c != null && i < c.length(); i++) {
			JSONObject o = c.optJSONObject(i);
			addComment(o.optString("articleId"), o.optString("userLoginId"), o.optString("createTime"),
					o.optString("content"));
		}
	}

	public static void register(AxfServer s) {
		HealthActions h = new HealthActions(s);
		s.putArea(h);
		s.register("getArticleTypeList", h::getArticleTypeList);
		s.register("getBlogList", h::getBlogList);
		s.register("getBlogDetail", h::getBlogDetail);
		s.register("getBlogCommentList", h::getBlogCommentList);
		s.register("createBlogComment", h::createBlogComment);
	}

	/** {} → data.articleTypeList [{articleTypeId, description, articlesCount}]. */
	Object getArticleTypeList(Req r) {
		JSONArray list = new JSONArray();
		for (JSONObject t : types.values()) {
			String id = t.optString("articleTypeId");
			int count = 0;
			for (JSONObject a : articles.values()) {
				if (id.equals(a.optString("articleTypeId"))) {
					count++;
				}
			}
			list.put(Json.obj("articleTypeId", id, "description", t.optString("description"), "articlesCount", count));
		}
		return Json.success(Json.obj("articleTypeList", list));
	}

	/**
	 * {VIEW_INDEX, [VIEW_SIZE], articleTypeIds "T1,T2" (none: all types)} → data {listSize (all rows
	 * of those types), articles [{articleId, articleName, createTime, exHeaderPicture, exOutVideoUrl
	 * (null for a text article), articleTypeId}]}, newest first; a page past the end is empty.
	 */
	Object getBlogList(Req r) {
		Set<String> wanted = new HashSet<String>();
		for (String id : r.param("articleTypeIds", "").split(",")) {
			if (!id.trim().isEmpty()) {
				wanted.add(id.trim());
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : articles.values()) {
			if (wanted.isEmpty() || wanted.contains(a.optString("articleTypeId"))) {
				rows.add(a);
			}
		}
		Collections.sort(rows, NEWEST_FIRST);
		int size = Math.max(1, r.intParam("VIEW_SIZE", pageSize));
		int from = Math.max(0, r.intParam("VIEW_INDEX", 0)) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			JSONObject a = rows.get(i);
			page.put(Json.obj("articleId", a.optString("articleId"), "articleName", a.optString("articleName"),
					"createTime", a.optString("createTime"), "exHeaderPicture", a.optString("exHeaderPicture"),
					"exOutVideoUrl", videoUrl(a), "articleTypeId", a.optString("articleTypeId")));
		}
		return Json.success(Json.obj("listSize", rows.size(), "articles", page));
	}

	/** {articleId} → data.article {articleId, articleName, createTime, exHeaderPicture, exOutVideoUrl, content, articleTypeId, commentCount}. */
	Object getBlogDetail(Req r) {
		JSONObject a = articles.get(r.param("articleId", ""));
		if (a == null) {
			return Json.error("该文章不存在！");
		}
		return Json.success(Json.obj("article", Json.obj("articleId", a.optString("articleId"),
				"articleName", a.optString("articleName"), "createTime", a.optString("createTime"),
				"exHeaderPicture", a.optString("exHeaderPicture"), "exOutVideoUrl", videoUrl(a),
				"content", a.optString("content"), "articleTypeId", a.optString("articleTypeId"),
				"commentCount", commentsOf(a.optString("articleId")).size())));
	}

	/** {articleId} → data.comments [{userLoginId, createTime, content}], newest first. */
	Object getBlogCommentList(Req r) {
		String id = r.param("articleId", "");
		if (!articles.containsKey(id)) {
			return Json.error("该文章不存在！");
		}
		List<JSONObject> list = commentsOf(id);
		Collections.reverse(list);
		JSONArray arr = new JSONArray();
		for (JSONObject c : list) {
			arr.put(Json.obj("userLoginId", c.optString("userLoginId"), "createTime", c.optString("createTime"),
					"content", c.optString("content")));
		}
		return Json.success(Json.obj("comments", arr));
	}

	/** {articleId, content} from a signed-in user → the comment is kept; data.comment is it. */
	Object createBlogComment(Req r) {
		User u = r.requireUser();
		String id = r.param("articleId", "");
		String content = r.param("content", "").trim();
		if (!articles.containsKey(id)) {
			return Json.error("该文章不存在！");
		}
		if (content.isEmpty()) {
			return Json.error("请输入评论内容！");
		}
		JSONObject c = addComment(id, u.userLoginId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				content);
		return Json.success(Json.obj("comment", c));
	}

	// ---- helpers ----

	private synchronized JSONObject addComment(String articleId, String user, String time, String content) {
		JSONObject c = Json.obj("articleId", articleId, "userLoginId", user, "createTime", time, "content", content,
				"seq", ++seq);
		comments.add(c);
		return c;
	}

	/** The article's comments, oldest first. */
	private List<JSONObject> commentsOf(String articleId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (comments) {
			for (JSONObject c : comments) {
				if (articleId.equals(c.optString("articleId"))) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** The article's video page as an address on this server (a path in the data file), or null. */
	private String videoUrl(JSONObject a) {
		String url = a.optString("exOutVideoUrl", "");
		if (url.isEmpty()) {
			return null;
		}
		return url.startsWith("/") ? server.baseUrl() + url : url;
	}

	private static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject x, JSONObject y) {
			int c = y.optString("createTime").compareTo(x.optString("createTime"));
			return c != 0 ? c : x.optString("articleId").compareTo(y.optString("articleId"));
		}
	};
}
