/*
 * Drives a screen with a dropdown list of article categories and a paged list of articles. start
 * requests the categories; their result fills the dropdown, joins every category id into one
 * comma-separated filter and, through handler message 2, asks for the first article page. Each
 * page comes back to MyHandler as message 1, which appends it and starts loading thumbnails one at
 * a time, each finished image (message 7) moving on to the next index. Picking a category (message
 * 4) clears the list and reloads it with that one id, and reaching the bottom twice while idle
 * asks for the next page (message 6). The fetch methods call Looper.prepare and pass their results
 * to mHandler as messages, and mHandler does the list updates.
 */
package com.bellaro.axf.healthy.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.healthy.activity.HealthyArticleDetailActivity;
import com.bellaro.axf.healthy.activity.HealthyVideoDetailActivity;
import com.bellaro.axf.healthy.entity.HlArticleListEntity;
import com.bellaro.axf.healthy.entity.HlArticleListSmallItemEntity;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.ScreenParam;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HlArticleListController extends BaiscController {
	public HlArticleListController(Activity activity) {
		super(activity);
		now.getParam().param.put("name", ViewContent.HL);
	}

	public HlArticleListController(Activity activity, View view) {
		super(activity, view);
	}
 	
	/**
	 * Parity of this counter decides whether the filter button shows or hides the dropdown;
	 * handler message 3 and a category pick both increment it so the next press does the opposite.
	 */
	private int count=0;
	String videoUrl = "";
	/**
	 * Shared by the article click, which stores the tapped row, and the category click, which
	 * stores the chosen category that message 4 then reads.
	 */
	Integer itemindex = 0;
	/**
	 * Total number of articles the server reports for the current filter; the scroll listener
	 * compares the loaded count against it to decide whether another page exists.
	 */
	Integer alldataSize = 0;//返回的数据集合的大小
	/**
	 * Page number sent as VIEW_INDEX; a category pick resets it to 0 and message 6 increments it
	 * before fetching.
	 */
	private Integer view_index = 0;//分页索引
	String articleId;//文章ID
	String smalltitle;//小TITLE
	/**
	 * Armed by the first idle stop at the bottom while more pages remain; only a later idle stop
	 * at the bottom with this set requests the next page.
	 */
	private boolean isScrollEnable = false;
	private TextView titleBar;
	
	@Override
	public void connect(String string) {
		try {
			Method m = this.getClass().getMethod(string);
			m.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	@Override
	public void connect(String string,Class[] pType,Object[] param) {
		try {
			Method m = this.getClass().getMethod(string,pType);
			m.invoke(this,param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	private ImageView hl_a_l_button;            
	private ListView hl_a_l_mylistview;         
	private ImageView hl_a_l_messageboxup;
	private ListView hl_a_l_smalllistview;
	private ImageView hl_a_l_messageboxdown;
	private HlArticleListAdapter myadapter;// 文章适配器
  	StringBuffer articleType;
  	String articleTypeId;
	private HlArticleListItemAdapter itemAdapter;
	private List<HlArticleListEntity> hl_a_l_mylistview_data;
	
	@Override
	public void init() {
		
		// Created before any listener so that clicks and the fetch methods always have a handler
		// to post to.
		mHandler = new MyHandler();
		
		hl_a_l_button = (ImageView)view.findViewById(R.id.hl_a_l_button);		
		hl_a_l_button.setOnClickListener(new VibratorClickListener(this) {
			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				Message msg = mHandler.obtainMessage();
				// Shows the category dropdown when count is even and hides it when odd; message 3
				// then increments count, so presses alternate.
				if(v.getId()==R.id.hl_a_l_button){
					if (count % 2 == 0) {
						hl_a_l_messageboxup.setVisibility(View.VISIBLE);
						hl_a_l_smalllistview.setVisibility(View.VISIBLE);
						hl_a_l_messageboxdown.setVisibility(View.VISIBLE);
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						hl_a_l_messageboxup.setVisibility(View.GONE);
						hl_a_l_smalllistview.setVisibility(View.GONE);
						hl_a_l_messageboxdown.setVisibility(View.GONE);
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		titleBar = (TextView)view.findViewById(R.id.titleBar);
		hl_a_l_mylistview = (ListView)view.findViewById(R.id.hl_a_l_mylistview);
		hl_a_l_messageboxup = (ImageView)view.findViewById(R.id.hl_a_l_messageboxup);
		hl_a_l_smalllistview = (ListView)view.findViewById(R.id.hl_a_l_smalllistview);
		hl_a_l_messageboxdown =(ImageView) view.findViewById(R.id.hl_a_l_messageboxdown);
		
		hl_a_l_mylistview_data = new ArrayList<HlArticleListEntity>();
		hl_a_l_smalllistview_data = new ArrayList<HlArticleListSmallItemEntity>();
        //列表项点击事件
        hl_a_l_mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      		@Override
      		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
      			// Reads the row straight from the backing list because the adapter's getItem
      			// always returns null.
      			itemindex = position;
      			entity = hl_a_l_mylistview_data.get(itemindex);
      			articleId  = entity.getArticleId();
      			smalltitle=entity.getHl_a_l_i_smallbeer();
      			videoUrl = entity.getHl_a_l_i_void();
      			// The same ScreenParam object is reused for every tap, so only these two keys are
      			// refreshed before each jump.
      			sp.param.put("articleId", articleId);
      			sp.param.put("smalltitle", smalltitle);
      			
      			//点击后禁用
      			hl_a_l_mylistview.setEnabled(false);
      			
      			// A non-null video URL, which getBlogList sets only when exOutVideoUrl is present,
      			// opens the video detail screen; otherwise the text article screen opens.
      			if(videoUrl!=null){//如果是视频文章
      				jumpScreen(true,true,HealthyVideoDetailActivity.class,sp);
      			}else{
      				jumpScreen(true,true,HealthyArticleDetailActivity.class,sp);
      			}
      		}
      		
      	});
         //小列表
        itemAdapter = new HlArticleListItemAdapter(activity);
        hl_a_l_smalllistview.setAdapter(itemAdapter);
        //大列表
        myadapter = new HlArticleListAdapter(activity);
        hl_a_l_mylistview.setAdapter(myadapter);
	}
	
	 /**
	  * Backs the category dropdown from hl_a_l_smalllistview_data; getItem and getItemId are
	  * placeholders, so click handlers index that list directly.
	  */
	 public class HlArticleListItemAdapter extends BaseAdapter {
			private LayoutInflater inflater;// 定义小列表LayoutInflater
			public HlArticleListItemAdapter(Context context) {// 自参数构造方法
				inflater = LayoutInflater.from(context);
			}
			@Override
			public int getCount() {// 返回列表项数目
				return hl_a_l_smalllistview_data.size();// 返回数据集合中元素个数
			}
			@Override
			public Object getItem(int arg0) {// 获取列表项内容
				return null;
			}
			@Override
			public long getItemId(int arg0) {// 获取列表项标识
				return 0;
			}
			@Override
  			@SuppressLint("InflateParams")
			public View getView(int position, View convertView, ViewGroup parent) {// 获取每个列表项的内容
				// 加载smalllistview
				if (convertView == null) {// 如果当前没有可转换过来的视图
					// 调用inflate生成View对象
					convertView = inflater.inflate(R.layout.hl_article_list_smallitem, null);
				}
				HlArticleListSmallItemEntity entity = (HlArticleListSmallItemEntity)hl_a_l_smalllistview_data.get(position);
				TextView hl_a_l_s_wenzi = (TextView)convertView.findViewById(R.id.hl_a_l_s_wenzi);
				// Shows the category name followed by its article count in brackets, for example
				// "Diet(12)" for a description of Diet with 12 articles.
				hl_a_l_s_wenzi.setText(entity.getHl_a_l_s_wenzi()+"("+entity.getArticleCount()+")");
				return convertView;// 处理完毕，返回View对象				
			}
	        
		 }
	 //小列表数据
	 private List<HlArticleListSmallItemEntity> hl_a_l_smalllistview_data;
	 // 文章列表适配器
		public class HlArticleListAdapter extends BaseAdapter {
			private LayoutInflater inflater;// 定义文章列表LayoutInflater
			public HlArticleListAdapter(Context context) {// 自参数构造方法
				inflater = LayoutInflater.from(context);
			}
			@Override
			public int getCount() {// 返回列表项数目
				return hl_a_l_mylistview_data.size();// 返回数据集合中元素个数
			}
			@Override
			public Object getItem(int arg0) {// 获取列表项内容
				return null;
			}
			@Override
			public long getItemId(int arg0) {// 获取列表项标识
				return 0;
			}
			@Override
  			@SuppressLint("InflateParams")
			public View getView(int position, View v, ViewGroup arg2) {// 获取每个列表项的内容
				ViewHolder viewholder = null;
				// 加载mylistview
				if (v == null) {// 如果当前没有可转换过来的视图
					viewholder = new ViewHolder();
					// 调用inflate生成View对象
					v = inflater.inflate(R.layout.hl_article_list_item, null);
					viewholder.hl_a_l_i_tu = (ImageView) v.findViewById(R.id.hl_a_l_i_tu);
					viewholder.al_start = (WebView) v.findViewById(R.id.hl_a_l_i_start);
					viewholder.hl_a_l_i_touming = (TextView) v.findViewById(R.id.hl_a_l_i_touming);
					viewholder.al__boss = (TextView) v.findViewById(R.id.hl_a_l_i_boss);
					viewholder.al_date = (TextView) v.findViewById(R.id.hl_a_l_i_date);
					viewholder.hl_a_l_i_smallbeer = (TextView) v.findViewById(R.id.hl_a_l_i_smallbeer);
					viewholder.al_depict = (TextView) v.findViewById(R.id.hl_a_l_i_depict);
					viewholder.hl_a_l_i_time = (ImageView) v.findViewById(R.id.hl_a_l_i_time);
					viewholder.hl_a_l_i_label = (ImageView) v.findViewById(R.id.hl_a_l_i_label);
					// 将ViewHolder保存到视图中
					v.setTag(viewholder);
				} else {
					viewholder = (ViewHolder) v.getTag();
				}
				// 设定当前postion位置的视图
				if (position < hl_a_l_mylistview_data.size()) {
					HlArticleListEntity entity = hl_a_l_mylistview_data.get(position);
					// These two row views are hidden for every article.
					viewholder.al_start.setVisibility(View.GONE);
					viewholder.hl_a_l_i_touming.setVisibility(View.GONE);
					// Video articles always show the video icon; other articles show their
					// downloaded thumbnail once loadProductImage has stored it, and the search
					// placeholder until then.
					if(entity.getHl_a_l_i_void()!= null){  
						viewholder.hl_a_l_i_tu.setImageResource(R.drawable.avideo);
					}else{
						if (entity.getProductImage()!=null){
							viewholder.hl_a_l_i_tu.setImageBitmap(entity.getProductImage());
						}else{
							viewholder.hl_a_l_i_tu.setImageResource(R.drawable.big_search);
						}
					} 
					if (viewholder != null) {
						String al_boss = entity.getHl_a_l_i_boss();
						viewholder.al__boss.setText(al_boss);
						String al_date = entity.getHl_a_l_i_date();
						viewholder.al_date.setText(al_date);
						String hl_a_l_i_smallbeer = entity.getHl_a_l_i_smallbeer();
						viewholder.hl_a_l_i_smallbeer.setText(hl_a_l_i_smallbeer);
						String al_depict = entity.getHl_a_l_i_depict();
						viewholder.al_depict.setText(al_depict);
						viewholder.hl_a_l_i_time.setImageResource(R.drawable.date_on);
						viewholder.hl_a_l_i_label.setImageResource(R.drawable.real_name_authentication);
					}
				}
				return v;// 处理完毕，返回View对象
			}
			public class ViewHolder {
				public ImageView hl_a_l_i_tu;
				public WebView al_start;
				public TextView hl_a_l_i_touming;
				public TextView al__boss;
				public TextView al_date;
				public TextView hl_a_l_i_smallbeer;
				public TextView al_depict;
				public ImageView hl_a_l_i_time;
				public ImageView hl_a_l_i_label;
			}
		}
		
		/**
		 * Sets the same name parameter as the one-argument constructor, then starts the category
		 * fetch, which begins the whole loading chain.
		 */
		public void start() {
			now.getParam().param.put("name", ViewContent.HL);
			actionStart("getArticleTypeList");
		}

  		//获取文章分类
		public void getArticleTypeList(){
			// Looper.prepare throws if the calling thread already has a Looper, so this method
			// expects a thread that has none.
			Looper.prepare();
	       Map<String, String> param = new HashMap<String, String>();
	       JSONObject resultObj;
	       try {
				resultObj = super.executeAction("getArticleTypeList", param);
				// A null result and a response other than success both send message 0, which shows
				// the reload prompt.
				if (resultObj == null) {
					Message msg =new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					articleType = new StringBuffer();
					String responseMessage = resultObj.getString("responseMessage");
					if ("success".equals(responseMessage)) {
						JSONArray articleArray = resultObj.getJSONObject("data").getJSONArray("articleTypeList");
						if (articleArray != null && articleArray.length() > 0) {
							int index = 0;
							for (index = 0; index < articleArray.length(); index++) {
								HlArticleListSmallItemEntity entity = new HlArticleListSmallItemEntity();
								JSONObject articleObj = articleArray.getJSONObject(index);
								entity.setHl_a_l_s_wenzi(articleObj.getString("description"));
								entity.setArticleCount(articleObj.getInt("articlesCount"));
								entity.setArticleTypeId(articleObj.getString("articleTypeId"));
								// Collects every category id with a trailing comma, while
								// typeIdParam records each id's description so articles can later
								// show their category name.
								articleType.append(articleObj.getString("articleTypeId")).append(",");
		                        typeIdParam.put(articleObj.getString("articleTypeId"), articleObj.getString("description"));
								hl_a_l_smalllistview_data.add(entity);
							}
						} 
						// Drops the final comma: ids 3 and 7 build "3,7," and become "3,7", the
						// initial filter that asks for articles of all categories.
						articleTypeId=articleType.substring(0,(articleType.length()-1));//获取所有文章类型ID，组装字符串，去除逗号
						//小列表点击事件
				        hl_a_l_smalllistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				      		@Override
				      		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					      		// The progress dialog is shown before the double-click check, so
					      		// it appears even when a tap within 600 ms is ignored.
					      		showCustomProgrssDialog("");
					      		if (!isFastDoubleClick()) {
					      			// Resets paging and increments count because choosing a
					      			// category also closes the dropdown; both filter controls stay
					      			// disabled until message 1 re-enables them.
					      			view_index = 0;
					      			count++;
					      			hl_a_l_smalllistview.setEnabled(false);
						      		hl_a_l_button.setEnabled(false);
					      			itemindex = position;
					      			hl_a_l_messageboxup.setVisibility(View.GONE);
									hl_a_l_smalllistview.setVisibility(View.GONE);
									hl_a_l_messageboxdown.setVisibility(View.GONE);
					      			Message msg = new Message();
									msg.what = 4;
									mHandler.sendMessage(msg);
					      		}
				      		}
				      	});
						// Message 2 refreshes the dropdown and then starts the first article page
						// fetch, so the category filter is already set by the time getBlogList
						// reads it.
						Message msg = new Message();
						msg.what = 2;//加载文章
						mHandler.sendMessage(msg);
					} else{
						Message msg =new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Maps each category id to its description; filled by getArticleTypeList and read by
		 * getBlogList to label each article.
		 */
		Map<String, String> typeIdParam = new HashMap<String, String>();//用来存放文章分类ID对应的Map集合
		public void getBlogList(){
			// Final so the scroll listener can put this page into message 6; message 1 carries it
			// to the handler, which keeps it as its data field.
			final List<HlArticleListEntity> datalist = new ArrayList<HlArticleListEntity>();//返回的list
			Looper.prepare();
			Map<String, String> param = new HashMap<String, String>();
			JSONObject resultObj,data;
			JSONArray articleArray;
			param.put("VIEW_INDEX", view_index.toString());
			param.put("articleTypeIds", articleTypeId);//文章分类ID，逗号分隔
			try {
				resultObj = super.executeAction("getBlogList", param);
				if (resultObj == null) {
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					String responseMessage = resultObj.getString("responseMessage");
					// Only a success response sends a message, with message 1 for a non-empty page
					// and message 0 for an empty one; any other response sends nothing.
					if ("success".equals(responseMessage)) {
						data = resultObj.getJSONObject("data");
						alldataSize = data.getInt("listSize");
						articleArray = data.getJSONArray("articles");
						if (articleArray != null && articleArray.length() > 0) {
							int index = 0;
							for (index = 0; index < articleArray.length(); index++) {
								HlArticleListEntity entity = new HlArticleListEntity();
								JSONObject articleObj = articleArray.getJSONObject(index);
								entity.setHl_a_l_i_boss(articleObj.getString("articleName"));
								entity.setHl_a_l_i_date(articleObj.getString("createTime"));
								entity.setHl_a_l_i_tu(articleObj.getString("exHeaderPicture"));
								// The video URL is set only when the field is present and not JSON
								// null, which keeps getHl_a_l_i_void null for text articles.
								if(!articleObj.isNull("exOutVideoUrl")){//视频地址不为空
								entity.setHl_a_l_i_void(articleObj.getString("exOutVideoUrl"));
								}
								entity.setArticleId(articleObj.getString("articleId"));
								entity.setHl_a_l_i_smallbeer(typeIdParam.get(articleObj.getString("articleTypeId")));//根据文章分类ID从Map集合中取出对应的名字
								entity.setImageUrl(articleObj.getString("exHeaderPicture"));
								datalist.add(entity);
							}
							// A new listener is set for each non-empty page, replacing the earlier
							// one.
							hl_a_l_mylistview.setOnScrollListener(new AbsListView.OnScrollListener() {
								private boolean scrollFlag = false;
								@Override
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {
									switch (scrollState) {
									case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
										scrollFlag = false;
										// Acts only when the idle list ends with its last row
										// visible; it first requests a page if already armed, then
										// re-arms or disarms by comparing loaded rows to
										// alldataSize. Example: 10 of 25 loaded, the first stop at
										// the bottom only shows the bar and arms, and the second
										// stop sends message 6.
										if (view.getLastVisiblePosition() == view.getCount() - 1) {
										if(isScrollEnable){
										Message msg = new Message();
										msg.what=6;
										msg.obj = datalist;
										mHandler.sendMessage(msg);
										}
										if(hl_a_l_mylistview_data.size()<alldataSize){
											titleBar.setVisibility(View.VISIBLE);
											isScrollEnable=true;
										}else{
											//底部为空后，不可滑动
											titleBar.setVisibility(View.INVISIBLE);
											isScrollEnable = false;
										}
									}
										break;
									case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://拖动
										scrollFlag = true;
										break;
									// A fling hides the bar, so it reappears only after the next
									// idle stop at the bottom.
									case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
										titleBar.setVisibility(View.INVISIBLE);
										scrollFlag = false;
										break;
									}
								}
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount,
										int totalItemCount) {
								}
							});
								
							Message msg = new Message();
							msg.what = 1;
							msg.obj = datalist;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Holds the category most recently chosen in message 4.
		 */
		HlArticleListSmallItemEntity smallentity  = new HlArticleListSmallItemEntity();
		HlArticleListEntity entity = new HlArticleListEntity();
		ScreenParam sp = new ScreenParam(); 

		/**
		 * Applies each fetch result to the views and keeps the loading chain going: 0 shows an
		 * error, 1 appends a page, 2 loads articles after categories, 3 toggles dropdown parity, 4
		 * switches category, 6 requests the next page, and 7 moves to the next thumbnail.
		 */
		private class MyHandler extends AxfHandler {
			List<HlArticleListEntity> data = new ArrayList<HlArticleListEntity>();
			public MyHandler() {
				super(HlArticleListController.this);
			}
			@SuppressWarnings("unchecked")
			@Override
			public void childHandlerMessage(Message msg) {
				switch (msg.what) {
					case 0:
						showMessage("取得列表失败！请重新加载");
						break;
					case 1:
						// Keeps the received page as data; the rows are copied into
						// hl_a_l_mylistview_data, so clearing data later in message 6 leaves the
						// displayed list unchanged.
						data = (List<HlArticleListEntity>) msg.obj;
						for (int i = 0; i < data.size(); i++) {
							HlArticleListEntity ent = new HlArticleListEntity();
							ent = data.get(i);
							hl_a_l_mylistview_data.add(ent);      
						}
						hl_a_l_mylistview.setEnabled(true);//加载完成后重新启用列表及二级分类按钮
						hl_a_l_smalllistview.setEnabled(true);
						hl_a_l_button.setEnabled(true);
						myadapter.notifyDataSetChanged();
						
						if (hl_a_l_mylistview_data.size() > 0){
							// Image loading resumes at indexsFirst. Example: after a first page of
							// 10 the chain ends at index 9, so when a second page makes 20 rows,
							// loading starts again at 9 and continues up to 19.
							actionStart("loadProductImage", new Class[]{int.class},new Object[]{indexsFirst});
						}
						break;
					case 2:
						itemAdapter.notifyDataSetChanged();
						actionStart("getBlogList");
						break;
					case 3:
						count++;
						break;
	               	case 4:
		             //重新加载列表
			 			hl_a_l_mylistview_data.clear();  
		       			myadapter.notifyDataSetChanged();
		      			// Uses the position stored by the category click to pick that category's
		      			// id as the new filter, replacing the all-categories string.
		      			smallentity = hl_a_l_smalllistview_data.get(itemindex);
		      			articleTypeId = smallentity.getArticleTypeId();

			 			if (hl_a_l_mylistview_data.size() >= 0){
							// Restarts the thumbnail chain from the top for the new category's
							// rows.
							indexsFirst=0;
							actionStart("loadProductImage", new Class[]{int.class},new Object[]{indexsFirst});
			 			}
			 			actionStart("getBlogList");
						break;
					case 6:
						// Clears the page list last received in message 1, not the displayed rows,
						// so the list keeps its content while the next page loads.
						data.clear();
		       			myadapter.notifyDataSetChanged();
		       			//上拉分页加载内容时，禁用上拉和下拉列表
		       			hl_a_l_mylistview.setEnabled(false);
		       			hl_a_l_smalllistview.setEnabled(false);
	               		// Moves to the next page and disarms the scroll trigger so no second
	               		// request starts until the next bottom check.
	               		view_index++;
	                	titleBar.setVisibility(View.INVISIBLE);
	                	isScrollEnable = false;
	               		actionStart("getBlogList");
						break;
	               	case 7:
						myadapter.notifyDataSetChanged();
						// Stops advancing once indexsFirst reaches the last row; a later message 1
						// resumes the chain from that index.
						if(indexsFirst<hl_a_l_mylistview_data.size()-1){
							indexsFirst = indexsFirst + 1;
							actionStart("loadProductImage", new Class[]{int.class},new Object[]{indexsFirst});
						}
						break;
				}
	
			}
		}
		 //加载文章图片
		 private int indexsFirst = 0;
	     /**
	      * Video rows are skipped without a download because the adapter shows a fixed icon for
	      * them; message 7 is sent in both cases so the chain continues to the next row.
	      */
	     public void loadProductImage(int index) {
	    	Message msg = new Message();
	    	HlArticleListEntity hlArticleListEntity = hl_a_l_mylistview_data.get(index);
	    	if (hlArticleListEntity.getHl_a_l_i_void()== null){
				Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http+hlArticleListEntity.getImageUrl());
				if(bitmap != null){
					// A downloaded image is scaled to 200 by 200, and a failed download falls back
					// to the bundled action drawable, so a non-video row always ends up with a
					// bitmap.
					bitmap = zoomImage(bitmap, 200, 200);
				}
				if(bitmap == null){
					bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.action);
				}
			    hl_a_l_mylistview_data.get(index).setProductImage(bitmap);
	    	}
			msg.what = 7;
			mHandler.sendMessage(msg);
	     }
	    
	    /**
	     * Scales each axis on its own, so the result is exactly the requested size whatever the
	     * aspect ratio: a 400 by 300 image gets factors 0.5 and about 0.667 and comes out 200 by
	     * 200. The final true turns on bilinear filtering.
	     */
	    public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {

	    // 获取这个图片的宽和高
		   float width = bgimage.getWidth();
		   float height = bgimage.getHeight();

		   // 创建操作图片用的Matrix
		   Matrix matrix = new Matrix();
		// 计算宽高缩放率
		   float scaleWidth = ((float) newWidth) / width;
		   float scaleHeight = ((float) newHeight) / height;

		    // 缩放图片动作
		    matrix.postScale(scaleWidth, scaleHeight);
		    Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		    return bitmap;
		}
	    /**
	     * Time of the last accepted click; a rejected click does not update it.
	     */
	    private long lastClickTime;
	    // 判断点击时间间隔在600毫秒以内不触发点击事件
	    public boolean isFastDoubleClick(){
	    	long time = System.currentTimeMillis();
	    	long timeD = time - lastClickTime;
	    	// Example: a click at 1000 ms is accepted and stored, one at 1400 ms is rejected
	    	// because the gap is 400, and one at 1700 ms is accepted because the gap from 1000 is
	    	// 700.
	    	if (timeD < 600){       
	    		return true;
	    	}
	    	lastClickTime = time;
	    	return false;
		}
}
