/*
 * Shows one video article. init reads articleId and smalltitle from the entry ScreenParam, sets up
 * the WebView with JavaScript enabled and starts getBlogDetail on a background thread. That method
 * sends the title, the time and, when present, the video page URL in message 1 (0 on failure) to
 * VideoDetailHandler. The handler fills the text views and loads the URL on the UI thread.
 */
package com.bellaro.axf.healthy.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康卫视视频详情: the video article (ScreenParam articleId, smalltitle) with its video page
 * (the article's exOutVideoUrl) in a WebView.
 */
public class HealthyVideoDetailController extends BaiscController {

	/** The video page; the activity reloads it on pause to stop the playing. */
	public WebView video;

	private ImageView back_image;
	private TextView content_title;
	private TextView timetext;
	private TextView label_content;

	private String articleId;
	private String smalltitle;

	public HealthyVideoDetailController(Activity activity) {
		super(activity);
	}

	/**
	 * This override sends reflection failures, including exceptions thrown by the invoked method,
	 * to ExceptionBusiness.commitException instead of the log.
	 */
	@Override
	public void connect(String methodName) {
		try {
			getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		// mHandler must exist before actionStart, because getBlogDetail sends through it from the
		// background thread.
		mHandler = new VideoDetailHandler();
		// getSerializable returns null when the page was opened without a ScreenParam, so the cast
		// and the get calls rely on the caller always passing one.
		ScreenParam sp = (ScreenParam) getSerializable();
		articleId = sp.param.get("articleId");
		smalltitle = sp.param.get("smalltitle");

		back_image = (ImageView) activity.findViewById(R.id.back_image);
		back_image.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
		});
		content_title = (TextView) activity.findViewById(R.id.content_title);
		timetext = (TextView) activity.findViewById(R.id.timetext);
		label_content = (TextView) activity.findViewById(R.id.label_content);
		label_content.setText(smalltitle);

		video = (WebView) activity.findViewById(R.id.video);
		video.getSettings().setJavaScriptEnabled(true);
		// The page's own player needs a chrome client; its links stay in this view.
		video.setWebChromeClient(new WebChromeClient());
		video.setWebViewClient(new WebViewClient());

		showCustomProgrssDialog("");
		actionStart("getBlogDetail");
	}

	/**
	 * 取得文章. Answer: data.article {articleName, createTime, exOutVideoUrl}.
	 */
	public void getBlogDetail() {
		Message msg = new Message();
		// what starts at 0, so a null reply, a non-success answer or a caught exception all reach
		// the handler as failure.
		msg.what = 0;
		Map<String, String> param = new HashMap<String, String>();
		param.put("articleId", articleId);
		try {
			JSONObject result = executeAction("getBlogDetail", param);
			if (result != null && "success".equals(result.getString("responseMessage"))) {
				JSONObject article = result.getJSONObject("data").getJSONObject("article");
				Bundle data = new Bundle();
				data.putString("title", article.getString("articleName"));
				data.putString("time", article.getString("createTime"));
				// isNull is true for a missing key as well as for JSON null. An article without a
				// video therefore still sends message 1 with no url, and the handler leaves the
				// WebView unloaded.
				if (!article.isNull("exOutVideoUrl")) {
					String url = article.getString("exOutVideoUrl");
					// A page of the app's own server may come as a path.
					if (url.startsWith("/")) {
						// For example, /video/1.html becomes ViewContent.http followed by
						// /video/1.html; a URL with a scheme passes through unchanged.
						url = ViewContent.http + url;
					}
					data.putString("url", url);
				}
				msg.what = 1;
				msg.setData(data);
			}
		} catch (IOException | JSONException e) {
			// Only IOException and JSONException are caught. Any other exception escapes to
			// connect, and no message is sent.
			ExceptionBusiness.commitException(e);
		}
		mHandler.sendMessage(msg);
	}

	private class VideoDetailHandler extends AxfHandler {

		public VideoDetailHandler() {
			super(HealthyVideoDetailController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMessage("取得视频失败！请重新加载");
				break;
			case 1:
				Bundle data = msg.getData();
				content_title.setText(data.getString("title"));
				timetext.setText(data.getString("time"));
				String url = data.getString("url");
				if (url != null) {
					// loadUrl runs here on the UI thread, where the WebView was created.
					video.loadUrl(url);
				}
				break;
			}
		}
	}
}
