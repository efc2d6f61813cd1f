/*
 * Drives a points screen with three tabbed lists, each filled page by page from a server action:
 * getPoints, getLockPoints or getPayPoints. init binds the views, hooks the radio group and starts
 * the first getPointsList. Each fetch method sends VIEW_INDEX and VIEW_SIZE, appends the parsed
 * rows to one shared pointListData as PointEntity objects, and posts a Message whose what (0, 1 or
 * 2) names the tab. FragmentCollectHandler then refreshes the matching ListView, installs a scroll
 * listener that asks for the next page, and hides the progress dialog. All three lists share
 * pointListData, pointListSize and one PointListAdapter, so a tab switch must clear the rows and
 * reset that tab's page index before fetching, as the radio listener does.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.ebusiness.entity.PointEntity;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPersonalintegralController extends BaiscController {

	/**
	 * Zero-based page number for the earned list (the getPoints action). init and a switch to this
	 * tab reset it to 0, and the scroll listener adds one each time it asks for another page.
	 */
	private int viewIndex = 0;
    /**
     * Page number for the getPayPoints list, handled the same way as viewIndex.
     */
    private int payViewIndex = 0;
    /**
     * Page number for the getLockPoints list, handled the same way as viewIndex.
     */
    private int lockViewIndex = 0;
	/**
	 * Rows asked for per page, sent as VIEW_SIZE for all three lists.
	 */
	private int viewSize = 10;
	/**
	 * Total row count from the latest response that carried it, whichever list that was. The
	 * scroll listeners compare it with pointListData.size() to decide whether another page exists;
	 * with 25 total and 20 loaded, a third page is still requested.
	 */
	private int pointListSize = 0;
	private TextView activity_my_points_points;
	private PointListAdapter pointListAdapter;
	/**
	 * Rows of the visible tab only, appended page after page; the one adapter reads this list for
	 * every tab.
	 */
	private List<PointEntity> pointListData;
	private ListView points_list;
	private TextView more;
	private TextView pay_more;
	private TextView lock_more;
    private ListView lock_points;
    private ListView pay_points;
    private TextView personPointMessage;
    private TextView payPointMessage;
    private TextView lockPointMessage;
    private LinearLayout integral_person_getPoints;
    private LinearLayout integral_person_lockPoints;
    private LinearLayout integral_person_payPoints;
    private RadioGroup integral_mall_product_charge_radiogroup;

	public FragmentPersonalintegralController(Activity activity, View view) {
		super(activity, view);
		// Stores ViewContent.LL under the key name in the parameter map reached through now,
		// before init or any action runs.
		now.getParam().param.put("name", ViewContent.LL);
	}

	/**
	 * Runs, through reflection, the public no-argument method of this class whose name equals
	 * action, such as getPointsList. An unknown name, or an exception thrown inside that method,
	 * is caught here and passed to ExceptionBusiness.commitException instead of propagating.
	 */
	public void connect(String action) {
		try {
			getClass().getMethod(action).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Must run before any fetch, because it creates mHandler, the adapter and the list that the
	 * fetch methods and the handler use. It then starts the first earned-points page.
	 */
	public void init() {
	    this.viewIndex = 0;
        this.payViewIndex = 0;
        this.lockViewIndex = 0;
		// Replaces any earlier handler, so replies posted from now on go to this controller's
		// FragmentCollectHandler.
		this.mHandler = new FragmentCollectHandler();
		activity_my_points_points = (TextView) this.view.findViewById(R.id.activity_my_points_points);
		pointListAdapter = new PointListAdapter();
		pointListData = new ArrayList<PointEntity>();
		points_list = (ListView) this.view.findViewById(R.id.points_list);
		more = (TextView) this.view.findViewById(R.id.more);
		lock_points = (ListView) this.view.findViewById(R.id.lock_points_list);
		lock_more = (TextView) this.view.findViewById(R.id.lock_more);
		pay_points = (ListView) this.view.findViewById(R.id.pay_points_list);
		pay_more = (TextView) this.view.findViewById(R.id.pay_more);
		personPointMessage = (TextView) this.view.findViewById(R.id.personPointMessage);
		payPointMessage = (TextView) this.view.findViewById(R.id.payPointMessage);
		lockPointMessage = (TextView) this.view.findViewById(R.id.lockPointMessage);
		integral_person_getPoints = (LinearLayout) this.view.findViewById(R.id.integral_person_getPoints);
		integral_person_lockPoints = (LinearLayout) this.view.findViewById(R.id.integral_person_lockPoints);
		integral_person_payPoints = (LinearLayout) this.view.findViewById(R.id.integral_person_payPoints);
		integral_mall_product_charge_radiogroup = (RadioGroup) this.view.findViewById(R.id.integral_mall_product_charge_radiogroup);
		// Each tab change shows one of the three panels, hides the other two, empties the shared
		// rows and restarts that tab's list at page 0. If checkIsPass() returns true, only
		// jumpToLogin(null) is called and the panels and data stay as they were.
		integral_mall_product_charge_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton)activity.findViewById(integral_mall_product_charge_radiogroup.getCheckedRadioButtonId());
				if(R.id.integral_r_getPoints == rb.getId()) {
					if (checkIsPass()){
                        jumpToLogin(null);
                    }else {
                        showCustomProgrssDialog("");
                        integral_person_getPoints.setVisibility(View.VISIBLE);
                        integral_person_lockPoints.setVisibility(View.GONE);
                        integral_person_payPoints.setVisibility(View.GONE);
                        // Clearing must come before actionStart; otherwise the new tab's first
                        // page would be appended after the rows of the tab shown before.
                        pointListData.clear();
                        viewIndex = 0;
                        actionStart("getPointsList");
                    }
				} else if (R.id.integral_r_lockPoints == rb.getId()){
                    if (checkIsPass()){
                        jumpToLogin(null);
                    }else{
                        showCustomProgrssDialog("");
                        integral_person_lockPoints.setVisibility(View.VISIBLE);
                        integral_person_payPoints.setVisibility(View.GONE);
                        integral_person_getPoints.setVisibility(View.GONE);
                        pointListData.clear();
                        lockViewIndex = 0;
                        actionStart("getLockPointsList");
                    }
                } else if(R.id.integral_r_payPoints == rb.getId()){
                    if (checkIsPass()){
                        jumpToLogin(null);
                    }else {
                        showCustomProgrssDialog("");
                        integral_person_payPoints.setVisibility(View.VISIBLE);
                        integral_person_getPoints.setVisibility(View.GONE);
                        integral_person_lockPoints.setVisibility(View.GONE);
                        payViewIndex = 0;
                        pointListData.clear();
                        actionStart("getPayPointsList");
                    }
                }
			}
		});
		// Loads page 0 of the earned list directly rather than through the radio listener. Unlike
		// a tab change, this call neither shows the progress dialog nor consults checkIsPass().
		super.actionStart("getPointsList");
	}

	/**
	 * Fetches one page of the earned list and reports it with what 0. On a responseMessage of
	 * success it puts data.myPoint into the bundle. Only when data.pointListSize is present and
	 * not null does it update pointListSize and append each pointList entry's points, importTime
	 * and comment. Any other responseMessage puts data.errorMessage in msg.obj, and any exception
	 * turns msg.obj into the string error. The message is sent in each of these cases.
	 */
	public void getPointsList() {
		Message msg = new Message();
		Bundle data = new Bundle();
		msg.what = 0;
		JSONObject json;
		Map<String, String> param = new HashMap<String, String>();
		param.put("VIEW_INDEX", String.valueOf(this.viewIndex));
		param.put("VIEW_SIZE", String.valueOf(this.viewSize));
		try {
			json = super.executeAction("getPoints",param);
			msg.obj = json.getString("responseMessage");
			// msg.obj still holds the raw responseMessage here; the handler tests it against
			// success again, so on success it must stay unchanged.
			if ("success".equals(msg.obj)) {
				// myPoint is required: if it is missing, the whole reply ends as error, even when
				// the list itself is present.
				data.putInt("myPoint", json.getJSONObject("data").getInt("myPoint"));
				// Without pointListSize the rows are left untouched, and only the total shown from
				// myPoint changes.
				if(!json.getJSONObject("data").isNull("pointListSize")){
					pointListSize=json.getJSONObject("data").getInt("pointListSize");
					JSONArray arr = json.getJSONObject("data").getJSONArray("pointList");
					// If one entry fails to parse, the entries already added stay in pointListData
					// while the handler receives error.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject pojo = arr.getJSONObject(i);
						PointEntity pointEntity = new PointEntity();
						pointEntity.setPoints(pojo.getInt("points"));
						pointEntity.setImportTime(pojo.getString("importTime"));
						pointEntity.setComment(pojo.getString("comment"));
						pointListData.add(pointEntity);
					}
				}
				// The bundle is attached only on success, which is the only case in which handler
				// case 0 reads myPoint from it.
				msg.setData(data);
			} else {
				// If data or errorMessage is missing, the catch below replaces this with error.
				msg.obj = json.getJSONObject("data").get("errorMessage");
			}
		} catch (Exception e) {
			msg.obj = "error";
		}
		this.mHandler.sendMessage(msg);
	}

    /**
     * Pay-list counterpart of getPointsList, posted with what 1. It puts no myPoint in a bundle,
     * and it reads pointListSize unconditionally, so a reply without it ends as error. Each row's
     * time comes from createdTime and is stored through setImportTime, which the adapter reads for
     * every tab.
     */
    public void getPayPointsList() {
        Message msg = new Message();
        msg.what = 1;
        JSONObject json;
        Map<String, String> param = new HashMap<String, String>();
        param.put("VIEW_INDEX", String.valueOf(this.payViewIndex));
        param.put("VIEW_SIZE", String.valueOf(this.viewSize));
        try {
            json = super.executeAction("getPayPoints",param);
            msg.obj = json.getString("responseMessage");
            if ("success".equals(msg.obj)) {
                pointListSize=json.getJSONObject("data").getInt("pointListSize");
                JSONArray arr = json.getJSONObject("data").getJSONArray("pointList");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject pojo = arr.getJSONObject(i);
                    PointEntity pointEntity = new PointEntity();
                    pointEntity.setPoints(pojo.getInt("points"));
                    pointEntity.setImportTime(pojo.getString("createdTime"));
                    pointEntity.setComment(pojo.getString("comment"));
                    pointListData.add(pointEntity);
                }
            } else {
                msg.obj = json.getJSONObject("data").get("errorMessage");
            }
        } catch (Exception e) {
            msg.obj = "error";
        }
        this.mHandler.sendMessage(msg);
    }

    /**
     * Lock-list counterpart of getPayPointsList: it uses lockViewIndex and the getLockPoints
     * action and posts with what 2.
     */
    public void getLockPointsList() {
        Message msg = new Message();
        msg.what = 2;
        JSONObject json;
        Map<String, String> param = new HashMap<String, String>();
        param.put("VIEW_INDEX", String.valueOf(this.lockViewIndex));
        param.put("VIEW_SIZE", String.valueOf(this.viewSize));
        try {
            json = super.executeAction("getLockPoints",param);
            msg.obj = json.getString("responseMessage");
            if ("success".equals(msg.obj)) {
                pointListSize=json.getJSONObject("data").getInt("pointListSize");
                JSONArray arr = json.getJSONObject("data").getJSONArray("pointList");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject pojo = arr.getJSONObject(i);
                    PointEntity pointEntity = new PointEntity();
                    pointEntity.setPoints(pojo.getInt("points"));
                    pointEntity.setImportTime(pojo.getString("createdTime"));
                    pointEntity.setComment(pojo.getString("comment"));
                    pointListData.add(pointEntity);
                }
            } else {
                msg.obj = json.getJSONObject("data").get("errorMessage");
            }
        } catch (Exception e) {
            msg.obj = "error";
        }
        this.mHandler.sendMessage(msg);
    }

	/**
	 * Built on AxfHandler with this controller passed in. childHandlerMessage switches on what to
	 * update the earned (0), pay (1) or lock (2) list.
	 */
	private class FragmentCollectHandler extends AxfHandler {

		public FragmentCollectHandler() {
			super(FragmentPersonalintegralController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if ("success".equals(msg.obj)) {
					// The bundle read here is the one the fetch attached on success, which this
					// branch has already checked.
					FragmentPersonalintegralController.this.activity_my_points_points.setText(String.valueOf(msg.getData().getInt("myPoint")));
					// A new listener, with its remembered position and y starting at 0, replaces
					// the previous one after each successful page. A half-finished two-stop
					// sequence therefore starts over after every load.
					FragmentPersonalintegralController.this.points_list.setOnScrollListener(new AbsListView.OnScrollListener() {
						private int getLastVisiblePosition = 0;
						private int lastVisiblePositionY = 0;
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							switch (scrollState) {
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
								  // Acts only when the last adapter row is on screen. Trace with
								  // pointListSize 25 and 10 rows loaded: the first idle stop has
								  // position 9 and a y different from the stored 0, so more
								  // appears and 9 and y are stored. A second idle stop at the same
								  // position and y raises viewIndex to 1 and requests that page.
								  if (view.getLastVisiblePosition() == view.getCount() - 1) {
							          View v = (View) view.getChildAt(view.getChildCount() - 1);
					                  int[] location = new int[2];
					                  v.getLocationOnScreen(location);
					                  int y = location[1];
					                  // first stop at the bottom only shows the "more" hint, a second stop at the same place loads the next page
					                  if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
					            	      if(FragmentPersonalintegralController.this.pointListSize > FragmentPersonalintegralController.this.pointListData.size()){
					            		      FragmentPersonalintegralController.this.more.setVisibility(View.VISIBLE); 
					            	      }else{
					            		      FragmentPersonalintegralController.this.more.setVisibility(View.GONE); 
					            	      }
					            	      getLastVisiblePosition = view.getLastVisiblePosition();
					            	      lastVisiblePositionY = y;
					            	      return;
					                  }else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
					            	      // Equal counts mean every row is loaded, so the hint is
					            	      // hidden and no request is made.
					            	      if(FragmentPersonalintegralController.this.pointListSize == FragmentPersonalintegralController.this.pointListData.size()){
					            		      FragmentPersonalintegralController.this.more.setVisibility(View.GONE); 
					            		      return;
					            	      }
					            	      FragmentPersonalintegralController.this.viewIndex++;
					            	      FragmentPersonalintegralController.this.actionStart("getPointsList");  
					                  }
								  }
					              // Reached when the bottom row is not visible, when exactly one
					              // of position and y matches the stored values, or after the next
					              // page was requested. Clearing the remembered values makes the
					              // next stop at the bottom count as a first stop again.
					              getLastVisiblePosition = 0;
					              lastVisiblePositionY = 0;
					              break;
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
					// The adapter is attached only for page 0; later pages reuse it and only need
					// notifyDataSetChanged to show the appended rows.
					if(FragmentPersonalintegralController.this.viewIndex==0){
						FragmentPersonalintegralController.this.points_list.setAdapter(FragmentPersonalintegralController.this.pointListAdapter);
					}
					// Hides the hint once a page has arrived; the listener shows it again on the
					// next first stop at the bottom.
					FragmentPersonalintegralController.this.more.setVisibility(View.GONE);
					FragmentPersonalintegralController.this.pointListAdapter.notifyDataSetChanged();
				} else {
					FragmentPersonalintegralController.this.showMessage(msg.obj.toString());
				}
				// Runs for success and failure alike. An empty list shows this tab's empty message
				// and hides the other two, while a non-empty list leaves all three messages as
				// they were.
				if (pointListData.size() == 0 || pointListData.isEmpty()) {
					personPointMessage.setVisibility(View.VISIBLE);
					payPointMessage.setVisibility(View.GONE);
					lockPointMessage.setVisibility(View.GONE);
				}
				// Closes the dialog opened by the tab change, also when the fetch failed.
				hideCustomProgressDialog();
				break;
            case 1:
                if ("success".equals(msg.obj)) {
                    // Same two-stop paging as case 0, applied to pay_points with pay_more and
                    // payViewIndex.
                    FragmentPersonalintegralController.this.pay_points.setOnScrollListener(new AbsListView.OnScrollListener() {
                        private int getLastVisiblePosition = 0;
                        private int lastVisiblePositionY = 0;
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            switch (scrollState) {
                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                        View v = (View) view.getChildAt(view.getChildCount() - 1);
                                        int[] location = new int[2];
                                        v.getLocationOnScreen(location);
                                        int y = location[1];
                                        if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
                                            if(FragmentPersonalintegralController.this.pointListSize > FragmentPersonalintegralController.this.pointListData.size()){
                                                FragmentPersonalintegralController.this.pay_more.setVisibility(View.VISIBLE);
                                            }else{
                                                FragmentPersonalintegralController.this.pay_more.setVisibility(View.GONE);
                                            }
                                            getLastVisiblePosition = view.getLastVisiblePosition();
                                            lastVisiblePositionY = y;
                                            return;
                                        }else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
                                            if(FragmentPersonalintegralController.this.pointListSize == FragmentPersonalintegralController.this.pointListData.size()){
                                                FragmentPersonalintegralController.this.pay_more.setVisibility(View.GONE);
                                                return;
                                            }
                                            FragmentPersonalintegralController.this.payViewIndex++;
                                            FragmentPersonalintegralController.this.actionStart("getPayPointsList");
                                        }
                                    }
                                    getLastVisiblePosition = 0;
                                    lastVisiblePositionY = 0;
                                    break;
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                        }
                    });
                    // The adapter here is the same object as on the other lists, so it shows
                    // whatever pointListData holds; the tab switch has reset that to pay rows.
                    if(FragmentPersonalintegralController.this.payViewIndex ==0){
                        FragmentPersonalintegralController.this.pay_points.setAdapter(FragmentPersonalintegralController.this.pointListAdapter);
                    }
                    FragmentPersonalintegralController.this.pay_more.setVisibility(View.GONE);
                    FragmentPersonalintegralController.this.pointListAdapter.notifyDataSetChanged();
                } else {
                    FragmentPersonalintegralController.this.showMessage(msg.obj.toString());
                }
                if (pointListData.size() == 0 || pointListData.isEmpty()) {
                    personPointMessage.setVisibility(View.GONE);
                    payPointMessage.setVisibility(View.VISIBLE);
                    lockPointMessage.setVisibility(View.GONE);
                }
                hideCustomProgressDialog();
                break;
            case 2:
                if ("success".equals(msg.obj)) {
                    // Lock-list copy of the same paging, using lock_more and lockViewIndex.
                    FragmentPersonalintegralController.this.lock_points.setOnScrollListener(new AbsListView.OnScrollListener() {
                        private int getLastVisiblePosition = 0;
                        private int lastVisiblePositionY = 0;
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            switch (scrollState) {
                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                        View v = (View) view.getChildAt(view.getChildCount() - 1);
                                        int[] location = new int[2];
                                        v.getLocationOnScreen(location);
                                        int y = location[1];
                                        if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
                                            if(FragmentPersonalintegralController.this.pointListSize > FragmentPersonalintegralController.this.pointListData.size()){
                                                FragmentPersonalintegralController.this.lock_more.setVisibility(View.VISIBLE);
                                            }else{
                                                FragmentPersonalintegralController.this.lock_more.setVisibility(View.GONE);
                                            }
                                            getLastVisiblePosition = view.getLastVisiblePosition();
                                            lastVisiblePositionY = y;
                                            return;
                                        }else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
                                            if(FragmentPersonalintegralController.this.pointListSize == FragmentPersonalintegralController.this.pointListData.size()){
                                                FragmentPersonalintegralController.this.lock_more.setVisibility(View.GONE);
                                                return;
                                            }
                                            FragmentPersonalintegralController.this.lockViewIndex ++;
                                            FragmentPersonalintegralController.this.actionStart("getLockPointsList");
                                        }
                                    }
                                    getLastVisiblePosition = 0;
                                    lastVisiblePositionY = 0;
                                    break;
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                        }
                    });
                    if(FragmentPersonalintegralController.this.lockViewIndex ==0){
                        FragmentPersonalintegralController.this.lock_points.setAdapter(FragmentPersonalintegralController.this.pointListAdapter);
                    }
                    FragmentPersonalintegralController.this.lock_more.setVisibility(View.GONE);
                    FragmentPersonalintegralController.this.pointListAdapter.notifyDataSetChanged();
                } else {
                    FragmentPersonalintegralController.this.showMessage(msg.obj.toString());
                }
                // An empty lock list shows lockPointMessage and hides the other two messages.
                if (pointListData.size() == 0 || pointListData.isEmpty()) {
                    personPointMessage.setVisibility(View.GONE);
                    payPointMessage.setVisibility(View.GONE);
                    lockPointMessage.setVisibility(View.VISIBLE);
                }
                hideCustomProgressDialog();
                break;
			}
		}

	}

	/**
	 * Binds pointListData to whichever ListView it is set on. Its row count is the shared list's
	 * current size, so notifyDataSetChanged must follow each fetch that appends rows.
	 */
	private class PointListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FragmentPersonalintegralController.this.pointListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates the row layout only when no recycled view is given. A recycled row still
			// shows its old values, so every field must be set below each time.
			if(convertView==null){
				convertView = activity.getLayoutInflater().inflate(R.layout.activity_points_list,null);
			}
			PointEntity pointEntity = pointListData.get(position);
			TextView points = (TextView) convertView.findViewById(R.id.points);
			points.setText(String.valueOf(pointEntity.getPoints()));
			TextView time = (TextView) convertView.findViewById(R.id.time);
			// Keeps only the text before the first space of the stored time; a value with no space
			// is shown whole.
			time.setText(pointEntity.getImportTime().split(" ")[0]);
			// 将comment作为积分明细的显示项
			TextView integral_source = (TextView) convertView.findViewById(R.id.integral_source);
            integral_source.setText(pointEntity.getComment());
			return convertView;
		}
	}
}
