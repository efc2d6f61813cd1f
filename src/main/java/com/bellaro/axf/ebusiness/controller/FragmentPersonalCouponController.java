/*
 * Drives a personal coupon screen with four tabs: coupons that can be claimed, unused, used and
 * expired. Picking a tab hides the other three panels, clears the shared coupon list and starts
 * the matching loader by name. Each loader asks the server, fills receiveCouponList, and posts a
 * Message whose what code (0 to 3) tells FragmentPersonalCouponHandler which list to bind and
 * which empty-text to show. Claiming a coupon posts code 4, and on success the handler reloads the
 * claimable list. All four adapters read the one shared list, so only the tab whose load finished
 * last shows correct rows.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.ebusiness.entity.CouponEntity;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action methods started through actionStart must be public, because connect finds them with
 * getMethod.
 */
public class FragmentPersonalCouponController extends BaiscController {
	
	/**
	 * Radio group whose checked button selects which of the four panels is visible and which
	 * loader runs.
	 */
	private RadioGroup personal_coupon;
	

	/**
	 * Panel for claimable coupons; shown only while its tab is checked.
	 */
	private LinearLayout person_receive_coupon;
	private ListView receive_coupon_list;
	/**
	 * Empty-text shown by the handler when the claimable list comes back empty.
	 */
	private TextView coupon_receive_message;
	
	private LinearLayout person_not_used_coupon;
	
	private LinearLayout person_already_used_coupon;
	
	private LinearLayout person_expired_coupon;
	
	/**
	 * List inside the unused-coupons panel, bound to notUseredDataAdapter.
	 */
	private ListView other_states_coupon_list;
	private TextView coupon_other_states_message;	
	
	private ListView already_use_coupon_list;
	private TextView coupon_already_use_message;
	
	private ListView time_over_coupon_list;
	private TextView coupon_time_over_message;
	
	
	/**
	 * Adapters are created once in init and only attached to their ListView after a successful
	 * load.
	 */
	private ReceiveCouponListAdapter receiveCouponListAdapter;
	private NotUseredDataAdapter notUseredDataAdapter;
	private UseredDataAdapter useredDataAdapter;
	private TimeOverDataAdapter timeOverDataAdapter;
	
	/**
	 * Holds the shared BitmapUtils instance from BitmapHelp, refreshed on every bitampTest call.
	 */
	private BitmapUtils bitmapUtils;
	
	/**
	 * Single list shared by every loader and adapter; each tab switch clears it, then the loader
	 * appends the new rows.
	 */
	private List<CouponEntity>receiveCouponList;
	
	String couponTypeId="";
	
	public FragmentPersonalCouponController(Activity activity,
			View view) {
		super(activity, view);
		// Records this screen's name in the current screen's parameters; JumpToDetailListener
		// stores the same value again right before it leaves.
		now.getParam().param.put("name", ViewContent.PC);
	}

	// Invokes the no-argument action method with the given name.
	@Override
	public void connect(String action) {
		try {
			// getMethod with no parameter types only matches public no-argument methods, so
			// newReceiveCoupons(String) is not reachable through this path; a missing name raises
			// NoSuchMethodException, which is caught below.
			Method method = this.getClass().getMethod(action);
			method.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		// The handler must exist before any loader runs, since every loader ends with
		// mHandler.sendMessage.
		mHandler=new FragmentPersonalCouponHandler();
		receiveCouponListAdapter=new ReceiveCouponListAdapter();
		notUseredDataAdapter=new NotUseredDataAdapter();
		useredDataAdapter=new UseredDataAdapter();
		timeOverDataAdapter=new TimeOverDataAdapter();
		receiveCouponList=new ArrayList<CouponEntity>();
		
		person_receive_coupon=(LinearLayout)view.findViewById(R.id.person_receive_coupon);
		receive_coupon_list=(ListView)view.findViewById(R.id.receive_coupon_list);
		coupon_receive_message=(TextView)view.findViewById(R.id.coupon_receive_message);
		
		person_not_used_coupon=(LinearLayout)view.findViewById(R.id.person_not_used_coupon);
		person_already_used_coupon=(LinearLayout)view.findViewById(R.id.person_already_used_coupon);
		person_expired_coupon=(LinearLayout)view.findViewById(R.id.person_expired_coupon);
		
		other_states_coupon_list=(ListView)view.findViewById(R.id.other_states_coupon_list);
		coupon_other_states_message=(TextView)view.findViewById(R.id.coupon_other_states_message);
 		
		already_use_coupon_list=(ListView)view.findViewById(R.id.already_use_coupon_list);
		coupon_already_use_message=(TextView)view.findViewById(R.id.coupon_already_use_message);
		
		time_over_coupon_list=(ListView)view.findViewById(R.id.time_over_coupon_list);
		coupon_time_over_message=(TextView)view.findViewById(R.id.coupon_time_over_message);
		
		personal_coupon=(RadioGroup)view.findViewById(R.id.personal_coupon);
		
		
		personal_coupon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The button is looked up by the group's current checked id, and its id is then
				// compared against the four tab ids.
				RadioButton radioButton=(RadioButton)activity.findViewById(personal_coupon.getCheckedRadioButtonId());
				
				if(R.id.personal_receive_coupon==radioButton.getId()){
					// When checkIsPass returns true the user is sent to login, and nothing is
					// cleared or loaded for this tab.
					if(FragmentPersonalCouponController.this.checkIsPass()){
						FragmentPersonalCouponController.this.jumpToLogin(null);
					}else{
					// The dialog opened here is closed by the handler case for this tab, whether
					// the load succeeds or fails.
					FragmentPersonalCouponController.this.showCustomProgrssDialog("");	
					person_receive_coupon.setVisibility(View.VISIBLE);
					person_not_used_coupon.setVisibility(View.GONE);
					person_already_used_coupon.setVisibility(View.GONE);
					person_expired_coupon.setVisibility(View.GONE);
					
					// Clearing first matters because the loader only appends, so without it rows
					// from the previous tab would stay in the list.
					receiveCouponList.clear();
					FragmentPersonalCouponController.this.actionStart("getReceiveCouponList");
					}
				}else if(R.id.personal_not_used_coupon==radioButton.getId()){
					
					if(FragmentPersonalCouponController.this.checkIsPass()){
						FragmentPersonalCouponController.this.jumpToLogin(null);
					}else{
					FragmentPersonalCouponController.this.showCustomProgrssDialog("");	
					person_receive_coupon.setVisibility(View.GONE);
					person_not_used_coupon.setVisibility(View.VISIBLE);
					person_already_used_coupon.setVisibility(View.GONE);
					person_expired_coupon.setVisibility(View.GONE);
					
					receiveCouponList.clear();
					FragmentPersonalCouponController.this.actionStart("getNotUseredData");
					}
				}else if(R.id.personal_already_used_coupon==radioButton.getId()){
					
					if(FragmentPersonalCouponController.this.checkIsPass()){
						FragmentPersonalCouponController.this.jumpToLogin(null);
					}else{
					FragmentPersonalCouponController.this.showCustomProgrssDialog("");	
					person_receive_coupon.setVisibility(View.GONE);
					person_not_used_coupon.setVisibility(View.GONE);
					person_already_used_coupon.setVisibility(View.VISIBLE);
					person_expired_coupon.setVisibility(View.GONE);
					
					receiveCouponList.clear();
					FragmentPersonalCouponController.this.actionStart("getUseredData");	
					}
				}else if(R.id.personal_expired_coupon==radioButton.getId()){
					
					if(FragmentPersonalCouponController.this.checkIsPass()){
						FragmentPersonalCouponController.this.jumpToLogin(null);
					}else{
					FragmentPersonalCouponController.this.showCustomProgrssDialog("");	
					person_receive_coupon.setVisibility(View.GONE);
					person_not_used_coupon.setVisibility(View.GONE);
					person_already_used_coupon.setVisibility(View.GONE);
					person_expired_coupon.setVisibility(View.VISIBLE);	
					
					receiveCouponList.clear();
					FragmentPersonalCouponController.this.actionStart("getTimeOverData");	
					}
				}
				
			}
		});
		// Initial load of the claimable tab skips the login check and the progress dialog; handler
		// case 0 still calls hideCustomProgressDialog.
		FragmentPersonalCouponController.this.actionStart("getReceiveCouponList");	
	}
	/**
	 * Loads claimable coupons and reports back with what code 0.
	 */
	public void getReceiveCouponList(){
		Message msg=new Message();
		msg.what=0;
		Map<String,String> param=new HashMap<String,String>();
		try {
			JSONObject result=super.executeAction("getReceiveCouponList", param);
			// msg.obj holds the raw responseMessage only for the check below; it is then replaced,
			// so the handler only ever sees "success" or "error", e.g. a responseMessage of "fail"
			// becomes "error".
			msg.obj=result.getString("responseMessage");
			if("success".equals(msg.obj)){
				JSONArray arr=result.getJSONArray("data");
				for(int i=0;i<arr.length();i++){
					JSONObject t=arr.getJSONObject(i);
					CouponEntity e=new CouponEntity();
					// getString throws when a key is missing, which jumps to the catch and reports
					// "error"; any entries added before that entry stay in the list.
					e.setCouponTypeId(t.getString("couponTypeId"));
					e.setCouponName(t.getString("couponName"));
					e.setAmount(t.getString("amount"));
					e.setMinOrderAmount(t.getString("minOrderAmount"));
					e.setEffectFromDate(t.getString("effectFromDate"));
					e.setEffectThruDate(t.getString("effectThruDate"));
					e.setCouponAmount(t.getString("couponAmount"));
					e.setCouponQuantity(t.getString("couponQuantity"));
					// The claimable count shown in the row comes from the userMaxAmount key.
					e.setCanReceiveAmount(t.getString("userMaxAmount"));
					e.setImageUrl(t.getString("imageUrl"));
					receiveCouponList.add(e);
				}
				msg.obj="success";
			}else{
				msg.obj="error";
			}
		} catch (Exception e) {
			msg.obj="error";
		}
		mHandler.sendMessage(msg);
	}
	/**
	 * Loads unused coupons, including each coupon's exCdkey, and reports with what code 1.
	 */
	public void getNotUseredData(){
		Message msg=new Message();
		msg.what=1;
		Map<String,String> param=new HashMap<String,String>();
		try {
			JSONObject result=super.executeAction("getNotUseredData", param);
			msg.obj=result.getString("responseMessage");
			if("success".equals(msg.obj)){
				JSONArray arr=result.getJSONArray("data");
				for(int i=0;i<arr.length();i++){
					JSONObject t=arr.getJSONObject(i);
					CouponEntity e=new CouponEntity();
					e.setCouponName(t.getString("couponName"));
					e.setAmount(t.getString("amount"));
					e.setMinOrderAmount(t.getString("minOrderAmount"));
					e.setFromDate(t.getString("fromDate"));
					e.setThruDate(t.getString("thruDate"));
					e.setExCdkey(t.getString("exCdkey"));
					e.setImageUrl(t.getString("imageUrl"));
					receiveCouponList.add(e);
				}
				msg.obj="success";
			}else{
				msg.obj="error";
			}
		} catch (Exception e) {
			msg.obj="error";
		}
		mHandler.sendMessage(msg);
	}
	/**
	 * Loads used coupons together with the order id each was used on, and reports with what code
	 * 2.
	 */
	public void getUseredData(){
		Message msg=new Message();
		msg.what=2;
		Map<String,String> param=new HashMap<String,String>();
		try {
			JSONObject result=super.executeAction("getUseredData", param);
			msg.obj=result.getString("responseMessage");
			if("success".equals(msg.obj)){
				JSONArray arr=result.getJSONArray("data");
				for(int i=0;i<arr.length();i++){
					JSONObject t=arr.getJSONObject(i);
					CouponEntity e=new CouponEntity();
					e.setCouponName(t.getString("couponName"));
					e.setAmount(t.getString("amount"));
					e.setMinOrderAmount(t.getString("minOrderAmount"));
					e.setFromDate(t.getString("fromDate"));
					e.setThruDate(t.getString("thruDate"));
					e.setImageUrl(t.getString("imageUrl"));
					e.setOrderId(t.getString("orderId"));
					receiveCouponList.add(e);
				}

				msg.obj="success";
			}else{
				msg.obj="error";
			}
		} catch (Exception e) {
			msg.obj="error";
		}
		mHandler.sendMessage(msg);
	}
	/**
	 * Loads expired coupons, with the same fields as the used ones except the order id, and
	 * reports with what code 3.
	 */
	public void getTimeOverData(){
		Message msg=new Message();
		msg.what=3;
		Map<String,String> param=new HashMap<String,String>();
		try {
			JSONObject result=super.executeAction("getTimeOverData", param);
			msg.obj=result.getString("responseMessage");
			if("success".equals(msg.obj)){
				JSONArray arr=result.getJSONArray("data");
				for(int i=0;i<arr.length();i++){
					JSONObject t=arr.getJSONObject(i);
					CouponEntity e=new CouponEntity();
					e.setCouponName(t.getString("couponName"));
					e.setAmount(t.getString("amount"));
					e.setMinOrderAmount(t.getString("minOrderAmount"));
					e.setFromDate(t.getString("fromDate"));
					e.setThruDate(t.getString("thruDate"));
					e.setImageUrl(t.getString("imageUrl"));
					receiveCouponList.add(e);
				}
				msg.obj="success";
			}else{
				msg.obj="error";
			}
		} catch (Exception e) {
			msg.obj="error";
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Claims one coupon type, sending couponTypeId as the only request parameter, and reports with
	 * what code 4.
	 */
	public void newReceiveCoupons(String couponTypeId){
		Message msg=new Message();
		Bundle bundle=new Bundle();
		msg.what=4;
		Map<String,String> param=new HashMap<String,String>();
		param.put("couponTypeId", couponTypeId);
		try {
			JSONObject result=super.executeAction("newReceiveCoupons", param);
			msg.obj=result.getString("responseMessage");
			// The claim reply is compared with upper-case "SUCCESS", while the list loaders
			// compare with lower-case "success".
			if("SUCCESS".equals(msg.obj)){
				msg.obj="success";
			}else{
				msg.obj="error";
				// The server's errorMessage is passed in the message's Bundle so the handler can
				// show it; if reading it throws, the catch leaves the message with no data
				// attached.
				bundle.putCharSequence("errorMessage", result.getString("errorMessage"));
				msg.setData(bundle);
			}
		} catch (Exception e) {
			msg.obj="error";
		}
		mHandler.sendMessage(msg);
	}	
	
	/**
	 * Keeps one BitmapUtils for the process, created on the first call.
	 */
	public static class BitmapHelp {
		
		private BitmapHelp(){
			
		}
		
		private static BitmapUtils bitmapUtils;
		
		/**
		 * The context is only used on the first call; later calls return the existing instance and
		 * ignore the argument.
		 */
		public static BitmapUtils getBitmapUtils(Context appContext){
			if(bitmapUtils == null){
				bitmapUtils = new BitmapUtils(appContext);
			}
			return bitmapUtils;
		}
			
	}
	/**
	 * Loads an image URL into an ImageView through the shared BitmapUtils, with the same drawable
	 * used while loading and on failure.
	 */
	public void bitampTest(ImageView iv,String url){
		bitmapUtils = BitmapHelp.getBitmapUtils(activity.getApplicationContext());
		// The defaults are set again on every call because the instance is shared and any caller
		// could have changed them.
		bitmapUtils.configDefaultLoadingImage(R.drawable.big_search);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.big_search);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
				
		bitmapUtils.display(iv, url);
	}
	/**
	 * Rows for unused coupons; each row shows the activation-code label followed by the coupon's
	 * exCdkey.
	 */
	private class NotUseredDataAdapter extends BaseAdapter{
	
		@Override
		public int getCount() {
			// Row count is whatever receiveCouponList holds now, so this adapter also counts rows
			// loaded by another tab.
			return receiveCouponList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed placeholders; getView reads the list directly by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with no parent, and reused through convertView on later calls.
				convertView = activity.getLayoutInflater().inflate(R.layout.activity_other_status_coupon_list_item,	null);
			}
			
			
			CouponEntity entity = receiveCouponList.get(position);
			
			TextView coupon_activation_code=(TextView)convertView.findViewById(R.id.coupon_activation_code);
			
			coupon_activation_code.setText("优惠券激活码:"+entity.getExCdkey());
			
			ImageView couponImage=(ImageView)convertView.findViewById(R.id.couponImage);
			
			// Image URL is ViewContent.http with the entity's relative imageUrl appended.
			String url=ViewContent.http+entity.getImageUrl();

			FragmentPersonalCouponController.this.bitampTest(couponImage,url);
			return convertView;
		}
		
	}
	
	
	
	/**
	 * Rows for used coupons, sharing the row layout with the unused and expired lists but showing
	 * the order id in grey.
	 */
	private class UseredDataAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return receiveCouponList.size();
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
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.activity_other_status_coupon_list_item,	null);
			}
			
			CouponEntity entity = receiveCouponList.get(position);
			
			TextView coupon_activation_code=(TextView)convertView.findViewById(R.id.coupon_activation_code);
			coupon_activation_code.setText("订单号:"+entity.getOrderId());
			coupon_activation_code.setTextColor(Color.parseColor("#b3b3b3"));
			// The order id label is made clickable and opens that order's details; a new listener
			// replaces the old one each time a row is bound.
			coupon_activation_code.setOnClickListener(new JumpToDetailListener(entity.getOrderId()));
	
			
			ImageView couponImage=(ImageView)convertView.findViewById(R.id.couponImage);
			
			String url=ViewContent.http+entity.getImageUrl();

			FragmentPersonalCouponController.this.bitampTest(couponImage,url);
			return convertView;
		}
		
	}
	/**
	 * Rows for expired coupons; only the image is bound, and the code label keeps whatever the
	 * layout holds.
	 */
	private class TimeOverDataAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return receiveCouponList.size();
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
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.activity_other_status_coupon_list_item,	null);
			}
			
			CouponEntity entity = receiveCouponList.get(position);
			
			
			ImageView couponImage=(ImageView)convertView.findViewById(R.id.couponImage);
			
			String url=ViewContent.http+entity.getImageUrl();

			FragmentPersonalCouponController.this.bitampTest(couponImage,url);
			return convertView;
		}
		
	}
		
	/**
	 * Rows for claimable coupons with remaining, claimable and claimed counts and a claim button.
	 */
	private class ReceiveCouponListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return receiveCouponList.size();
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
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.activity_receive_coupon_list_item,	null);
			}
			
			CouponEntity entity = receiveCouponList.get(position);
			
			TextView coupon_residual_quantity=(TextView)convertView.findViewById(R.id.coupon_residual_quantity);
			// couponAmount appears as the remaining count and canReceiveAmount as the claimable
			// count; the claimed count label has no unit suffix.
			coupon_residual_quantity.setText("剩余:"+entity.getCouponAmount()+"张");
			TextView coupon_available_quantity=(TextView)convertView.findViewById(R.id.coupon_available_quantity);
			coupon_available_quantity.setText("可领取:"+entity.getCanReceiveAmount()+"张");
			TextView coupon_quantity=(TextView)convertView.findViewById(R.id.coupon_quantity);
			coupon_quantity.setText("已领:"+entity.getCouponQuantity());
			
			
			TextView coupon_button=(TextView)convertView.findViewById(R.id.coupon_button);
			// Each bind gives the button a listener that carries this row's couponTypeId.
			coupon_button.setOnClickListener(new ReceiveCouponClickListener(entity.getCouponTypeId()));
			
			ImageView couponImage=(ImageView)convertView.findViewById(R.id.couponImage);
			
			String url=ViewContent.http+entity.getImageUrl();

			FragmentPersonalCouponController.this.bitampTest(couponImage,url);
			return convertView;
		}
		
	}
	
	/**
	 * Claims the coupon type captured when the row was bound.
	 */
	private class ReceiveCouponClickListener extends VibratorClickListener{

		private String couponTypeIds="";
		
		public ReceiveCouponClickListener(String couponTypeId) {
			super(FragmentPersonalCouponController.this);
			this.couponTypeIds=couponTypeId;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			// The tapped button is disabled at once, even when the user is then sent to login
			// instead of claiming.
			v.setEnabled(false);
			if(FragmentPersonalCouponController.this.checkIsPass()){
				FragmentPersonalCouponController.this.jumpToLogin(null);
			}else{	
				// The claim is a server call, so it runs on a worker thread like the lists.
				FragmentPersonalCouponController.this.actionStart("newReceiveCoupons", new Class[] { String.class }, new Object[] { couponTypeIds });
			}
		}		
	}	
	
	/**
	 * Opens order details for the order id captured when the used-coupon row was bound.
	 */
	private class JumpToDetailListener extends VibratorClickListener{
		
		private String orderId="";

		public JumpToDetailListener(String orderId){
			super(FragmentPersonalCouponController.this);
			this.orderId=orderId;
		}
		
		@Override
		public void onClick(View v){
			super.onClick(v);
			if(FragmentPersonalCouponController.this.checkIsPass()){
				FragmentPersonalCouponController.this.jumpToLogin(null);
			}else{	
				ScreenParam sp=new ScreenParam();
				// The order id travels to the details screen through ScreenParam under the key
				// "orderId".
				sp.param.put("orderId", orderId);
				FragmentPersonalCouponController.this.now.getParam().param.put("name", ViewContent.PC);
				FragmentPersonalCouponController.this.jumpScreen(false, true, OrderDetailsActivity.class, sp);
			}
		}
	}
	
	/**
	 * Runs the UI updates for each loader's result, picking the branch by msg.what.
	 */
	private class FragmentPersonalCouponHandler extends AxfHandler{

		public FragmentPersonalCouponHandler() {
			super(FragmentPersonalCouponController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:	
				if("success".equals(msg.obj)){	
					// The adapter is only attached on success; the empty-text check below runs on
					// both results.
					receive_coupon_list.setAdapter(receiveCouponListAdapter);
					receiveCouponListAdapter.notifyDataSetChanged();
				}
				// Empty-text shows whenever the shared list is empty, which also covers an error
				// that left no rows.
				if((receiveCouponList.size()==0)||receiveCouponList.isEmpty()){
					coupon_receive_message.setVisibility(View.VISIBLE);
				}else{
					coupon_receive_message.setVisibility(View.GONE);
				}
				FragmentPersonalCouponController.this.hideCustomProgressDialog();
				break;
			case 1:
				if("success".equals(msg.obj)){	
					other_states_coupon_list.setAdapter(notUseredDataAdapter);
					notUseredDataAdapter.notifyDataSetChanged();
				}
				if((receiveCouponList.size()==0)||receiveCouponList.isEmpty()){
					coupon_other_states_message.setVisibility(View.VISIBLE);
				}else{
					coupon_other_states_message.setVisibility(View.GONE);
				}
				FragmentPersonalCouponController.this.hideCustomProgressDialog();
				break;
			case 2:
				if("success".equals(msg.obj)){	
					already_use_coupon_list.setAdapter(useredDataAdapter);
					useredDataAdapter.notifyDataSetChanged();
					
				}
				if((receiveCouponList.size()==0)||receiveCouponList.isEmpty()){
					coupon_already_use_message.setVisibility(View.VISIBLE);
				}else{
					coupon_already_use_message.setVisibility(View.GONE);
				}
				FragmentPersonalCouponController.this.hideCustomProgressDialog();
				break;
			case 3:
				if("success".equals(msg.obj)){	
					time_over_coupon_list.setAdapter(timeOverDataAdapter);
					timeOverDataAdapter.notifyDataSetChanged();
				}
				if((receiveCouponList.size()==0)||receiveCouponList.isEmpty()){
					coupon_time_over_message.setVisibility(View.VISIBLE);
				}else{
					coupon_time_over_message.setVisibility(View.GONE);
				}
			    FragmentPersonalCouponController.this.hideCustomProgressDialog();
				break;	
			case 4:
				// The dialog opened here stays up on success while the claimable list reloads, and
				// case 0 closes it when that load reports back.
				FragmentPersonalCouponController.this.showCustomProgrssDialog("");
				if("success".equals(msg.obj)){	
					FragmentPersonalCouponController.this.showMessage("领取优惠券成功!");
					// The list is cleared before reloading so the refreshed counts replace the old
					// rows instead of being appended after them.
					receiveCouponList.clear();
					FragmentPersonalCouponController.this.actionStart("getReceiveCouponList");
				}else{
					// No error message is attached when the request itself failed.
					CharSequence errorMessage=msg.getData().getCharSequence("errorMessage");
					FragmentPersonalCouponController.this.showMessage(errorMessage==null?"":errorMessage.toString());
					FragmentPersonalCouponController.this.hideCustomProgressDialog();
				}
				break;	
			}
			
		}
		
	}
}
