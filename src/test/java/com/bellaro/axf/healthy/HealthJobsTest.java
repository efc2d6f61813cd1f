package com.bellaro.axf.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.healthy.activity.HealthyArticleDetailActivity;
import com.bellaro.axf.healthy.activity.HealthyVideoDetailActivity;
import com.bellaro.axf.healthy.activity.HlArticleDetailCommentActivity;
import com.bellaro.axf.ui.ScreenParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Jobs H1–H4: health articles from Home's 健康之路 tab, against the server stand-in. */
public class HealthJobsTest extends AxfTestBase {

	/** Home (opened with intent, or fresh when null) showing the health tab after a tap on it. */
	private HomeActivity healthTab(Intent intent) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		settle();
		// The tap on the tab's radio button switches Home to the health page; the settle after it
		// waits for the article list to load before callers read it.
		home.findViewById(R.id.healthy_the_road).performClick();
		settle();
		return home;
	}

	private static ListView articles(Activity a) {
		return (ListView) a.findViewById(R.id.hl_a_l_mylistview);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no recycled view, so it works for positions the
		// ListView has not laid out; the row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the row (the user taps it) and returns the screen the app starts. */
	private static Intent open(HomeActivity home, int position) {
		ListView list = articles(home);
		// Goes through the list's item-click listener as a tap would; opening an article finishes
		// Home, and the intent is returned unlaunched so each test builds the next screen itself.
		list.performItemClick(row(list, position), position, 0);
		assertTrue(home.isFinishing());
		return shadowOf(home).getNextStartedActivity();
	}

	/** The list scrolled to its end and left at rest, twice (the first stop only arms paging). */
	private static void restAtBottom(ListView list) {
		// A 480x20000 pixel layout makes every loaded row fit at once, so the scroll listener can
		// see that the last row is visible.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		// The listener is read from AbsListView's private field and called directly, because
		// nothing public reports a scroll that comes to rest.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Two idle reports are sent: the first only arms paging and the second asks for the next
		// page, whose answer settle then waits for.
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** H1: all types newest first, a video article marked, the next page on scrolling, then one type. */
	@Test
	public void articleListByType() {
		HomeActivity home = healthTab(null);
		ListView list = articles(home);
		// The first page holds 5 articles; after one page more the list has 7 (5 + 2), which is
		// all the server has.
		assertEquals(5, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("早餐吃什么更健康", text(first, R.id.hl_a_l_i_boss));
		assertEquals("饮食", text(first, R.id.hl_a_l_i_smallbeer));
		// the picture from the server, scaled to 200x200 (the bundled fallback is 64x64)
		assertEquals(200, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.hl_a_l_i_tu)).getDrawable())
				.getBitmap().getWidth());
		// Row 3 is the video article: its picture is the bundled avideo drawable, checked by the
		// resource id the shadow recorded, not by a downloaded bitmap.
		View video = row(list, 3);
		assertEquals("健步走的正确姿势", text(video, R.id.hl_a_l_i_boss));
		assertEquals(R.drawable.avideo, shadowOf(((ImageView) video.findViewById(R.id.hl_a_l_i_tu)).getDrawable())
				.getCreatedFromResId());

		restAtBottom(list);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("办公室拉伸操", text(row(list, 6), R.id.hl_a_l_i_boss));
		restAtBottom(list); // all 7 of 7 loaded: no further page is asked for
		assertEquals(7, list.getAdapter().getCount());
		// The second scroll must not have asked for a page the server has none of, which would
		// have shown this failure toast.
		assertFalse(ShadowToast.showedToast("取得列表失败！请重新加载"));

		// The type button shows the type list; entry 2 is 健康卫视 with its count of 2, and choosing
		// it hides the list and reloads only that type's two articles.
		home.findViewById(R.id.hl_a_l_button).performClick();
		ListView types = (ListView) home.findViewById(R.id.hl_a_l_smalllistview);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals("健康卫视(2)", text(row(types, 2), R.id.hl_a_l_s_wenzi));
		types.performItemClick(row(types, 2), 2, 0);
		settle();
		assertEquals(View.GONE, types.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("健步走的正确姿势", text(row(list, 0), R.id.hl_a_l_i_boss));
		assertEquals("办公室拉伸操", text(row(list, 1), R.id.hl_a_l_i_boss));
	}

	/** H2: a text article shows its title, time, type, picture and content; back returns to the health tab. */
	@Test
	public void articleDetailAndBack() {
		// Position 0 is the text article, so the started screen is the text detail page.
		Intent intent = open(healthTab(null), 0);
		assertEquals(HealthyArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		HealthyArticleDetailActivity a = Robolectric.buildActivity(HealthyArticleDetailActivity.class, intent).setup().get();
		settle();
		View root = a.getWindow().getDecorView();
		assertEquals("早餐吃什么更健康", text(root, R.id.content_title));
		assertEquals("2015-07-08 09:00:00", text(root, R.id.article_time));
		assertEquals("饮食", text(root, R.id.keyword));
		assertTrue(text(root, R.id.article_content).contains("燕麦粥"));
		ImageView picture = (ImageView) a.findViewById(R.id.article_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(picture.getDrawable());

		a.findViewById(R.id.back_image).performClick();
		// Back starts Home with an intent rather than only finishing; that Home opens on the
		// health tab with the first page of 5, and nothing may remain on the screen stack.
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
		settle();
		assertTrue(((RadioButton) home.findViewById(R.id.healthy_the_road)).isChecked());
		assertEquals(5, articles(home).getAdapter().getCount());
		assertNull("stale screen left on the stack", com.bellaro.axf.ui.ScreenUtil.getScreen(false));
	}

	/** H3: an article's comments from its detail; posting asks for log-in first, then the new comment is listed first. */
	@Test
	public void commentsListAndPostWhenSignedIn() {
		// A bare BasicActivity with its own BaiscController opens the article through jumpScreen,
		// so the detail receives articleId and smalltitle in a ScreenParam the way the app passes
		// them.
		BasicActivity sender = Robolectric.buildActivity(BasicActivity.class).setup().get();
		BaiscController c = new BaiscController(sender);
		sender.setOnlyController(c);
		ScreenParam sp = new ScreenParam();
		sp.param.put("articleId", "HA_1001");
		sp.param.put("smalltitle", "饮食");
		c.jumpScreen(false, true, HealthyArticleDetailActivity.class, sp);
		HealthyArticleDetailActivity detail = Robolectric
				.buildActivity(HealthyArticleDetailActivity.class, shadowOf(sender).getNextStartedActivity()).setup().get();
		settle();
		detail.findViewById(R.id.comment).performClick();
		Intent toComments = shadowOf(detail).getNextStartedActivity();
		assertEquals(HlArticleDetailCommentActivity.class.getName(), toComments.getComponent().getClassName());

		HlArticleDetailCommentActivity comments = Robolectric.buildActivity(HlArticleDetailCommentActivity.class, toComments)
				.setup().get();
		settle();
		ListView list = (ListView) comments.findViewById(R.id.hl_a_c_mylistview);
		// The article starts with one stored comment, by staff, and the comments screen takes its
		// title from smalltitle.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("staff", text(row(list, 0), R.id.hl_a_c_i_name));
		assertEquals("饮食", text(comments.getWindow().getDecorView(), R.id.hl_a_c_title));

		((EditText) comments.findViewById(R.id.hl_a_c_texbox)).setText("试试看");
		// Posting while signed out starts the login screen instead of sending the comment.
		comments.findViewById(R.id.hl_a_c_button).performClick();
		Intent toLogin = shadowOf(comments).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.userNameText)).setText("test");
		((EditText) login.findViewById(R.id.passwdText)).setText("123456");
		login.findViewById(R.id.bnLogin).performClick();
		settle();

		// After signing in, the login screen starts the comments screen again, which is rebuilt
		// from that intent before posting a second time.
		Intent again = shadowOf(login).getNextStartedActivity();
		assertEquals(HlArticleDetailCommentActivity.class.getName(), again.getComponent().getClassName());
		comments = Robolectric.buildActivity(HlArticleDetailCommentActivity.class, again).setup().get();
		settle();
		((EditText) comments.findViewById(R.id.hl_a_c_texbox)).setText("早餐很重要");
		comments.findViewById(R.id.hl_a_c_button).performClick();
		settle();
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		list = (ListView) comments.findViewById(R.id.hl_a_c_mylistview);
		// The new comment is listed first, the count goes from 1 to 2, and the text box is
		// emptied.
		assertEquals(2, list.getAdapter().getCount());
		View mine = row(list, 0);
		assertEquals("test", text(mine, R.id.hl_a_c_i_name));
		assertEquals("早餐很重要", text(mine, R.id.hl_a_c_i_depict));
		assertEquals("", ((EditText) comments.findViewById(R.id.hl_a_c_texbox)).getText().toString());

		// back: comments → the article → the sender
		comments.findViewById(R.id.hl_a_c_back).performClick();
		// Back from the comments screen starts the article detail again.
		assertEquals(HealthyArticleDetailActivity.class.getName(),
				shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
	}

	/** H4: a video article opens its video page, which this machine's server serves. */
	@Test
	public void healthVideoLoadsItsPage() throws Exception {
		Intent intent = open(healthTab(null), 3);
		assertEquals(HealthyVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is kept so the activity can be paused at the end of the test.
		ActivityController<HealthyVideoDetailActivity> ac = Robolectric.buildActivity(HealthyVideoDetailActivity.class, intent)
				.setup();
		settle();
		HealthyVideoDetailActivity a = ac.get();
		assertEquals("健步走的正确姿势", text(a.getWindow().getDecorView(), R.id.content_title));
		assertEquals("健康卫视", text(a.getWindow().getDecorView(), R.id.label_content));
		String page = shadowOf((WebView) a.findViewById(R.id.video)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/health/player.html?clip=walk", page);
		HttpURLConnection http = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, http.getResponseCode());
		try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			assertTrue(s.useDelimiter("\\A").next().contains("<canvas"));
		}
		// Pauses the screen so its onPause runs before the base class's @After settle waits for
		// the remaining work.
		ac.pause();
	}
}
