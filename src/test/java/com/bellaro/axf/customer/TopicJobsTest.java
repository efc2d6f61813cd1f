/*
 * Drives the topic and video screens from Home's topics tab against the in-process server, with
 * two Robolectric shadows in place of the camera recorder and the video thumbnail decoder. Most
 * tests follow one path: home() reaches Home through a controller jump, openTopic clicks a row and
 * builds TopicDetailActivity from the started intent, and next() turns each started intent into a
 * set-up activity. row, scrolledToEnd and scrollToBottom run a layout pass first, so lists and
 * scroll views have children and sizes before rows are read or paging is triggered. settle() after
 * each click waits for the server's answer, and the ticked recordings kept in VideoContent are
 * cleared before each test.
 */
package com.bellaro.axf.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.customer.activity.CsRecordVideoActivity;
import com.bellaro.axf.customer.activity.TopicDetailActivity;
import com.bellaro.axf.customer.activity.VideoDetailActivity;
import com.bellaro.axf.customer.activity.VideoNewActivity;
import com.bellaro.axf.customer.util.VideoContent;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;
import com.bellaro.axf.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import axfserver.TopicActions;

/**
 * Topics and videos (jobs C1–C7) from Home's topics tab against the server stand-in. The device's camera
 * recorder and video decoder are stood in for by the two shadows below.
 */
@Config(shadows = { TopicJobsTest.DeviceRecorder.class, TopicJobsTest.DeviceThumbnails.class })
public class TopicJobsTest extends AxfTestBase {

	/** The device's recorder: what it records is the server data's sample video. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * Static and set only by start(), so it holds the last recorder any test started; a test
		 * must start one before reading it.
		 */
		static DeviceRecorder last;

		@Override
		@Implementation
		protected void start() {
			// super.start() keeps the shadow's state bookkeeping, which recordAVideo reads through
			// getState.
			super.start();
			last = this;
			try {
				// Copies the sample to the output path the app set, so the file the form later
				// lists has the sample's bytes; Files.copy without a replace option fails if that
				// path already exists, and the IOException is rethrown unchecked.
				Files.copy(sample().toPath(), new File(getOutputPath()).toPath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The device's video decoder: a frame of a video file that has content. */
	@Implements(ThumbnailUtils.class)
	public static class DeviceThumbnails {
		@Implementation
		protected static Bitmap createVideoThumbnail(String path, int kind) {
			// An empty or missing file gives null, as a decoder with no frame would; any non-empty
			// file gives a blank 160×120 bitmap, which lets the upload send an image.
			return new File(path).length() > 0 ? Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888) : null;
		}
	}

	static File sample() {
		// The sample sits in the server's data directory; the player URL checked in
		// watchCommentAndLikeAVideo points at the same topics/sample.mp4 path.
		return new File(server.dataDir(), "topics/sample.mp4");
	}

	@Before
	public void forgetChosenRecording() {
		// the upload form keeps the ticked recording in statics that outlive the screen
		VideoContent.videoMap.clear();
		VideoContent.viewMap.clear();
	}

	// ---- the jobs ----

	@Test
	public void browseTopics() {
		HomeActivity home = home();
		ListView now = list(home, R.id.now_topic_list);
		// The first page of current topics holds three rows; a fourth arrives only after scrolling
		// to the end.
		assertEquals(3, now.getCount());
		assertEquals("说说你的运动故事", text(row(now, 0), R.id.topic_activity_name));
		assertEquals("2", text(row(now, 0), R.id.topic_views));
		assertEquals("2025-06-01～2030-12-31", text(row(now, 0), R.id.topic_duration));
		// The tab for the user's own topics stays hidden while nobody is signed in.
		assertEquals(View.GONE, home.findViewById(R.id.tvMine).getVisibility());
		// scrolled to the end, the list asks for the next page
		scrolledToEnd(now);
		assertEquals(4, now.getCount());
		assertEquals("午休十分钟", text(row(now, 3), R.id.topic_activity_name));

		home.findViewById(R.id.tvHis).performClick();
		settle();
		ListView his = list(home, R.id.his_topic_list);
		assertEquals(1, his.getCount());
		assertEquals("春季踏青", text(row(his, 0), R.id.topic_activity_name));

		home.findViewById(R.id.tvHel).performClick();
		settle();
		ListView hel = list(home, R.id.hel_topic_list);
		assertEquals(1, hel.getCount());
		assertEquals("永久", text(row(hel, 0), R.id.topic_duration));

		// signed in, the fourth tab lists the topics the user has a video in
		signIn();
		// Home is opened again after sign-in, so its tab bar is built in the signed-in state.
		home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvMine).getVisibility());
		home.findViewById(R.id.tvMine).performClick();
		settle();
		ListView mine = list(home, R.id.mine_topic_list);
		assertEquals(1, mine.getCount());
		assertEquals("我家的早餐", text(row(mine, 0), R.id.topic_activity_name));
	}

	@Test
	public void topicDetail() {
		TopicDetailActivity d = openTopic(home(), R.id.now_topic_list, 0);
		assertEquals("说说你的运动故事", text(d, R.id.topic_detail_activity_name));
		assertEquals("2025-06-01～2030-12-31", text(d, R.id.topic_detail_activity_date));
		String full = "跑步、游泳、骑车还是广场舞？录一段一分钟以内的视频，说说运动给你带来的改变。";
		// Until more is clicked, the description is cut to its first 27 characters plus "...";
		// after the click it shows in full, trimmed here before the comparison.
		assertEquals(full.substring(0, 27) + "...", text(d, R.id.topic_detail_activity_detail));
		d.findViewById(R.id.topic_detail_more).performClick();
		assertEquals(full, text(d, R.id.topic_detail_activity_detail).trim());
		assertEquals("收起", text(d, R.id.topic_detail_more));
		BitmapDrawable pic = (BitmapDrawable) ((ImageView) d.findViewById(R.id.topic_tetail_tupian)).getDrawable();
		// A 320-pixel-wide bitmap shows the topic image was loaded and set on the view.
		assertEquals(320, pic.getBitmap().getWidth());

		// one video a page, the next one when scrolled to the bottom, then no more
		ListView videos = list(d, R.id.topic_detail_view_list);
		assertEquals(1, videos.getCount());
		assertEquals("老王", text(row(videos, 0), R.id.topic_view_recording_person));
		// Each scroll to the bottom asks for one more video; the second scroll gets none, and the
		// more marker turns INVISIBLE rather than GONE.
		scrollToBottom(d, R.id.scroll_view);
		assertEquals(2, videos.getCount());
		assertEquals("小李", text(row(videos, 1), R.id.topic_view_recording_person));
		assertEquals("28岁", text(row(videos, 1), R.id.topic_view_recording_age));
		scrollToBottom(d, R.id.scroll_view);
		assertEquals(2, videos.getCount());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.view_list_more).getVisibility());

		// back on the topics tab, a closed topic shows its conclusion and can't be joined
		d.findViewById(R.id.topic_detail_back).performClick();
		// The back button starts Home; settle() lets its lists load before the history tab is
		// picked.
		HomeActivity home = next(d, HomeActivity.class).get();
		settle();
		home.findViewById(R.id.tvHis).performClick();
		settle();
		d = openTopic(home, R.id.his_topic_list, 0);
		assertEquals("感谢大家参与，共收到视频两段。", text(d, R.id.topic_detail_activity_endding).trim());
		// A closed topic's join button stays in the layout but is given zero height.
		assertEquals(0, d.findViewById(R.id.new_video).getLayoutParams().height);
	}

	@Test
	public void joinATopic() {
		TopicDetailActivity d = openTopic(home(), R.id.now_topic_list, 0);
		d.findViewById(R.id.new_video).performClick();
		// not signed in: the dialog leads to the log-in screen, which comes back to the topic
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The confirm opens Login from the topic screen, so after log-in Login starts
		// TopicDetailActivity again.
		LoginActivity login = next(d, LoginActivity.class).get();
		logIn(login);
		d = next(login, TopicDetailActivity.class).get();
		settle();
		d.findViewById(R.id.new_video).performClick();
		// The form's intent is read only after settle(), once the click's work has finished.
		settle();
		Intent form = shadowOf(d).getNextStartedActivity();
		assertEquals(VideoNewActivity.class.getName(), form.getComponent().getClassName());
		// The ScreenParam is taken as the only entry in the extras, whatever its key; it carries
		// the topic's activity id.
		ScreenParam p = (ScreenParam) form.getExtras().get(form.getExtras().keySet().iterator().next());
		assertEquals("ACT1001", p.param.get("activity"));
	}

	@Test
	public void aTopicIsJoinedOnce() {
		signIn();
		// Row 1 is the topic the test account already has a video in, the one listed on its own
		// tab in browseTopics.
		TopicDetailActivity d = openTopic(home(), R.id.now_topic_list, 1);
		assertEquals("我家的早餐", text(d, R.id.topic_detail_activity_name));
		d.findViewById(R.id.new_video).performClick();
		settle();
		assertEquals("你已经参加过这个活动啦！", ShadowToast.getTextOfLatestToast());
		// No intent was started: the refusal stops before the upload form.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void recordAVideo() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Registers a back camera at index 0 and a front one at index 1 for the record screen to
		// choose from.
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
		ActivityController<VideoNewActivity> form = openUploadForm();
		form.get().findViewById(R.id.new_recording).performClick();
		CsRecordVideoActivity rec = next(form.get(), CsRecordVideoActivity.class).get();

		View button = rec.findViewById(R.id.stop_record_button);
		// The first click starts recording and hides the button.
		button.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, DeviceRecorder.last.getState());
		assertEquals(MediaRecorder.VideoSource.CAMERA, DeviceRecorder.last.getVideoSource());
		assertEquals(View.GONE, button.getVisibility());
		// the stop button comes back after six seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The second click stops and releases the recorder and finishes the record screen.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.last.getState());
		assertTrue(rec.isFinishing());

		// back on the form, the recording is listed under its length
		form.pause().resume();
		ListView list = list(form.get(), R.id.new_video_list);
		assertEquals(1, list.getCount());
		String name = text(row(list, 0), R.id.video_file_name);
		// The name is A, fourteen digits, an underscore, a length in seconds and .mp4, the same
		// pattern as the file uploadAVideo places by hand.
		assertTrue(name, name.matches("A\\d{14}_\\d+s\\.mp4"));
		// The listed file holds the sample's bytes, as DeviceRecorder copied them.
		assertArrayEquals(Files.readAllBytes(sample().toPath()),
				Files.readAllBytes(new File(form.get().getFilesDir(), name).toPath()));
	}

	@Test
	public void uploadAVideo() throws Exception {
		// The recording is placed in the files directory before the form opens, so the form lists
		// it as row 0.
		Files.copy(sample().toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"A20250601093000_12s.mp4").toPath());
		VideoNewActivity form = openUploadForm().get();
		fill(form, "小明", "33", "南京", "护士", "每天走一万步。");
		form.findViewById(R.id.new_sex_w).performClick();
		tick(form, 0);
		form.findViewById(R.id.new_commit).performClick();
		settle();

		assertEquals("视频上传成功等待审核!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals(TopicDetailActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The last of the user's videos on the server is the one just sent, and it waits in the
		// verifying state.
		List<TopicActions.Video> mine = server.area(TopicActions.class).videosOf("test");
		TopicActions.Video v = mine.get(mine.size() - 1);
		assertEquals("ACT1001", v.activityId);
		assertEquals(TopicActions.VERIFYING, v.videoStatusId);
		assertEquals("小明 33 N 南京 护士 每天走一万步。", v.recordingPerson + " " + v.recordingAge + " " + v.gender
				+ " " + v.recordingAddress + " " + v.profession + " " + v.description);
		// The server holds the sample's bytes, plus the image that DeviceThumbnails produced for
		// it.
		assertArrayEquals(Files.readAllBytes(sample().toPath()), v.videoFile);
		assertTrue(v.imageFile != null && v.imageFile.length > 0);
	}

	@Test
	public void theUploadFormIsCheckedBeforeSending() throws Exception {
		Files.copy(sample().toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"A20250601093000_12s.mp4").toPath());
		VideoNewActivity form = openUploadForm().get();
		fill(form, "小明", "33", "南京", "护士", "每天走一万步。");
		// With no recording ticked the form refuses first, before the age is looked at.
		commitSays(form, "请选择一个你满意的视频！");
		tick(form, 0);
		((EditText) form.findViewById(R.id.new_recording_age)).setText("17");
		// Ages 17 and 121 are each refused; 120 gets past the age check and on to the empty
		// description.
		commitSays(form, "小于18岁，未到发视频的合法年龄！");
		((EditText) form.findViewById(R.id.new_recording_age)).setText("121");
		commitSays(form, "哇！老神仙啊！这么大年纪了还是好好休息吧！不要玩手机了！");
		((EditText) form.findViewById(R.id.new_recording_age)).setText("120");
		((EditText) form.findViewById(R.id.new_description)).setText("");
		commitSays(form, "请输入你想说什么！");
		// No refused form reached the server, so the count stays at one.
		assertEquals(1, server.area(TopicActions.class).videosOf("test").size()); // the seed one only
	}

	@Test
	public void watchCommentAndLikeAVideo() {
		signIn();
		VideoDetailActivity v = openVideo(0);
		VideoView player = (VideoView) v.findViewById(R.id.topic_view_play);
		// The player is given the server's URL for the sample, built from ViewContent.http.
		assertEquals(ViewContent.http + "/topics/sample.mp4", shadowOf(player).getVideoURIString());
		v.findViewById(R.id.topic_view_play_img).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		// comments five to a page, newest first
		ListView comments = list(v, R.id.comment_list);
		// The first page shows five comments; the scroll loads the sixth and hides the more
		// marker.
		assertEquals(5, comments.getCount());
		assertEquals("加油！", text(row(comments, 0), R.id.comment_description));
		assertEquals(View.VISIBLE, v.findViewById(R.id.comment_list_more).getVisibility());
		scrollToBottom(v, R.id.scroll_video);
		assertEquals(6, comments.getCount());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.comment_list_more).getVisibility());

		// a posted comment shows once, at the top
		((EditText) v.findViewById(R.id.edit_comment)).setText("明天一起跑！");
		v.findViewById(R.id.comment_commit).performClick();
		settle();
		assertEquals("明天一起跑！", text(row(comments, 0), R.id.comment_description));
		assertEquals("test", text(row(comments, 0), R.id.comment_login_user));
		// Counts every row holding the new text; it must appear exactly once.
		int shown = 0;
		for (int i = 0; i < comments.getCount(); i++) {
			shown += "明天一起跑！".equals(text(row(comments, i), R.id.comment_description)) ? 1 : 0;
		}
		assertEquals(1, shown);
		// The comment count goes from six to seven.
		assertEquals("7", text(v, R.id.video_comment));

		// one like, the count from the server
		TextView like = (TextView) v.findViewById(R.id.video_favourcount);
		assertEquals("1", like.getText().toString());
		assertTrue(like.isEnabled());
		like.performClick();
		settle();
		assertEquals("2", like.getText().toString());
		assertFalse(like.isEnabled());
		// The server's count agrees with the one shown, and the like view is disabled after the
		// one like.
		assertEquals(2, server.area(TopicActions.class).favourCount("V10001"));
	}

	@Test
	public void shareAVideoToWeChat() {
		VideoDetailActivity v = openVideo(0);
		v.findViewById(R.id.video_detail_sharetext).performClick();
		settle();
		assertEquals(View.VISIBLE, v.findViewById(R.id.c_v_d_list).getVisibility());
		v.findViewById(R.id.c_v_d_wechat).performClick();
		// The positive button of the confirm dialog sends the share.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// WeChat's stand-in takes nothing and answers the app's WXEntryActivity, which closes
		WXEntryActivity answer = next(v, WXEntryActivity.class).get();
		assertTrue(answer.isFinishing());
	}

	// ---- steps ----

	/** Home on the topics tab, as the app reopens it (screen parameter name = CS). */
	private HomeActivity home() {
		ScreenParam p = new ScreenParam();
		p.param.put("name", ViewContent.CS);
		BasicActivity from = Robolectric.buildActivity(BasicActivity.class).setup().get();
		BaiscController c = new BaiscController(from);
		from.setOnlyController(c);
		// Jumps to Home with name CS in the parameter, so Home opens on the topics tab.
		c.jumpScreen(true, false, HomeActivity.class, p);
		HomeActivity home = next(from, HomeActivity.class).get();
		// settle() waits for the topic lists to load before the caller reads them.
		settle();
		return home;
	}

	private void signIn() {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
	}

	private void logIn(LoginActivity login) {
		((EditText) login.findViewById(R.id.userNameText)).setText("test");
		((EditText) login.findViewById(R.id.passwdText)).setText("123456");
		login.findViewById(R.id.bnLogin).performClick();
		settle();
		// Stops the test at once if the test account could not log in, before later steps depend
		// on it.
		assertTrue(ViewContent.isLogin);
	}

	private TopicDetailActivity openTopic(HomeActivity home, int listId, int row) {
		// The click goes to the item view inside the row, not to the list's item click.
		row(list(home, listId), row).findViewById(R.id.customer_listview_item).performClick();
		TopicDetailActivity d = next(home, TopicDetailActivity.class).get();
		settle();
		return d;
	}

	/** Signed in, the first current topic, 参加: the upload form. */
	private ActivityController<VideoNewActivity> openUploadForm() {
		signIn();
		TopicDetailActivity d = openTopic(home(), R.id.now_topic_list, 0);
		d.findViewById(R.id.new_video).performClick();
		settle();
		ActivityController<VideoNewActivity> form = next(d, VideoNewActivity.class);
		settle();
		return form;
	}

	private VideoDetailActivity openVideo(int row) {
		TopicDetailActivity d = openTopic(home(), R.id.now_topic_list, 0);
		ListView videos = list(d, R.id.topic_detail_view_list);
		// Unlike openTopic, this goes through the list's item-click listener, with the row's
		// position.
		videos.performItemClick(row(videos, row), row, 0);
		VideoDetailActivity v = next(d, VideoDetailActivity.class).get();
		settle();
		return v;
	}

	private void fill(Activity form, String who, String age, String from, String work, String say) {
		((EditText) form.findViewById(R.id.new_recording_person)).setText(who);
		((EditText) form.findViewById(R.id.new_recording_age)).setText(age);
		((EditText) form.findViewById(R.id.new_recording_address)).setText(from);
		((EditText) form.findViewById(R.id.new_job)).setText(work);
		((EditText) form.findViewById(R.id.new_description)).setText(say);
	}

	private void tick(Activity form, int row) {
		((CheckBox) row(list(form, R.id.new_video_list), row).findViewById(R.id.video_checkbox)).performClick();
	}

	private void commitSays(Activity form, String message) {
		form.findViewById(R.id.new_commit).performClick();
		settle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** The next screen the activity started, created and shown. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Returns the controller rather than the activity, so a test can pause and resume it, as
		// recordAVideo does.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The user's scroll ends with the list's last row in sight. */
	private static void scrolledToEnd(ListView list) {
		// setSelection brings the last row into view, layout() runs the pass that places it, and
		// the listener is then told the scroll came to rest, which is what asks for the next page.
		list.setSelection(list.getCount() - 1);
		layout();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	private static void scrollToBottom(Activity a, int scrollId) {
		layout();
		ScrollView s = (ScrollView) a.findViewById(scrollId);
		// Scrolling to the top first makes the second scroll a real change, so it is reported even
		// when the view was already at the bottom.
		s.scrollTo(0, 0);
		// The child's height is past the last possible scroll position, and ScrollView clamps it
		// to the bottom.
		s.scrollTo(0, s.getChildAt(0).getHeight());
		settle();
	}

	/** Lets the pending layout pass run. */
	private static void layout() {
		// Moves the main-looper clock by 100 ms so posted layout and scroll work runs; settle()
		// idles without moving the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static ListView list(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		assertNotNull(l);
		return l;
	}

	/** A row as the list shows it. */
	private static View row(ListView list, int position) {
		layout();
		// Child views are indexed from the first visible row, e.g. position 3 with row 1 first
		// visible is child 2; a row out of sight has no child, so the adapter builds one.
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
