/*
 * Shows the detail screen of one activity, taken from the static ViewContent.exa, then fills it
 * through background steps whose results reach TopicDetailHandler as messages keyed by what. init
 * wires the views and listeners and ends by starting initTupian. Message 0 reveals the video list.
 * Each scroll to the bottom bumps VideoContent.videoIndex and runs getViewList, whose message 1
 * appends a page to TopicPanelContent.videoList and starts lazyImageLoad. lazyImageLoad and
 * message 3 then alternate to fetch one thumbnail per video. The new-video button runs checkLogin,
 * whose message 2 either shows a notice or opens the upload screen.
 */
package com.bellaro.axf.customer.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.ObservableScrollView;
import com.bellaro.axf.component.ScrollViewListener;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.customer.activity.TopicDetailActivity;
import com.bellaro.axf.customer.activity.VideoDetailActivity;
import com.bellaro.axf.customer.activity.VideoNewActivity;
import com.bellaro.axf.customer.bl.TopicPanelBL;
import com.bellaro.axf.customer.entity.ExActivity;
import com.bellaro.axf.customer.entity.ExVideo;
import com.bellaro.axf.customer.util.TopicDetailViewListAdapter;
import com.bellaro.axf.customer.util.TopicPanelContent;
import com.bellaro.axf.customer.util.VideoContent;
import com.bellaro.axf.customer.util.ViewsItemClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.ScreenParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopicDetailController extends BaiscController {

	private ListView lvViewList;
	private TopicDetailViewListAdapter adapter;
	private TextView tvActivityName;
	private TextView tvActivityDate;
	private TextView tvActivityDetail;
	/**
	 * Collapsed and full plain-text forms of the description, swapped by the topic_detail_more
	 * toggle.
	 */
	private String tvActivityDetailShortText;
	private String tvActivityDetailLongText;
	private ImageView ivTupian;
	private String activityId;
	private ObservableScrollView scroll_view;
	private TextView view_list_more;
	private TextView tvActivityEndding;
	private TextView topic_detail_more;
	private Button new_video;
	private LinearLayout endingLayout;
	
	private TextView topic_detail_back;
	
	/**
	 * Index into TopicPanelContent.videoList of the video whose thumbnail lazyImageLoad fetches
	 * next.
	 */
	private int videoIndexStart;
	private int videoIndexEnd;
	
	/*构造方法*/
	public TopicDetailController(TopicDetailActivity activity) {
		super(activity);
	}

	@Override
	public void init() {
		
		// Everything below reads this shared entity, so ViewContent.exa must be set before the
		// screen is built.
		ExActivity exa = ViewContent.exa;
		videoIndexStart = 0;
		videoIndexEnd = 0;
		VideoContent.bitMap.clear();
		
		topic_detail_back = (TextView)activity.findViewById(R.id.topic_detail_back);
		topic_detail_back.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View arg0) {
				super.onClick(arg0);
				jumpBackScreen();
			}
		});
		activityId = exa.getActivityId();
		activity.setTitle(exa.getActivityName());
		
		tvActivityName = (TextView) activity.findViewById(R.id.topic_detail_activity_name);
		tvActivityName.setText(exa.getActivityName());
		
		String activityDate = "";
		// Activities of type ACT_SPECIAL show a fixed label instead of a from–thru date range.
		if ("ACT_SPECIAL".equals(exa.getActivityTypeId())) {
			activityDate += "永久";
		} else {
			activityDate += exa.getFromDate().toString() + "～" + exa.getThruDate().toString();
		}
		tvActivityDate = (TextView) activity.findViewById(R.id.topic_detail_activity_date);
		tvActivityDate.setText(activityDate);
		
		tvActivityDetail = (TextView) activity.findViewById(R.id.topic_detail_activity_detail);
		// Html.fromHtml strips the markup, so the length test below counts visible characters
		// only.
		tvActivityDetailLongText = Html.fromHtml(exa.getDescription()).toString();
		topic_detail_more = (TextView)activity.findViewById(R.id.topic_detail_more);
		// For example, a 45-character text shows its first 27 characters plus "...", which is 30
		// in all. Text of 30 characters or fewer is shown whole, and the toggle is hidden.
		if (tvActivityDetailLongText.length() > 30) {
			tvActivityDetailShortText = tvActivityDetailLongText.substring(0, 27) + "...";
			
		} else {
			tvActivityDetailShortText = tvActivityDetailLongText;
			topic_detail_more.setVisibility(View.GONE);
		}
		tvActivityDetail.setText(tvActivityDetailShortText);
		topic_detail_more.setOnClickListener(new VibratorClickListener(this){
			// Per-listener state: false while the short text is displayed, flipped on every click.
			private boolean openFlg = false;
			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if(openFlg){
					tvActivityDetail.setText(tvActivityDetailShortText);
					Drawable drawable = activity.getResources().getDrawable(R.drawable.open);
				    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				    topic_detail_more.setCompoundDrawables(null, null, drawable, null); 
					topic_detail_more.setText("打开");
					
					openFlg = false;
				}else{
					tvActivityDetail.setText(tvActivityDetailLongText);
					Drawable drawable = activity.getResources().getDrawable(R.drawable.close); 
				    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				    topic_detail_more.setCompoundDrawables(null, null, drawable, null); 
					topic_detail_more.setText("收起");
					
					openFlg = true;
				}
				
				hideCustomProgressDialog();
			}
			
		});
		
		scroll_view = (ObservableScrollView) activity.findViewById(R.id.scroll_view);
		view_list_more = (TextView) activity.findViewById(R.id.view_list_more);
		
		ivTupian = (ImageView) activity.findViewById(R.id.topic_tetail_tupian);
		
		// The handler must exist before any background step runs, because each of them posts to
		// mHandler; initTupian is started only at the end of init.
		mHandler = new TopicDetailHandler();
		
		lvViewList = (ListView) activity.findViewById(R.id.topic_detail_view_list);
		// The list stays invisible until message 0 reports that the header image step has
		// finished.
		lvViewList.setVisibility(View.INVISIBLE);
		adapter = new TopicDetailViewListAdapter(this);
		lvViewList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		scroll_view.setScrollViewListener(new ScrollViewListener() {
			public void onScrollTop() {
			}
			public void onScrollBottom() {
				// Each bottom reach requests the next page; the handler undoes this increment when
				// the page comes back empty.
				VideoContent.videoIndex++;
				actionStart("getViewList");
			}
		});
		
		new_video = (Button)activity.findViewById(R.id.new_video);
		// A closed activity shows its conclusion and collapses the new-video button to zero
		// height. Any other status collapses the ending layout instead.
		if("ACT_CLOSED".equals(exa.getActivityStatusId())) {
			
			tvActivityEndding = (TextView) activity.findViewById(R.id.topic_detail_activity_endding);
			tvActivityEndding.setText(Html.fromHtml(exa.getConclusion()));
			ViewGroup.LayoutParams params = new_video.getLayoutParams();
			params.height = 0;
			new_video.setLayoutParams(params);
			
		} else {
			endingLayout = (LinearLayout)activity.findViewById(R.id.layout_ending);
			ViewGroup.LayoutParams params = endingLayout.getLayoutParams();
			params.height = 0;
			endingLayout.setLayoutParams(params);
		}
		new_video.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View arg0) {
				super.onClick(arg0);
				// Guests get a dialog: cancel only hides the progress dialog, and confirm jumps to
				// the login screen.
				if(!ViewContent.isLogin){
					AlertDialogComponent adc = new AlertDialogComponent(activity, 
							"您还没有登录！点击【确定】登录；点击【取消】继续以游客身份浏览；", ViewContent.INF_I, 
							new AlertDialogComponent.InfButtonClickListener(){
								@Override
								public void cancel() {
									hideCustomProgressDialog();
								}
								@Override
								public void confirm() {
									jumpToLogin(null);
								}
					});
					adc.show();
				}else{
					actionStart("checkLogin");
				}
			}
		});
		
		actionStart("initTupian");
	}

	/**
	 * 线程的执行方法.
	 * @param methodName 方法名称
	 */
	@Override
	public void connect(String methodName) {
		// Runs the public no-argument method with this name on this controller. The names passed
		// to actionStart must therefore match such methods. Any failure, including a missing
		// method, goes to ExceptionBusiness.commitException instead of propagating.
		try{
			getClass().getMethod(methodName).invoke(this);
		}catch(Exception e){
			ExceptionBusiness.commitException(e);
		}
	}

	public void initTupian() {
		
		// The image path is relative to ViewContent.http; if that download yields null, a fixed
		// fallback image is fetched.
		String imgUrl = ViewContent.http + ViewContent.exa.getPhoneImagePath();
		Bitmap bitmap = MediaUtils.getHttpBitmap(imgUrl);
		if (bitmap == null) {
			
			bitmap = MediaUtils.getHttpBitmap("http://pic1.ooopic.com/uploadfilepic/shiliang/2008-12-08/OOOPIC_wiplm_2008120812f771f7716a84e5.jpg");
		}
		Message message = new Message();
		message.what = 0;
		Bundle b = new Bundle();
		// The bitmap travels to the handler in the Bundle under "tupian"; a null value is allowed.
		b.putParcelable("tupian", bitmap);
		message.setData(b);
		mHandler.sendMessage(message);
	}

	private class TopicDetailHandler extends AxfHandler {

		public TopicDetailHandler() {
			super(TopicDetailController.this);
		}

		public void childHandlerMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Bitmap bitmap = msg.getData().getParcelable("tupian");
				if (bitmap != null) {
					ivTupian.setImageBitmap(bitmap);
				}
				// The list and the "more" label are revealed even when no image could be loaded.
				lvViewList.setVisibility(View.VISIBLE);
				view_list_more.setVisibility(View.VISIBLE);
				break;
			case 1:
				lvViewList.setFocusable(true);
				@SuppressWarnings("unchecked")
				ArrayList<ExVideo> list = (ArrayList<ExVideo>) msg.getData().getSerializable("view_list");
				if (list.size() > 0) {
					TopicPanelContent.videoList.addAll(list);
					
					//动态计算listview的高度
					View item = adapter.getView(0, null, lvViewList);  
					item.measure(0, 0);  
					int height = item.getMeasuredHeight();
					
					int totalHeight = height * adapter.getCount();  
					ViewGroup.LayoutParams params = lvViewList.getLayoutParams();  
					params.height = totalHeight + (lvViewList.getDividerHeight() * (adapter.getCount()-1));  
					lvViewList.setLayoutParams(params); 
					lvViewList.setOnItemClickListener(new ViewsItemClickListener(TopicDetailController.this));
					adapter.notifyDataSetChanged();
				} else {
					// An empty page undoes the scroll increment, never going below 0, and hides
					// the "more" label because nothing further remains.
					if (VideoContent.videoIndex > 0) {
						VideoContent.videoIndex--;
					}
					view_list_more.setVisibility(View.INVISIBLE);
				}
				
				// Thumbnail loading restarts after every page, whether or not the page held any
				// videos.
				actionStart("lazyImageLoad");
				break;
			case 2:
				@SuppressWarnings("unchecked")
				ArrayList<ExVideo> list_result = (ArrayList<ExVideo>) msg.getData().getSerializable("list_result");
				// Any video already posted by this user for the activity blocks a second entry;
				// otherwise the upload screen opens.
				if (list_result.size() > 0) {
					showMessage("你已经参加过这个活动啦！");
				} else {
					jumpToVideoNew();
				}
				break;
			case 3:
				adapter.notifyDataSetChanged();
				// Loading chains here: each thumbnail refreshes the adapter, then advances
				// videoIndexStart until the last video in the list is reached.
				if (videoIndexStart < (TopicPanelContent.videoList.size() - 1)) {
					videoIndexStart++;
					actionStart("lazyImageLoad");
				}
				break;
			default:
				break;
			}

		}
	}
	
	public void getViewList() {
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("activityId", activityId));
		// Paging uses the shared page size and page index. An empty userLoginId asks for the
		// videos of every user for the activity.
		nvps.add(new BasicNameValuePair("VIEW_SIZE", String.valueOf(VideoContent.videoPageSize)));
		nvps.add(new BasicNameValuePair("VIEW_INDEX", String.valueOf(VideoContent.videoIndex)));
		nvps.add(new BasicNameValuePair("userLoginId", ""));
		ExActivity eaBean = TopicPanelBL.getVideosByActivityId(nvps);
		@SuppressWarnings("unchecked")
		ArrayList<ExVideo> list = (ArrayList<ExVideo>) eaBean.getVideoList();
		Message message = new Message();
		message.what = 1;
		Bundle b = new Bundle();
		b.putSerializable("view_list", list);
		message.setData(b);
		mHandler.sendMessage(message);
	}
	
	public void jumpToVideoDetail(int position){
		
		// position indexes TopicPanelContent.videoList; the chosen video is passed to the detail
		// screen through ViewContent.ev.
		ExVideo ev = TopicPanelContent.videoList.get(position);
		ViewContent.ev = ev;
		
		super.jumpScreen(true, true, VideoDetailActivity.class, null);
	}
	
	public void jumpToVideoNew(){
		
		ScreenParam param = new ScreenParam();
		// The upload screen receives the activity id under the key "activity".
		param.param.put("activity", activityId);
		super.jumpScreen(true, true, VideoNewActivity.class, param);
	}
	
	public void initVideoList() {
		
		// Restarts paging from page 0 with an empty list. The scroll to the top is posted so that
		// it runs after pending layout work.
		VideoContent.videoIndex = 0;
		TopicPanelContent.videoList.clear();
		actionStart("getViewList");
		scroll_view.post(new Runnable() {
			public void run() {
				ScrollView mScrollView=(ScrollView)activity.findViewById(R.id.scroll_view);
				mScrollView.smoothScrollTo(0, 0);
			}
		});
	}
	
	public void hiddenScroll() {
		view_list_more.setVisibility(View.INVISIBLE);
	}

	public void resetScreen() {
		
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
	
		scroll_view.measure(0, 0);
		int h = scroll_view.getHeight();
		
		// When the scroll content is shorter than the display, the list grows by the difference so
		// the page fills the screen. For example, a 1280 px display and 1000 px of content add 280
		// px.
		if (h < height) {
			
			lvViewList.measure(0, 0);
			
			ViewGroup.LayoutParams params = lvViewList.getLayoutParams();
			params.height = lvViewList.getHeight() + (height - h);
			lvViewList.setLayoutParams(params);
		}
	}
	public void checkLogin() {
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("activityId", activityId));
		// The same service is queried with the logged-in user's id, and the videos it returns are
		// read as this user's own entries.
		nvps.add(new BasicNameValuePair("userLoginId", ViewContent.username));
		ExActivity eaBean = TopicPanelBL.getVideosByActivityId(nvps);
		@SuppressWarnings("unchecked")
		ArrayList<ExVideo> list = (ArrayList<ExVideo>) eaBean.getVideoList();
		Message message = new Message();
		message.what = 2;
		Bundle b = new Bundle();
		b.putSerializable("list_result", list);
		message.setData(b);
		mHandler.sendMessage(message);
	}

	public void lazyImageLoad() {
		
		// Thumbnail URLs are looked up in VideoContent.imageMap by the string form of the video
		// index, such as "0" for the first video.
		Bitmap bitmap = MediaUtils.getHttpBitmap(VideoContent.imageMap.get(String.valueOf(videoIndexStart)));
		
		if (bitmap != null) {
			TopicPanelContent.videoList.get(videoIndexStart).setVideoImage(bitmap);
		} else {
			TopicPanelContent.videoList.get(videoIndexStart).setVideoImage(null);
		}
		// The URL map is cleared once the index has moved past the last video.
		if (videoIndexStart > (TopicPanelContent.videoList.size() - 1)) {
			VideoContent.imageMap.clear();
		}
		Message message = new Message();
		// Message 3 carries no data; the handler reads videoIndexStart directly.
		message.what = 3;
		mHandler.sendMessage(message);
	}
}
