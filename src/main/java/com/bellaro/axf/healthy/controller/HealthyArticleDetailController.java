/*
 * Shows one article. init reads articleId and smalltitle from the entry ScreenParam, wires the
 * back and comment buttons, shows a progress dialog and starts getBlogDetail on a background
 * thread. That method fetches the article and also downloads its header picture, then posts
 * message 1 with a Bundle, or 0 on failure, to ArticleDetailHandler. The handler fills the views
 * on the UI thread.
 */
package com.bellaro.axf.healthy.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.healthy.activity.HlArticleDetailCommentActivity;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.ScreenParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情: the article (ScreenParam articleId, smalltitle = its type's name) with its title,
 * time, picture and content, and the way to its comments.
 */
public class HealthyArticleDetailController extends BaiscController {

	private ImageView back_image;
	private TextView content_title;
	private TextView article_time;
	private TextView keyword;
	private ImageView article_image;
	private TextView article_content;
	private TextView comment;

	private String articleId;
	private String smalltitle;

	public HealthyArticleDetailController(Activity activity) {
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
		mHandler = new ArticleDetailHandler();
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
		article_time = (TextView) activity.findViewById(R.id.article_time);
		keyword = (TextView) activity.findViewById(R.id.keyword);
		keyword.setText(smalltitle);
		article_image = (ImageView) activity.findViewById(R.id.article_image);
		article_content = (TextView) activity.findViewById(R.id.article_content);
		comment = (TextView) activity.findViewById(R.id.comment);
		comment.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				ScreenParam param = new ScreenParam();
				param.param.put("articleId", articleId);
				param.param.put("smalltitle", smalltitle);
				// This screen is kept, so back on the comments returns to this article.
				jumpScreen(true, true, HlArticleDetailCommentActivity.class, param);
			}
		});

		showCustomProgrssDialog("");
		actionStart("getBlogDetail");
	}

	/**
	 * 取得文章. Answer: data.article {articleName, createTime, exHeaderPicture, content}.
	 */
	public void getBlogDetail() {
		// what starts at 0, so a null reply, a non-success answer or a caught exception all reach
		// the handler as failure. It becomes 1 only after every field has been read.
		Message msg = new Message();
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
				// org.json's isNull is true for a missing key as well as for JSON null, and both
				// become an empty string, which the handler then passes to Html.fromHtml.
				data.putString("content", article.isNull("content") ? "" : article.getString("content"));
				if (!article.isNull("exHeaderPicture")) {
					// The picture is fetched here on the background thread and travels in the
					// Bundle as a Parcelable. Its path is appended to ViewContent.http, so
					// /img/a.jpg becomes <http>/img/a.jpg.
					Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http + article.getString("exHeaderPicture"));
					data.putParcelable("picture", bitmap);
				}
				msg.what = 1;
				msg.setData(data);
			}
		} catch (IOException | JSONException e) {
			ExceptionBusiness.commitException(e);
		}
		mHandler.sendMessage(msg);
	}

	private class ArticleDetailHandler extends AxfHandler {

		public ArticleDetailHandler() {
			super(HealthyArticleDetailController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On failure only a toast appears; the views keep their layout defaults.
				showMessage("取得文章失败！请重新加载");
				break;
			case 1:
				Bundle data = msg.getData();
				content_title.setText(data.getString("title"));
				article_time.setText(data.getString("time"));
				article_content.setText(Html.fromHtml(data.getString("content")));
				Bitmap bitmap = data.getParcelable("picture");
				// With no picture, the image view is set to GONE, so it takes up no space.
				if (bitmap != null) {
					article_image.setImageBitmap(bitmap);
					article_image.setVisibility(View.VISIBLE);
				} else {
					article_image.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
}
