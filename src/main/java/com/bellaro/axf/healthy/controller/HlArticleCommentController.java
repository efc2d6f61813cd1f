/*
 * Lists an article's comments and posts new ones. init reads articleId and smalltitle from the
 * entry ScreenParam, binds CommentAdapter to commentList and starts getBlogCommentList. The send
 * button checks login and non-blank text, disables itself and starts createBlogComment. Both
 * background methods report to CommentHandler by what: 0 and 1 for loading failure and success, 2
 * and 3 for posting success and failure. A successful post reloads the whole list from the server.
 */
package com.bellaro.axf.healthy.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.healthy.entity.HlArticleCommentEntity;
import com.bellaro.axf.ui.ScreenParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章评论: the comments of an article (ScreenParam articleId, smalltitle) and a new one from a
 * signed-in user.
 */
public class HlArticleCommentController extends BaiscController {

	private TextView hl_a_c_back;
	private TextView hl_a_c_title;
	private ListView hl_a_c_mylistview;
	private EditText hl_a_c_texbox;
	private TextView hl_a_c_button;
	private CommentAdapter adapter;
	/**
	 * The adapter reads this list, and only the handler changes it, on the UI thread. The
	 * background methods build their own list and pass it in the message.
	 */
	private List<HlArticleCommentEntity> commentList = new ArrayList<HlArticleCommentEntity>();

	private String articleId;
	private String smalltitle;

	public HlArticleCommentController(Activity activity) {
		super(activity);
	}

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
		// mHandler must exist before actionStart, because both background methods send through it.
		mHandler = new CommentHandler();
		// getSerializable returns null when the page was opened without a ScreenParam, so the cast
		// and the get calls rely on the caller always passing one.
		ScreenParam sp = (ScreenParam) getSerializable();
		articleId = sp.param.get("articleId");
		smalltitle = sp.param.get("smalltitle");

		hl_a_c_back = (TextView) activity.findViewById(R.id.hl_a_c_back);
		hl_a_c_back.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
		});
		hl_a_c_title = (TextView) activity.findViewById(R.id.hl_a_c_title);
		hl_a_c_title.setText(smalltitle);
		hl_a_c_mylistview = (ListView) activity.findViewById(R.id.hl_a_c_mylistview);
		adapter = new CommentAdapter();
		hl_a_c_mylistview.setAdapter(adapter);
		hl_a_c_texbox = (EditText) activity.findViewById(R.id.hl_a_c_texbox);
		hl_a_c_button = (TextView) activity.findViewById(R.id.hl_a_c_button);
		hl_a_c_button.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// checkIsPass is true when no user is logged in. jumpToLogin finishes this page,
				// so any text typed so far is lost.
				if (checkIsPass()) {
					// Logging in comes back to these comments.
					jumpToLogin(null);
				} else if (hl_a_c_texbox.getText().toString().trim().length() == 0) {
					showMessage("请输入评论内容！");
				} else {
					// Disabling the button blocks a second post until the handler enables it again
					// in case 2 or case 3.
					hl_a_c_button.setEnabled(false);
					showCustomProgrssDialog("");
					actionStart("createBlogComment");
				}
			}
		});

		showCustomProgrssDialog("");
		actionStart("getBlogCommentList");
	}

	/**
	 * 取得评论. Answer: data.comments [{userLoginId, createTime, content}], newest first.
	 */
	public void getBlogCommentList() {
		Message msg = new Message();
		// what starts at 0, so a null reply, a non-success answer or a caught exception all reach
		// the handler as failure.
		msg.what = 0;
		Map<String, String> param = new HashMap<String, String>();
		param.put("articleId", articleId);
		try {
			JSONObject result = executeAction("getBlogCommentList", param);
			if (result != null && "success".equals(result.getString("responseMessage"))) {
				JSONArray comments = result.getJSONObject("data").getJSONArray("comments");
				// The list is declared as ArrayList because putSerializable needs a Serializable
				// type.
				ArrayList<HlArticleCommentEntity> list = new ArrayList<HlArticleCommentEntity>();
				for (int i = 0; i < comments.length(); i++) {
					JSONObject obj = comments.getJSONObject(i);
					HlArticleCommentEntity entity = new HlArticleCommentEntity();
					// Every row gets the same local head_portrait drawable.
					entity.setHl_a_c_i_tu(R.drawable.head_portrait);
					entity.setHl_a_c_i_name(obj.getString("userLoginId"));
					entity.setHl_a_c_i_date(obj.getString("createTime"));
					entity.setHl_a_c_i_depict(obj.getString("content"));
					list.add(entity);
				}
				msg.what = 1;
				Bundle data = new Bundle();
				data.putSerializable("comments", list);
				msg.setData(data);
			}
		} catch (IOException | JSONException e) {
			ExceptionBusiness.commitException(e);
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 发表评论 of the signed-in user (the session says who).
	 */
	public void createBlogComment() {
		Message msg = new Message();
		// what starts at 3, the posting failure code. obj carries the server's errorMessage when
		// one is present; otherwise it stays null and the handler falls back to its default text.
		msg.what = 3;
		Map<String, String> param = new HashMap<String, String>();
		param.put("articleId", articleId);
		// The text is trimmed the same way as in the send button's blank check, so "  hi " is sent
		// as "hi".
		param.put("content", hl_a_c_texbox.getText().toString().trim());
		try {
			JSONObject result = executeAction("createBlogComment", param);
			if (result != null && "success".equals(result.getString("responseMessage"))) {
				msg.what = 2;
			} else if (result != null && !result.isNull("errorMessage")) {
				msg.obj = result.getString("errorMessage");
			}
		} catch (IOException | JSONException e) {
			ExceptionBusiness.commitException(e);
		}
		mHandler.sendMessage(msg);
	}

	private class CommentHandler extends AxfHandler {

		public CommentHandler() {
			super(HlArticleCommentController.this);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMessage("取得评论失败！请重新加载");
				break;
			case 1:
				// Clearing and refilling in place keeps the same list object the adapter reads, so
				// notifyDataSetChanged shows the new rows.
				commentList.clear();
				// The unchecked cast holds because getBlogCommentList stores an ArrayList of
				// HlArticleCommentEntity under the comments key.
				commentList.addAll((List<HlArticleCommentEntity>) msg.getData().getSerializable("comments"));
				adapter.notifyDataSetChanged();
				break;
			case 2:
				hl_a_c_button.setEnabled(true);
				hl_a_c_texbox.setText("");
				showMessage("评论成功！");
				// The list is reloaded from the server rather than appended to locally, so the new
				// comment appears in the server's order; no progress dialog is shown for this
				// reload.
				actionStart("getBlogCommentList");
				break;
			case 3:
				hl_a_c_button.setEnabled(true);
				showMessage(msg.obj != null ? (String) msg.obj : "评论失败！");
				break;
			}
		}
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, so nothing from an
			// earlier row carries over.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.hl_article_comment_item, parent, false);
			}
			HlArticleCommentEntity entity = commentList.get(position);
			((ImageView) convertView.findViewById(R.id.hl_a_c_i_tu)).setImageResource(entity.getHl_a_c_i_tu());
			((TextView) convertView.findViewById(R.id.hl_a_c_i_name)).setText(entity.getHl_a_c_i_name());
			((TextView) convertView.findViewById(R.id.hl_a_c_i_date)).setText(entity.getHl_a_c_i_date());
			((TextView) convertView.findViewById(R.id.hl_a_c_i_depict)).setText(entity.getHl_a_c_i_depict());
			return convertView;
		}
	}
}
