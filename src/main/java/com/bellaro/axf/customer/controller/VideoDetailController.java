/*
 * Drives a video detail screen: init reads the selected video from ViewContent.ev, fills the
 * labels, and wires up the player, the comment box, the favour button and the WeChat share
 * buttons. It then asks for the cover image by name. The work methods getCommentList,
 * commentCommit, favourcountCommit and lazeImageLoad are requested by name through actionStart and
 * connect. Each reports back with a Message whose what code the inner handler turns into view
 * updates. Comment paging keeps its state in the static fields of VideoContent. init must run
 * first, because it sets ev, the ids, the views and mHandler.
 */
package com.bellaro.axf.customer.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.controller.Util;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.component.MyListView;
import com.bellaro.axf.component.ObservableScrollView;
import com.bellaro.axf.component.ScrollViewListener;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.customer.activity.VideoDetailActivity;
import com.bellaro.axf.customer.bl.VideoBL;
import com.bellaro.axf.customer.entity.ExVideo;
import com.bellaro.axf.customer.entity.ExVideoComment;
import com.bellaro.axf.customer.util.CommentListAdapter;
import com.bellaro.axf.customer.util.VideoContent;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.ScreenUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class VideoDetailController extends  BaiscController{

	/**
	 * The video on show, taken from the shared ViewContent.ev in init; every label, request and
	 * share link reads from it.
	 */
	private ExVideo ev;
	private TextView video_recording_person;
	private TextView cs_v_d_subscribe;
	private TextView video_description;
	private TextView video_create_time;
	private ImageView topic_view_play_first;
	private VideoView topic_view_play;
	private TextView topic_view_play_img;
	/**
	 * The playback controller starts GONE and is shown only once playback is started from the
	 * description or the play overlay.
	 */
	private MediaController mc;
	private TextView video_comment;
	private TextView video_favourcount;
	private ObservableScrollView scroll_video;
	private String videoId;
	private String activityId;
	private Button comment_commit;
	private EditText edit_comment;
	private MyListView comment_list;
	private CommentListAdapter clAdapter;
	private TextView comment_list_more;
	private TextView video_detail_back;
	private IWXAPI api;//微信api接口
	private LinearLayout wechat;
	private LinearLayout sharetext;
	private LinearLayout list;
	/**
	 * Parity of share-panel clicks: even means the panel is shown next. The click handler does not
	 * change it; message code 3 does, in the handler.
	 */
	private int count = 0;
	public VideoDetailController(VideoDetailActivity activity) {
		super(activity);
	}

	/**
	 * Runs, by reflection, the public no-argument method whose name it is given. getMethod finds
	 * public methods only, so each method named in an actionStart call here must stay public, take
	 * no arguments and keep its exact name. A missing name, or an exception thrown inside the
	 * called method, is handed to ExceptionBusiness.commitException and not rethrown.
	 */
	@Override
	public void connect(String funcName) {
		try {
			Method m = this.getClass().getMethod(funcName);
			m.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		list = (LinearLayout) activity.findViewById(R.id.c_v_d_list);
		sharetext = (LinearLayout) activity.findViewById(R.id.video_detail_sharetext);
		// The share panel toggles on count: with count 0 the panel opens and code 3 makes count 1;
		// the next click sees 1, closes it and count becomes 2. mHandler is assigned further down,
		// but clicks only arrive after init has finished.
		sharetext.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				Message msg = mHandler.obtainMessage();
				switch (v.getId()) {
				case R.id.video_detail_sharetext:
					if (count%2==0) {
						list.setVisibility(View.VISIBLE);
						msg.what = 3;
						mHandler.sendMessage(msg);
					}else {
						list.setVisibility(View.GONE);
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
					
					break;
				default:
					break;
				}
			}
		});
		// The WeChat API object is kept in a field so that both share buttons can check install
		// state and send through it.
		api = WXAPIFactory.createWXAPI(activity, WeChatContent.APP_ID,true);
		ev = ViewContent.ev;
		videoId = ev.getVideoId();
		activityId = ev.getActivityId();
		activity.setTitle(ev.getRecordingPerson());
		mHandler = new VideoDetailHandler();
		
		video_detail_back = (TextView) activity.findViewById(R.id.video_detail_back);
		video_detail_back.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
		});
		
		video_recording_person = (TextView) activity.findViewById(R.id.video_recording_person);
		video_recording_person.setText(ev.getRecordingPerson());
		
		cs_v_d_subscribe = (TextView) activity.findViewById(R.id.cs_v_d_subscribe);
		StringBuffer sub = new StringBuffer();
		// Only gender "Y" maps to 男, and any other value, null included, gives 女. The line reads
		// like 男-25-job-address, with the four parts joined by "-".
		sub.append("Y".equals(ev.getGender())?"男":"女").append("-")
		.append(ev.getRecordingAge()).append("-")
		.append(ev.getJob()).append("-")
		.append(ev.getRecordingAddress());
		cs_v_d_subscribe.setText(sub.toString());
		
		video_description = (TextView) activity.findViewById(R.id.video_description);
		video_description.setText(ev.getDescription());
		// Tapping the description starts playback exactly as the play overlay does: attach and
		// show the controller, with show(0) keeping it up until hidden, start the video, then hide
		// the cover image and the overlay.
		video_description.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				mc.setMediaPlayer(topic_view_play);
    			mc.show(0);
    			topic_view_play.requestFocus();
				topic_view_play.start();
    			topic_view_play_first.setVisibility(View.INVISIBLE);
			    topic_view_play_img.setVisibility(View.INVISIBLE);
			    hideCustomProgressDialog();
			}
		});
		
		topic_view_play_first = (ImageView) activity.findViewById(R.id.topic_view_play_first);
		topic_view_play = (VideoView) activity.findViewById(R.id.topic_view_play);
		mc=new MediaController(activity); 
		mc.setVisibility(View.GONE);
		topic_view_play.setMediaController(mc);
		// String.valueOf turns a null ViewContent.http into the text "null", so the URL is always
		// the server prefix followed by the video path.
		String url = new StringBuilder(String.valueOf(ViewContent.http)).append(ev.getVideoPath()).toString();
		Uri uri = Uri.parse(url);
		topic_view_play.setVideoURI(uri);
		topic_view_play_img = (TextView) activity.findViewById(R.id.topic_view_play_img);
		topic_view_play_img.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				mc.setMediaPlayer(topic_view_play);
    			mc.show(0);
    			topic_view_play.requestFocus();
				topic_view_play.start();
    			topic_view_play_first.setVisibility(View.INVISIBLE);
			    topic_view_play_img.setVisibility(View.INVISIBLE);
			    hideCustomProgressDialog();
			}
		});
		// When playback ends, the cover and the play overlay come back, so the user can start the
		// video again by tapping.
		topic_view_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				topic_view_play_img.setVisibility(View.VISIBLE);
			    topic_view_play_first.setVisibility(View.VISIBLE);
			}
		});
		
		video_comment = (TextView) activity.findViewById(R.id.video_comment);
		video_comment.setText(ev.getCommentCount());
		// commentSize holds the total comment count; the handler compares it with the number of
		// loaded comments to decide when to hide the "more" label.
		VideoContent.commentSize = Integer.valueOf(ev.getCommentCount());
		
		video_favourcount = (TextView) activity.findViewById(R.id.video_favourcount);
		Drawable drawable = activity.getResources().getDrawable(R.drawable.xin);
		// setCompoundDrawables draws a drawable only if its bounds are already set, so the heart
		// icon is given a 60 by 60 pixel box first.
		drawable.setBounds(0, 0, 60, 60);
		video_favourcount.setCompoundDrawables(drawable, null, null, null);
		video_favourcount.setText(ev.getFavourCount());
		
		video_create_time = (TextView) activity.findViewById(R.id.video_create_time);
		video_create_time.setText(ev.getVideoCreateTime().toString());
		
		comment_commit = (Button) activity.findViewById(R.id.comment_commit);
		edit_comment = (EditText) activity.findViewById(R.id.edit_comment);
		comment_commit.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// A user who has not logged in is sent to login. Empty text only closes the
				// progress dialog, so no blank comment is posted.
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					String commentText = edit_comment.getText().toString();
					if (commentText.length() == 0) {
						hideCustomProgressDialog();
					} else {
						actionStart("commentCommit");
					}
				}
			}
		});
		
		comment_list = (MyListView) activity.findViewById(R.id.comment_list);
		clAdapter = new CommentListAdapter(this);
		comment_list.setAdapter(clAdapter);
		clAdapter.notifyDataSetChanged();
		
		comment_list_more = (TextView) activity.findViewById(R.id.comment_list_more);
		
    	scroll_video = (ObservableScrollView) activity.findViewById(R.id.scroll_video);
    	// Reaching the bottom moves to the next page index before fetching. If that page comes
    	// back empty, the handler steps the index back, so the next bottom scroll asks for the
    	// same page again.
    	scroll_video.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollTop() {}
			@Override
			public void onScrollBottom() {
				VideoContent.commentIndex++;
				actionStart("getCommentList");
			}
		});
    	
		video_favourcount.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					actionStart("favourcountCommit");
				}
			}
		});
		
		wechat = (LinearLayout) activity.findViewById(R.id.c_v_d_wechat);
		// The dialog's positive button sends to a chat (WXSceneSession) and its negative button to
		// the timeline (WXSceneTimeline). Apart from the scene, the two branches build the same
		// request.
		wechat.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("微信分享");
				builder.setMessage("请选择你的分享方式");
				builder.setPositiveButton("发送给朋友",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogDelete, int whichDelete) {
						if(!api.isWXAppInstalled()){
							showMessage("请先安装微信应用");
						}else{
						if(!api.isWXAppSupportAPI()){
							showMessage("请先更新微信应用");
						}else{
							ScreenUtil.setScreen(now);
							// The shared link carries videoId and activityId from init. The
							// thumbnail is fetched over HTTP from the video's image path and
							// converted to bytes for thumbData.
							String url =  "http://www.video-share.example/control/videoDetail?videoId="+videoId+"&activityId="+activityId;
							String videourl =  new StringBuilder(String.valueOf(ViewContent.http)).append(ev.getVideoImagePath()).toString();
							String title = ev.getDescription();
							String description = ev.getRecordingPerson()+"说"+ev.getDescription();
							WXWebpageObject webPage = new WXWebpageObject();
							webPage.webpageUrl = url;
							WXMediaMessage msg = new WXMediaMessage(webPage);
							msg.title = title;
							msg.description = description;
							Bitmap thumb = MediaUtils.getHttpBitmap(videourl);
							msg.thumbData = Util.bmpToByteArray(thumb, true);
							
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// The transaction tag is "text" plus the current time in milliseconds,
							// so each request gets its own tag.
							req.transaction = String.valueOf("text"+System.currentTimeMillis());
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;		//WXSceneSession(聊天界面),WXSceneTimeline(朋友圈),WXSceneFavorite(收藏)
							api.sendReq(req);
							hideCustomProgressDialog();
						}
						}
					}
				});
				builder.setNegativeButton("分享到朋友圈",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogDelete, int whichDelete) {
						if(!api.isWXAppInstalled()){
							showMessage("请先安装微信应用");
						}else{
						if(!api.isWXAppSupportAPI()){
							showMessage("请先更新微信应用");
						}else{
							ScreenUtil.setScreen(now);
							String url =  "http://www.video-share.example/control/videoDetail?videoId="+videoId+"&activityId="+activityId;
							String videourl =  new StringBuilder(String.valueOf(ViewContent.http)).append(ev.getVideoImagePath()).toString();
							String title = ev.getDescription();
							String description = ev.getRecordingPerson()+"说"+ev.getDescription();
							WXWebpageObject webPage = new WXWebpageObject();
							webPage.webpageUrl = url;
							WXMediaMessage msg = new WXMediaMessage(webPage);
							msg.title = title;
							msg.description = description;
							Bitmap thumb = MediaUtils.getHttpBitmap(videourl);
							msg.thumbData = Util.bmpToByteArray(thumb, true);
							
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = String.valueOf("text"+System.currentTimeMillis());
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;	//WXSceneSession(聊天界面),WXSceneTimeline(朋友圈),WXSceneFavorite(收藏)
							api.sendReq(req);
							hideCustomProgressDialog();
						}
						}
					}
				});
				
				builder.show();			
			}
		});
		// Without a login the favour button stays disabled, so its click listener cannot fire.
		if (!ViewContent.isLogin) {
			video_favourcount.setEnabled(false);
		}
		// The cover image is requested last, after every view it touches has been found.
		actionStart("lazeImageLoad");
	}
	/**
	 * Fetches comments for videoId and passes them to the handler as code 0. A missing fCount
	 * becomes 0, so the handler's getInt always reads a set value.
	 */
	public void getCommentList() {
		Map<String,Object> resultMap = VideoBL.getVideoCommentList(videoId);
		ArrayList<ExVideoComment> clist = (ArrayList<ExVideoComment>) resultMap.get("commonList");
		Integer favourCount = (Integer) resultMap.get("fCount");
		if(favourCount == null){
			favourCount = new Integer(0);
		}
		Message message = new Message();
		message.what = 0;
		Bundle bundle = new Bundle();
		bundle.putSerializable("comment_list", clist);
		bundle.putInt("fCount",favourCount);
		message.setData(bundle);
		mHandler.sendMessage(message);

	}
	/**
	 * Resets paging to the first page, clears the loaded comments, fetches again and scrolls to
	 * the top. post queues the scroll behind the view's pending work so that it runs after the
	 * list changes.
	 */
	public void initCommentList() {
		VideoContent.commentIndex = 0;
		VideoContent.videoCommentlist.clear();
		actionStart("getCommentList");
		scroll_video.post(new Runnable() {
			@Override
			public void run() {
				((ScrollView)(activity.findViewById(R.id.scroll_video))).smoothScrollTo(0, 0);
			}
		});
	}
	/**
	 * Posts the typed text as a comment by ViewContent.username on this video and activity. The
	 * server's reply goes to the handler as code 1.
	 */
	public void commentCommit() {
		ExVideoComment comment = new ExVideoComment();
		String commentText = edit_comment.getText().toString();
		comment.setActivityId(ev.getActivityId());
		comment.setVideoId(ev.getVideoId());
		comment.setCommentUserLoginId(ViewContent.username);
		comment.setDescription(commentText);
		ExVideoComment result = VideoBL.insertComment(comment);
		Message message = new Message();
		message.what = 1;
		Bundle bundle = new Bundle();
		bundle.putSerializable("comment_bean", result);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	/**
	 * Records a favour for this video. A reply is sent to the handler as code 2 only when the
	 * returned favour count is neither null nor empty; otherwise nothing on screen changes.
	 */
	public void favourcountCommit() {
		ExVideo evp = new ExVideo();
		evp.setActivityId(ev.getActivityId());
		evp.setVideoId(ev.getVideoId());
		ExVideo result = VideoBL.favourcountCommit(evp);
		if(result.getFavourCount() != null && !"".equals(result.getFavourCount())){
			Message message = new Message();
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putSerializable("video_bean", result);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}
	/**
	 * Shows the fetched cover bitmap, or the built-in action drawable when the fetch returns null.
	 */
	public void lazeImageLoad(){
		String url = new StringBuilder(String.valueOf(ViewContent.http)).append(ev.getVideoImagePath()).toString();
		Bitmap bp = MediaUtils.getHttpBitmap(url);
		if(bp!=null){
			topic_view_play_first.setImageBitmap(bp);
		}else{
			topic_view_play_first.setImageDrawable(activity.getResources().getDrawable(R.drawable.action));
		}
	}
	/**
	 * Receives the result codes sent in this class: 0 for a comment page, 1 for a posted comment,
	 * 2 for a recorded favour, 3 for a share-panel toggle.
	 */
	private class VideoDetailHandler extends  AxfHandler{

		public VideoDetailHandler() {
			super(VideoDetailController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch(msg.what){
			case 0:{
				comment_list.setFocusable(true);
				ArrayList<ExVideoComment> clist = (ArrayList<ExVideoComment>) msg.getData().getSerializable("comment_list");
				// The favour state is read only from the first page's reply: with a favour count
				// above 0 the button is disabled.
				if(VideoContent.commentIndex == 0){
					int fCount = msg.getData().getInt("fCount");
					if(fCount > 0){
						video_favourcount.setEnabled(false);
					}
				}
				if(clist.size() == 0 && VideoContent.commentIndex > 0){//已经没有可加载的了
					VideoContent.commentIndex--;
				}
				// Pages are appended to the shared list and the adapter is refreshed. Once the
				// loaded count equals commentSize, the "more" label is hidden; with 20 comments
				// and two pages of 10, it hides after the second page.
				VideoContent.videoCommentlist.addAll(clist);
				clAdapter.notifyDataSetChanged();
				if(VideoContent.commentSize == VideoContent.videoCommentlist.size()){
					comment_list_more.setVisibility(View.INVISIBLE);
				}
				break;}
			case 1:{
				ExVideoComment result = (ExVideoComment) msg.getData().getSerializable("comment_bean");
				// A non-empty commentId marks a comment the server accepted; without one, the list
				// and the count label stay as they are.
				if(result.getCommentId() != null && !"".equals(result.getCommentId())){
					// The list is loaded again from the first page into a cleared list, so every
					// comment, the new one too, shows once.
					VideoContent.commentIndex = 0;
					VideoContent.videoCommentlist.clear();
					clAdapter.notifyDataSetChanged();
					actionStart("getCommentList");
					// The count label is set from VideoContent.commentSize.
					video_comment.setText(String.valueOf(VideoContent.commentSize));
				}
				break;}
			case 2:{
				ExVideo evp = (ExVideo) msg.getData().getSerializable("video_bean");
				int fCount = Integer.valueOf(video_favourcount.getText().toString());
				fCount++;
				// The label shows the count the server returned. Disabling the button keeps one
				// session from favouring the same video again.
				video_favourcount.setText(String.valueOf(evp.getFavourCount()));
				video_favourcount.setEnabled(false);
				break;}
			case 3:{
				// Flips count's parity, so the next share-panel click does the opposite of this
				// one.
				count++;
				break;}
			}
		}
	}
}
