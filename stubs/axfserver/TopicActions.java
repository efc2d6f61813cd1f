// Server stand-in (replaces the app's own OFBiz-style back end): the topics area (要约) — topic lists by
// tab, a topic's approved videos, "already joined?", video upload (stored awaiting review), a video's
// comments five to a page, posting a comment and liking a video once per user.
package axfserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Topic actions. The customer screens send plain form posts (no session cookie), so the user is known
 * by the token or USERNAME/PASSWORD they send ({@link Req#user()}). Errors answer
 * {@code {"_ERROR_MESSAGE_LIST_":[msg]}} as OFBiz does; the app shows the first message.
 * State: the topics and approved videos of data/topics.json, then every upload, comment and like.
 */
public class TopicActions {
	/** status of an upload until someone reviews it */
	public static final String VERIFYING = "VDO_VERIFYING";
	/** status of a reviewed video, the only one the topic lists show */
	public static final String APPROVED = "VDO_APPROVED";

	/** One topic (OFBiz ExActivity). */
	public static class Topic {
		public String activityId, activityName, activityTypeId, activityStatusId, fromDate, thruDate,
				createdTime, description, conclusion, phoneImagePath, webPageImagePath;
	}

	/** One video (ExVideo); an upload keeps its files' bytes. */
	public static class Video {
		public String videoId, activityId, userLoginId, recordingPerson, recordingAge, gender, recordingAddress,
				profession, description, videoCreateTime, videoPath, videoImagePath, videoStatusId;
		public byte[] videoFile, imageFile;
	}

	/** One comment on a video. */
	public static class Comment {
		public String commentId, videoId, activityId, commentUserLoginId, description, commentTime;
	}

	private final int pageSize;
	private final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	private final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	/** oldest first */
	private final List<Comment> comments = new ArrayList<Comment>();
	/** "videoId userLoginId" of every like */
	private final Set<String> favours = new HashSet<String>();
	private final Map<String, String> favourTimes = new LinkedHashMap<String, String>();
	private int nextId = 20000;

	TopicActions(JSONObject data) {
		pageSize = data.optInt("pageSize", 10);
		JSONArray a = data.optJSONArray("activities");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Topic t = new Topic();
			t.activityId = o.optString("activityId");
			t.activityName = o.optString("activityName");
			t.activityTypeId = o.optString("activityTypeId", "ACT_NORMAL");
			t.activityStatusId = o.optString("activityStatusId", "ACT_INVOKE");
			t.fromDate = o.isNull("fromDate") ? null : o.optString("fromDate");
			t.thruDate = o.isNull("thruDate") ? null : o.optString("thruDate");
			t.createdTime = o.optString("createdTime");
			t.description = o.optString("description");
			t.conclusion = o.optString("conclusion", "");
			t.phoneImagePath = o.optString("phoneImagePath");
			t.webPageImagePath = o.optString("webPageImagePath", t.phoneImagePath);
			topics.put(t.activityId, t);
		}
		JSONArray v = data.optJSONArray("videos");
		for (int i = 0; v != null && i < v.length(); i++) {
			JSONObject o = v.optJSONObject(i);
			Video x = new Video();
			x.videoId = o.optString("videoId");
			x.activityId = o.optString("activityId");
			x.userLoginId = o.optString("userLoginId");
			x.recordingPerson = o.optString("recordingPerson");
			x.recordingAge = o.optString("recordingAge");
			x.gender = o.optString("gender", "Y");
			x.recordingAddress = o.optString("recordingAddress");
			x.profession = o.optString("profession");
			x.description = o.optString("description");
			x.videoCreateTime = o.optString("videoCreateTime");
			x.videoPath = o.optString("videoPath");
			x.videoImagePath = o.optString("videoImagePath");
			x.videoStatusId = o.optString("videoStatusId", APPROVED);
			videos.put(x.videoId, x);
		}
		JSONArray c = data.optJSONArray("comments");
		for (int i = 0; c != null && i < c.length(); i++) {
			JSONObject o = c.optJSONObject(i);
			Comment x = new Comment();
			x.commentId = o.optString("commentId");
			x.videoId = o.optString("videoId");
			Video of = videos.get(x.videoId);
			x.activityId = of == null ? "" : of.activityId;
			x.commentUserLoginId = o.optString("commentUserLoginId");
			x.description = o.optString("description");
			x.commentTime = o.optString("commentTime");
			comments.add(x);
		}
		JSONArray f = data.optJSONArray("favours");
		for (int i = 0; f != null && i < f.length(); i++) {
			JSONObject o = f.optJSONObject(i);
			String key = o.optString("videoId") + " " + o.optString("userLoginId");
			favours.add(key);
			favourTimes.put(key, o.optString("favourTime"));
		}
	}

	public static void register(AxfServer s) {
		TopicActions t = new TopicActions(s.data("topics"));
		s.putArea(t);
		s.register("testActivity", t::testActivity);
		s.register("testActivityDetail", t::testActivityDetail);
		s.register("testCreateVideo", t::testCreateVideo);
		s.register("testActivityVideo", t::testActivityVideo);
		s.register("testCreateVideoComment", t::testCreateVideoComment);
		s.register("createFavourDetail", t::createFavourDetail);
	}

	// ---- actions ----

	/**
	 * {VIEW_INDEX, activityTypeId + activityStatusId} or {VIEW_INDEX, userLoginId} (the topics that user
	 * has a video in) → a JSON array of topics, one page of {@code pageSize} (or VIEW_SIZE).
	 */
	synchronized Object testActivity(Req r) {
		String user = r.param("userLoginId", "");
		String type = r.param("activityTypeId", "");
		String status = r.param("activityStatusId", "");
		List<Topic> found = new ArrayList<Topic>();
		for (Topic t : topics.values()) {
			boolean match;
			if (r.param("userLoginId") != null) {
				match = !user.isEmpty() && hasVideoOf(t.activityId, user);
			} else {
				match = (type.isEmpty() || type.equals(t.activityTypeId))
						&& (status.isEmpty() || status.equals(t.activityStatusId));
			}
			if (match) {
				found.add(t);
			}
		}
		JSONArray out = new JSONArray();
		for (Topic t : page(found, r.intParam("VIEW_INDEX", 0), r.intParam("VIEW_SIZE", pageSize))) {
			out.put(topicJson(t));
		}
		return out;
	}

	/**
	 * {activityId, VIEW_SIZE, VIEW_INDEX, userLoginId=""} → the topic and one page of its approved videos;
	 * {activityId, userLoginId=u} → the topic and every video of u in it, whatever its status (the app's
	 * "already joined?").
	 */
	synchronized Object testActivityDetail(Req r) {
		Topic t = topics.get(r.param("activityId", ""));
		if (t == null) {
			return errorList("活动不存在！");
		}
		String user = r.param("userLoginId", "");
		List<Video> found = new ArrayList<Video>();
		for (Video v : videos.values()) {
			if (v.activityId.equals(t.activityId)
					&& (user.isEmpty() ? APPROVED.equals(v.videoStatusId) : user.equals(v.userLoginId))) {
				found.add(v);
			}
		}
		if (user.isEmpty() || r.param("VIEW_SIZE") != null) {
			found = page(found, r.intParam("VIEW_INDEX", 0), r.intParam("VIEW_SIZE", pageSize));
		}
		JSONArray list = new JSONArray();
		for (Video v : found) {
			list.put(videoJson(v));
		}
		return Json.obj("activityDetail", topicJson(t), "resultList", list);
	}

	/**
	 * Multipart {USERNAME, PASSWORD, token, recordingPerson, recordingAge, gender, recordingAddress,
	 * profession, description, activityId, userLoginId, videoStatusId} + files uploadVideoFile and
	 * uploadVideoImage → {"videoId"}: the video is stored awaiting review (VDO_VERIFYING).
	 */
	synchronized Object testCreateVideo(Req r) {
		User u = r.user();
		if (u == null) {
			return errorList("请先登录！");
		}
		Topic t = topics.get(r.param("activityId", ""));
		if (t == null) {
			return errorList("活动不存在！");
		}
		if (!"ACT_INVOKE".equals(t.activityStatusId)) {
			return errorList("活动已经结束了！");
		}
		if (hasVideoOf(t.activityId, u.userLoginId)) {
			return errorList("你已经参加过这个活动啦！");
		}
		String[][] required = { { "recordingPerson", "请输入你是谁！" }, { "recordingAge", "请输入你的年龄！" },
				{ "recordingAddress", "请输入你是哪的人！" }, { "profession", "请输入你的工作！" },
				{ "description", "请输入你想说什么！" } };
		for (String[] f : required) {
			if (r.param(f[0], "").trim().isEmpty()) {
				return errorList(f[1]);
			}
		}
		int age = r.intParam("recordingAge", -1);
		if (age < 18 || age > 120) {
			return errorList("年龄须在18到120岁之间！");
		}
		String gender = r.param("gender", "");
		if (!"Y".equals(gender) && !"N".equals(gender)) {
			return errorList("请选择性别！");
		}
		Req.Upload file = r.file("uploadVideoFile");
		if (file == null || file.bytes.length == 0) {
			return errorList("请选择一个你满意的视频！");
		}
		Req.Upload image = r.file("uploadVideoImage");
		Video v = new Video();
		v.videoId = "V" + (nextId++);
		v.activityId = t.activityId;
		v.userLoginId = u.userLoginId;
		v.recordingPerson = r.param("recordingPerson").trim();
		v.recordingAge = String.valueOf(age);
		v.gender = gender;
		v.recordingAddress = r.param("recordingAddress").trim();
		v.profession = r.param("profession").trim();
		v.description = r.param("description").trim();
		v.videoCreateTime = now();
		v.videoPath = "/upload/" + v.videoId + ".mp4";
		v.videoImagePath = "/upload/" + v.videoId + ".png";
		v.videoStatusId = VERIFYING;
		v.videoFile = file.bytes;
		v.imageFile = image == null ? null : image.bytes;
		videos.put(v.videoId, v);
		return Json.obj("videoId", v.videoId);
	}

	/**
	 * {USERNAME, PASSWORD, token, videoId, VIEW_SIZE, VIEW_INDEX, userLoginId} → one page of the video's
	 * comments, newest first, and the likes that userLoginId gave this video (none or one).
	 */
	synchronized Object testActivityVideo(Req r) {
		Video v = videos.get(r.param("videoId", ""));
		if (v == null) {
			return errorList("视频不存在！");
		}
		List<Comment> all = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).videoId.equals(v.videoId)) {
				all.add(comments.get(i));
			}
		}
		JSONArray list = new JSONArray();
		for (Comment c : page(all, r.intParam("VIEW_INDEX", 0), r.intParam("VIEW_SIZE", 5))) {
			list.put(commentJson(c));
		}
		JSONArray likes = new JSONArray();
		String user = r.param("userLoginId", "");
		String key = v.videoId + " " + user;
		if (!user.isEmpty() && favours.contains(key)) {
			likes.put(Json.obj("videoId", v.videoId, "activityId", v.activityId, "favourUserLoginId", user,
					"favourTime", favourTimes.get(key)));
		}
		return Json.obj("listVideoComment", list, "favourDetailList", likes);
	}

	/**
	 * {USERNAME, PASSWORD, token, videoId, activityId, commentUserLoginId, description} →
	 * {"storeVideoComment":{commentId, ...}}; the signed-in user is the author.
	 */
	synchronized Object testCreateVideoComment(Req r) {
		User u = r.user();
		if (u == null) {
			return errorList("请先登录！");
		}
		Video v = videos.get(r.param("videoId", ""));
		if (v == null || !APPROVED.equals(v.videoStatusId)) {
			return errorList("视频不存在！");
		}
		String text = r.param("description", "").trim();
		if (text.isEmpty()) {
			return errorList("请输入评论内容！");
		}
		Comment c = new Comment();
		c.commentId = "C" + (nextId++);
		c.videoId = v.videoId;
		c.activityId = v.activityId;
		c.commentUserLoginId = u.userLoginId;
		c.description = text;
		c.commentTime = now();
		comments.add(c);
		return Json.obj("storeVideoComment", commentJson(c));
	}

	/**
	 * {USERNAME, PASSWORD, token, videoId, activityId, favourUserLoginId} → {"favourCount": the video's
	 * new number of likes}; a user likes a video once.
	 */
	synchronized Object createFavourDetail(Req r) {
		User u = r.user();
		if (u == null) {
			return errorList("请先登录！");
		}
		Video v = videos.get(r.param("videoId", ""));
		if (v == null || !APPROVED.equals(v.videoStatusId)) {
			return errorList("视频不存在！");
		}
		String key = v.videoId + " " + u.userLoginId;
		if (favours.contains(key)) {
			return errorList("你已经赞过了！");
		}
		favours.add(key);
		favourTimes.put(key, now());
		return Json.obj("favourCount", String.valueOf(favourCount(v.videoId)));
	}

	// ---- for tests and other areas ----

	/** The videos of a user, in upload order. */
	public synchronized List<Video> videosOf(String userLoginId) {
		List<Video> l = new ArrayList<Video>();
		for (Video v : videos.values()) {
			if (v.userLoginId.equals(userLoginId)) {
				l.add(v);
			}
		}
		return l;
	}

	/** The number of comments on a video. */
	public synchronized int commentCount(String videoId) {
		int n = 0;
		for (Comment c : comments) {
			if (c.videoId.equals(videoId)) {
				n++;
			}
		}
		return n;
	}

	/** The number of likes of a video. */
	public synchronized int favourCount(String videoId) {
		int n = 0;
		for (String k : favours) {
			if (k.startsWith(videoId + " ")) {
				n++;
			}
		}
		return n;
	}

	// ---- helpers ----

	private boolean hasVideoOf(String activityId, String user) {
		for (Video v : videos.values()) {
			if (v.activityId.equals(activityId) && v.userLoginId.equals(user)) {
				return true;
			}
		}
		return false;
	}

	private int approvedCount(String activityId) {
		int n = 0;
		for (Video v : videos.values()) {
			if (v.activityId.equals(activityId) && APPROVED.equals(v.videoStatusId)) {
				n++;
			}
		}
		return n;
	}

	private static <T> List<T> page(List<T> all, int index, int size) {
		if (size <= 0) {
			size = 10;
		}
		int from = Math.max(0, index) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private JSONObject topicJson(Topic t) {
		return Json.obj("activityId", t.activityId, "activityName", t.activityName, "activityStatusId",
				t.activityStatusId, "activityTypeId", t.activityTypeId, "conclusion", t.conclusion, "createdTime",
				t.createdTime, "description1", t.description, "fromDate", t.fromDate, "thruDate", t.thruDate,
				"phoneImagePath", t.phoneImagePath, "videoIdCount", approvedCount(t.activityId),
				"webPageImagePath", t.webPageImagePath);
	}

	private JSONObject videoJson(Video v) {
		return Json.obj("activityId", v.activityId, "videoId", v.videoId, "description", v.description,
				"recordingPerson", v.recordingPerson, "recordingAge", v.recordingAge, "recordingAddress",
				v.recordingAddress, "profession", v.profession, "gender", v.gender, "userLoginId", v.userLoginId,
				"videoCreateTime", v.videoCreateTime, "videoPath", v.videoPath, "videoImagePath", v.videoImagePath,
				"videoStatusId", v.videoStatusId, "favourCount", favourCount(v.videoId), "commentCount",
				commentCount(v.videoId));
	}

	private static JSONObject commentJson(Comment c) {
		return Json.obj("commentId", c.commentId, "commentTime", c.commentTime, "commentUserLoginId",
				c.commentUserLoginId, "description", c.description, "videoId", c.videoId, "activityId",
				c.activityId);
	}

	private static JSONObject errorList(String msg) {
		JSONObject o = Json.error(msg);
		return Json.put(o, "_ERROR_MESSAGE_LIST_", new JSONArray().put(msg));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
