/*
 * Drives the order list screen. It binds the views, fetches pages of orders from the server and
 * draws each order with its products. It also starts the pay, cancel, refund and receipt actions
 * that each order's status allows. Background steps are named by string in actionStart calls, and
 * connect resolves such a name to a public method of this class by reflection. Results come back
 * to OrderListHandler as message codes 0 to 6; code 0 installs the adapter, then codes 2 and 3
 * fill one order row and one product image at a time through the shared counters orderItemIndex
 * and productItemIndex.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.AlertDialogComponent.InfButtonClickListener;
import com.bellaro.axf.component.JumpToCommentListener;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.ebusiness.activity.OrderListActivity;
import com.bellaro.axf.ebusiness.entity.OrderEntity;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.pay.wx.MD5Util;
import com.bellaro.axf.ebusiness.pay.wx.WxPayUtil;
import com.bellaro.axf.ebusiness.util.ProductListAdapter;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Inherits from BaiscController the request helpers executeAction, changeOrder and payAli, the
 * navigation, dialog and message helpers, and the mHandler field that init assigns.
 */
public class OrderListController extends BaiscController {

	/**
	 * Per-status order counts copied from the server reply; a key that is absent or null leaves
	 * the previous value in place.
	 */
	private int allOrderSize = 0 ;
	private int createdOrderSize = 0;
	private int approvedOrderSize = 0;
	private int sentOrderSize = 0;
	private int pendingReviewedOrderSize = 0;
	/**
	 * Compared with orderMap.size() by the scroll listener; while the two differ, reaching the
	 * bottom can load another page.
	 */
	private int listSize = 0;
	private int viewIndex = 0;
	private int viewSize = 0;
	/**
	 * Position of the order row the lazy loader is filling; handler code 3 advances it, and a new
	 * query or filter change resets it to 0.
	 */
	private int orderItemIndex= 0;
	/**
	 * Position, within the current order's products, of the image being loaded; reset to 0 before
	 * each order row starts its images.
	 */
	private int productItemIndex = 0;
	/**
	 * Tells the shared date listener which field to write: false means the start date, true means
	 * the end date; DataSelectListener sets it before opening the dialog.
	 */
	private boolean isSecond = false;
	/**
	 * Dialog id passed to activity.showDialog for both date fields.
	 */
	public static final int DATE_PICKER = 9527;
	/**
	 * Server path whose plain response body is the UnionPay transaction number; payForYl appends
	 * orderId and txnAmt as query parameters.
	 */
	private static final String TN_URL_01 = ViewContent.http + "/control/callChinapayMobilepaid";
	public DatePickerDialog mDatePickerDialog;
	public boolean isCreatePickerDialog = true;
	public DatePickerDialog.OnDateSetListener mDateSetListener;
	/**
	 * Set after the list first stops at its last row while more orders remain; the next idle stop
	 * at the bottom then requests another page.
	 */
	private boolean isSecondToBottom = false;
	/**
	 * Zero-based page sent as VIEW_INDEX; reset to 0 on a new query and incremented before each
	 * further page.
	 */
	private int pageIndex = 0;
	
	public OrderListController(Activity activity) {
		super(activity);
	}

	/**
	 * Looks up a public no-argument method of this class by name and runs it; a missing method or
	 * any exception thrown inside it goes to ExceptionBusiness.commitException instead of
	 * propagating.
	 */
	@Override
	public void connect(String action) {
		try {
			Method method = this.getClass().getMethod(action);
			method.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * getMethod matches parameter types exactly, so callers must pass the declared ones:
	 * Boolean.class twice for getOrderData, and int.class plus OrderEntity.class for
	 * productImageLazyload. A boxed/primitive mismatch ends in NoSuchMethodException, which is
	 * only reported.
	 */
	@Override
	public void connect(String action, Class[] pType, Object[] param) {
		try {
			Method method = this.getClass().getMethod(action, pType);
			method.invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	/**
	 * 控制器初始化处理
	 */
	@Override
	public void init() {
		// The handler is created first because the background methods below deliver their results
		// and posted work to mHandler.
		mHandler = new OrderListHandler();
		top_linear = (LinearLayout)activity.findViewById(R.id.top_linear);
		o_l_back = (TextView)activity.findViewById(R.id.o_l_back);
		o_l_back.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View arg0) {
				super.onClick(arg0);
				jumpBackScreen();
			}
		
		});
		
		search_button = (TextView)activity.findViewById(R.id.search_button);
		search_layout = (LinearLayout)activity.findViewById(R.id.search_layout);
		search_button.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View arg0) {
				super.onClick(arg0);
				if(View.GONE == search_layout.getVisibility())
				{
					search_layout.setVisibility(View.VISIBLE);
				}
				else
				{
					search_layout.setVisibility(View.GONE);
				}
				hideCustomProgressDialog();
			}
		
		});
		order_condition_group = (RadioGroup) activity.findViewById(R.id.order_condition_group);
		r_order_all = (RadioButton)	activity.findViewById(R.id.r_order_all);
		r_waiting4paying = (RadioButton) activity.findViewById(R.id.r_waiting4paying);
		r_waiting4delivering = (RadioButton) activity.findViewById(R.id.r_waiting4delivering);
		r_waiting4receiving = (RadioButton) activity.findViewById(R.id.r_waiting4receiving);
		r_waiting4evaluating = (RadioButton) activity.findViewById(R.id.r_waiting4evaluating);
		date_pick_from = (TextView)activity.findViewById(R.id.date_pick_from);
		date_pick_to = (TextView)activity.findViewById(R.id.date_pick_to);
		o_l_search = (Button) activity.findViewById(R.id.o_l_search);
		order_list = (ListView) activity.findViewById(R.id.order_list);
		
		
		date_pick_from.setOnClickListener(new DataSelectListener());
		date_pick_to.setOnClickListener(new DataSelectListener());
		// Both fields start at today in yyyy-MM-dd form, the pattern the search button parses, so
		// an unchanged search covers the current day from 00:00:00 to 23:59:59.
		date_pick_from.setText(getCurrentDate());
		date_pick_to.setText(getCurrentDate());

		mDateSetListener = new DatePickerDialog.OnDateSetListener() {

			// monthOfYear is zero-based, so 8 becomes "09" and 9 becomes "10"; days are padded the
			// same way, which gives the yyyy-MM-dd text that the search parses and the query
			// sends.
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				
				String month;
				String day;
				if(monthOfYear < 9)
				{
					month = "0" + String.valueOf(monthOfYear+1);
				}
				else
				{
					month = String.valueOf(monthOfYear+1);
				}
				
				if(dayOfMonth < 10)
				{
					day = "0" + String.valueOf(dayOfMonth);
				}
				else
				{
					day = String.valueOf(dayOfMonth);
				}
				
				// isSecond was set when the dialog was opened, so this one listener serves both
				// date fields.
				if(isSecond)
				{
					date_pick_to.setText(new StringBuilder().append(year).append("-")
							.append(month).append("-").append(day));
					Log.e("adsf", "to");
				}
				else
				{
					date_pick_from.setText(new StringBuilder().append(year).append("-")
							.append(month).append("-").append(day));
					Log.e("adsf", "from");
				}
			}
		};
		
		o_l_search.setOnClickListener(new VibratorClickListener(this){
			public void onClick(View arg0)
			{
				super.onClick(arg0);
				// When checkIsPass() is true, the login screen opens instead of the search.
				if(checkIsPass())
				{
					jumpToLogin(null);
				}
				else
				{
					String from = date_pick_from.getText().toString();
					String to = date_pick_to.getText().toString();
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");   
					Date date = null;
					Date date2 = null;
			        try {
						// Both texts come from getCurrentDate or onDateSet, so they follow the
						// pattern given to the parser.
						date = sdf.parse(from);
						date2 = sdf.parse(to);
					} catch (ParseException e) {
					}   
			        // A start date after the end date is refused with a warning; equal dates pass,
			        // because the query runs from the start's 00:00:00 to the end's 23:59:59.
			        if (date.after(date2)) {
			        	AlertDialogComponent adc = new AlertDialogComponent(activity, "结束日期必须大于等于开始日期！", ViewContent.INF_W,
								new InfButtonClickListener(){
							public void cancel() {
								hideCustomProgressDialog();
							}

							public void confirm() {
								hideCustomProgressDialog();
							}

				});
						adc.show();
						adc.setCancel();
			        	hideCustomProgressDialog();
					}
					else
					{
						// isInit true restarts paging and replaces the list; isSearch true adds
						// the date range to the query.
						actionStart("getOrderData", new Class[]{Boolean.class, Boolean.class}, new Object[]{true, true});
					}
				}
			}
		});
		
		order_condition_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkIsPass())
				{
					jumpToLogin(null);
				}else
				{
					// status keeps the checked radio id, which getOrderData maps to a server
					// filter; this query passes isSearch false, so any date range is dropped.
					status = checkedId;
					orderItemIndex = 0;
					actionStart("getOrderData", new Class[]{Boolean.class, Boolean.class}, new Object[]{true, false});
				}
			}
		});
		
		status_bar = (TextView) activity.findViewById(R.id.status_bar);
		
		no_order_layout = (RelativeLayout) activity.findViewById(R.id.no_order_layout);
		no_order_layout.setVisibility(View.GONE);

		// The first load comes last in init, after every view that getOrderData and the handler
		// touch has been bound.
		actionStart("getOrderData", new Class[]{Boolean.class, Boolean.class}, new Object[]{true, false});
		
	}
	
	/**
	 * Records in isSecond which date field was tapped and opens the shared date dialog;
	 * mDateSetListener writes the chosen date back.
	 */
	private class DataSelectListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch(arg0.getId())
			{
			case R.id.date_pick_from:
				isSecond = false;
				activity.showDialog(DATE_PICKER);
				break;
			case R.id.date_pick_to:
				isSecond = true;
				activity.showDialog(DATE_PICKER);
				break;
			}
		}
	}
	
	/**
	 * Adapter over orderMap whose rows start as bare inflated layouts: while isInit is true,
	 * getView fills nothing. Handler code 2 switches isInit off and calls getView for one position
	 * at a time to fill that row.
	 */
	private class OrderListAdapter extends BaseAdapter {
		
		private boolean isInit;

		public OrderListAdapter(boolean isInit)
		{
			this.isInit = isInit;
		}
		
		public void setInit(boolean isInit)
		{
			this.isInit = isInit;
		}
		
		public int getCount() {
			// Positions follow orderMap's insertion order, which is the order the server returned
			// the orders in.
			return orderMap.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.order_list_item, null);
			}
			// A row is filled only while the lazy loader's order index is inside the map; the
			// lookup itself uses position.
			if(orderItemIndex < orderMap.size())
			{
				// The LinkedHashMap values are copied into a list on each call to allow lookup by
				// position.
				List<OrderEntity> list = new ArrayList<OrderEntity>(orderMap.values());
				final OrderEntity order = list.get(position);
				BigDecimal productCount = BigDecimal.ZERO;
				// In init mode only the inflated layout is returned, so the first pass over the
				// list builds no bitmaps or nested adapters.
				if(!isInit)
				{
					LinearLayout header_layout = (LinearLayout)convertView.findViewById(R.id.order_list_header);
					header_layout.setOnClickListener(new JumpToDetailListener(order.getOrderId()));
					LinearLayout order_total_layout = (LinearLayout)convertView.findViewById(R.id.order_total_layout);
					order_total_layout.setVisibility(View.VISIBLE);
					Button order_list_item_detail = (Button)convertView.findViewById(R.id.order_list_item_detail);
					order_list_item_detail.setVisibility(View.VISIBLE);
					order_list_item_detail.setOnClickListener(new JumpToDetailListener(order.getOrderId()));
					TextView order_list_item_oder_number = (TextView)convertView.findViewById(R.id.order_list_item_oder_number);
					TextView order_list_item_time = (TextView)convertView.findViewById(R.id.order_list_item_time);
					TextView order_list_item_order_status = (TextView)convertView.findViewById(R.id.order_list_item_order_status);
					ListView order_list_item_product_list_item = (ListView) convertView
							.findViewById(R.id.order_list_item_product_list_item);
					TextView order_list_item_words_with_count = (TextView)convertView.findViewById(R.id.order_list_item_words_with_count);
					TextView order_list_item_words_with_total_price = (TextView)convertView.findViewById(R.id.order_list_item_words_with_total_price);
					
					TextView order_list_name = (TextView) convertView.findViewById(R.id.order_list_name);
					TextView order_list_item_freight = (TextView)convertView.findViewById(R.id.order_list_item_freight);
					TextView order_list_item_tax = (TextView)convertView.findViewById(R.id.order_list_item_tax);
					TextView order_list_item_sals = (TextView)convertView.findViewById(R.id.order_list_item_sals);
					TextView order_list_item_freight_c = (TextView)convertView.findViewById(R.id.order_list_item_freight_c);
					
					TextView payPoints = (TextView)convertView.findViewById(R.id.payPoints);
					payPoints.setText(order.getPointShoulePay().setScale(0,BigDecimal.ROUND_HALF_UP)+"积分");
					TextView lockMoney = (TextView)convertView.findViewById(R.id.lockMoney);
					lockMoney.setText(DensityUtil.formatAmount(order.getPointAmount()));
					
					LinearLayout points_layout = (LinearLayout)convertView.findViewById(R.id.points_layout);
					LinearLayout order_sub_layout = (LinearLayout)convertView.findViewById(R.id.order_sub_layout);
					LinearLayout order_add_layout = (LinearLayout)convertView.findViewById(R.id.order_add_layout);
					order_list_item_tax.setText(DensityUtil.formatAmount(order.getTax()));
					order_list_item_sals.setText(DensityUtil.formatAmount(order.getSalePro()));
					order_list_item_freight_c.setText(DensityUtil.formatAmount(order.getFreightCharges()));
					
					Button order_list_item_cancel_btn = (Button)convertView.findViewById(R.id.order_list_item_cancel_btn);
					Button order_list_item_pay_btn = (Button)convertView.findViewById(R.id.order_list_item_pay_btn);
					Button order_list_item_refund_btn = (Button)convertView.findViewById(R.id.order_list_item_refund_btn);
					Button order_list_item_confirm_btn = (Button)convertView.findViewById(R.id.order_list_item_confirm_btn);
					Button order_list_item_evaluate_btn = (Button) convertView.findViewById(R.id.order_list_item_evaluate_btn);

					order_list_item_oder_number.setText(order.getOrderId());
					order_list_item_time.setText(order.getOrderDate());
					// All five action buttons are hidden first because convertView may be a
					// recycled row that showed another order's buttons.
					order_list_item_cancel_btn.setVisibility(View.GONE);
					order_list_item_pay_btn.setVisibility(View.GONE);
					order_list_item_refund_btn.setVisibility(View.GONE);
					order_list_item_confirm_btn.setVisibility(View.GONE);
					order_list_item_evaluate_btn.setVisibility(View.GONE);
					
					//判断是哪种状态的订单
					if("ORDER_CREATED".equals(order.getStatusId()))
					{
						// A created order offers cancel and pay. The pay listener keeps this
						// order's own totals, and the orderId and total fields end up holding the
						// last created order drawn.
						order_list_item_order_status.setText("待付款");
						order_list_item_cancel_btn.setVisibility(View.VISIBLE);
						order_list_item_cancel_btn.setOnClickListener(new ButtonOnClickListener(order.getOrderId(), "cancelOrder"));
						order_list_item_pay_btn.setVisibility(View.VISIBLE);
						order_list_item_pay_btn.setOnClickListener(new PayOnClickListener(order.getOrderId(),order.getGrandTotal(),order.getIsFlag(),order.getStateId(),order.getPointAmount()));
						orderId = order.getOrderId();
						total = order.getGrandTotal();
					}
					else if("ORDER_APPROVED".equals(order.getStatusId()))
					{
						// A non-null return flag means a refund is already under way, so no refund
						// button is offered; otherwise refund is offered only to orders with
						// isFlag set.
						if(order.getExReturnFlag() == null)
						{
							order_list_item_order_status.setText("待发货");
							if(order.getIsFlag()){
								order_list_item_refund_btn.setVisibility(View.VISIBLE);
								order_list_item_refund_btn.setOnClickListener(new ButtonOnClickListener(order.getOrderId(), "customReturnApply"));
							}else{
								order_list_item_refund_btn.setVisibility(View.GONE);
							}
						}
						else
						{
							order_list_item_order_status.setText("退款中");
						}
					}
					else if("ORDER_SENT".equals(order.getStatusId()))
					{
						order_list_item_order_status.setText("待收货");
						order_list_item_confirm_btn.setVisibility(View.VISIBLE);
						order_list_item_confirm_btn.setOnClickListener(new ButtonOnClickListener(order.getOrderId(), "confirmAcceptOrder"));
					}
					else if("ORDER_COMPLETED".equals(order.getStatusId()))
					{
						order_list_item_order_status.setText("已完成");
						// The evaluate button appears only when orderReviewed is "N"; an empty
						// value shows no button.
						if(!StringUtils.isEmpty(order.getOrderReviewId()))
						{
							if("N".equals(order.getOrderReviewId()))
							{
								order_list_item_evaluate_btn.setVisibility(View.VISIBLE);
								order_list_item_evaluate_btn.setOnClickListener(new JumpToCommentListener(OrderListController.this, order.getOrderId()));
							}
						}
					}
					else if("ORDER_CANCELLED".equals(order.getStatusId()))
					{
						order_list_item_order_status.setText("已取消");
					}
					
					// 初始化listview数据适配器
					ProductListAdapter productListAdapter;
					// The product adapter is created once per order and kept on the entity, so
					// later getView calls for that order reuse the same adapter.
					if(order.getProductListAdapter() == null)
					{
						productListAdapter = new ProductListAdapter(order, OrderListController.this, true);
						order.setProductListAdapter(productListAdapter);
					}
					else
					{
						productListAdapter = (ProductListAdapter)order.getProductListAdapter();
					}
					order_list_item_product_list_item.setAdapter(productListAdapter);
					
					List<ProductEntity> listP = new ArrayList<ProductEntity>(order.getProductMap().values());
					
					// The nested product ListView gets an explicit height: each product row is
					// measured and summed, plus one divider per item. Three 100-pixel rows with a
					// 1-pixel divider give 303.
					int totalHeight = 0;
					for(int i=0;i<listP.size();i++)
					{
						View item = productListAdapter.getView(i, null, order_list_item_product_list_item);
						item.measure(0, 0);
						int height = item.getMeasuredHeight();
						totalHeight += height;
					}
					android.view.ViewGroup.LayoutParams params = order_list_item_product_list_item.getLayoutParams();  
					params.height = totalHeight + (order_list_item_product_list_item.getDividerHeight() * (productListAdapter.getCount())) ;  
					order_list_item_product_list_item.setLayoutParams(params);
					productListAdapter.notifyDataSetChanged();
					
					// Starts image loading at this order's first product; handler code 3 walks
					// through the rest and then moves on to the next order.
					productItemIndex = 0;
					actionStart("productImageLazyload", new Class[]{int.class,OrderEntity.class},new Object[]{productItemIndex, order});
					// The product ListView is stored on the order so handler code 3 can reach the
					// row views it refreshes.
					order.setProductList(order_list_item_product_list_item);
					Map<String, ProductEntity> productMap = order.getProductMap();
					// Quantities are summed as BigDecimal and shown as an int, so products of 2
					// and 3 show 5.
					for(String productId : productMap.keySet())
					{
						productCount = productCount.add(productMap.get(productId).getQuantity());
					}
					order_list_item_words_with_count.setText(String.valueOf(productCount.intValue()));
					BigDecimal total = order.getGrandTotal();
					boolean isFlag = order.getIsFlag();
					// Cash orders show the money total, freight and the extra amount rows. Points
					// orders show the total rounded half-up to whole points, so 149.6 shows as
					// 150, plus the points block.
					if(isFlag){
						order_list_item_words_with_total_price.setText(DensityUtil.formatAmount(total));
						order_list_item_freight.setText(DensityUtil.formatAmount(order.getFreight()));
						points_layout.setVisibility(View.GONE);
						order_sub_layout.setVisibility(View.VISIBLE);
						order_add_layout.setVisibility(View.VISIBLE);
					}else{
						order_list_name.setText("总 积 分 : ");
						order_list_item_words_with_total_price.setText(total.setScale(0, BigDecimal.ROUND_HALF_UP)+"积分");
						points_layout.setVisibility(View.VISIBLE);
						order_sub_layout.setVisibility(View.GONE);
						order_add_layout.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
			/*
			 * 按钮事件，实现取消，退款，确认收货，各自有不同的处理
			 * */
			private class ButtonOnClickListener extends VibratorClickListener{
				
				private String orderId;
				/**
				 * uri is the server action handed to orderStatusChange. cancelOrder and
				 * customReturnApply ask for confirmation first; any other value, such as
				 * confirmAcceptOrder, is sent at once.
				 */
				private String uri;
				
				public ButtonOnClickListener(String orderId, String uri)
				{
					super(OrderListController.this);
					this.orderId = orderId;
					this.uri = uri;
				}
				
				public void onClick(View v) {
					super.onClick(v);
					
					if("cancelOrder".equals(uri))
					{
						
						AlertDialogComponent adc = new AlertDialogComponent(activity, "您确认要取消订单吗？", ViewContent.INF_I,
								new InfButtonClickListener(){
							public void cancel() {
								hideCustomProgressDialog();
							}

							public void confirm() {
								if(checkIsPass())
								{
									jumpToLogin(null);
								}
								else
								{
									actionStart("orderStatusChange", new Class[]{String.class, String.class}, new Object[]{orderId, uri});
								}
							}

				});
						adc.show();
					}
					else if("customReturnApply".equals(uri))
					{
						
						AlertDialogComponent adc = new AlertDialogComponent(activity, "您确认要退款吗？", ViewContent.INF_I,
								new InfButtonClickListener(){
							public void cancel() {
								hideCustomProgressDialog();
							}

							public void confirm() {
								if(checkIsPass())
								{
									jumpToLogin(null);
								}
								else
								{
									actionStart("orderStatusChange", new Class[]{String.class, String.class}, new Object[]{orderId, uri});
								}
							}

				});
						adc.show();
					}
					else
					{
						if(checkIsPass())
						{
							jumpToLogin(null);
						}
						else
						{
							actionStart("orderStatusChange", new Class[]{String.class, String.class}, new Object[]{orderId, uri});
						}
					}
				}
			}
		/*
		 * 手动调用跳转到查看详情页面
		 * */
		private class JumpToDetailListener extends VibratorClickListener {

			/**
			 * Order to open in OrderDetailsActivity, passed under the "orderId" key of
			 * ScreenParam.
			 */
			private String orderId;
			
			public JumpToDetailListener(String orderId)
			{
				super(OrderListController.this);
				this.orderId = orderId;
			}
			
			@Override
			public void onClick(View arg0) {
				super.onClick(arg0);
				if(checkIsPass())
				{
					jumpToLogin(null);
				}
				else
				{
					ScreenParam sp = new ScreenParam();
					sp.param.put("orderId", orderId);
					jumpScreen(false, true, OrderDetailsActivity.class, sp);
				}
			}

		}
		
		
		
		/*
		 * 支付事件
		 * */
		private class PayOnClickListener extends VibratorClickListener {

			private String orderId;
			private String stateId;
			private BigDecimal total;
			private boolean isFlag ;
			private BigDecimal pointAmount;
			
			public PayOnClickListener(String orderId, BigDecimal total,boolean isFlag,String stateId,BigDecimal pointAmount)
			{
				super(OrderListController.this);
				this.orderId = orderId;
				this.total = total;
				this.isFlag = isFlag;
				this.stateId = stateId;
				this.pointAmount = pointAmount;
			}
			
			@Override
			public void onClick(View arg0) {
				super.onClick(arg0);
				if(checkIsPass())
				{
					jumpToLogin(null);
				}
				else
				{
					// Cash orders pay the grand total, and points orders with stateId POINT go to
					// points payment with the total as text. Other points orders pay the total
					// when no money is locked, and otherwise the locked amount rounded half-up to
					// cents, so 12.345 becomes 12.35.
					if(isFlag)
					{
						pay(orderId, total);
						
					}else{
						if(stateId.equals("POINT")){
							jFPay(orderId, total.toString());
						}else{
							if(pointAmount.compareTo(BigDecimal.ZERO)==0){
								pay(orderId, total);
							}else{
								pay(orderId, pointAmount.setScale(2,BigDecimal.ROUND_HALF_UP));
							}
						}
					}
				}
			}

		}
	}
	
	/**
	 * Reacts to message codes: 0 list fetched, 1 result of payForAli, 2 fill the next order row, 3
	 * refresh the next product image, 4 and 5 points payment succeeded or failed, 6 order status
	 * change.
	 */
	private class OrderListHandler extends AxfHandler
	{

		public OrderListHandler()
		{
			super(OrderListController.this);
		}
		
		@Override
		public void childHandlerMessage(Message msg) {
			switch(msg.what)
			{
				case 0:		//订单列表数据返回后，刷新列表
					// obj is "success" even when a page brought no orders; on "error" the screen
					// is left as it was.
					if("success".equals(msg.obj))
					{
						// The Runnable posted just before this message has already merged the
						// fetched page into orderMap, so the size here includes it.
						if(orderMap.size()>0)
						{
							order_list.setVisibility(View.VISIBLE);
							no_order_layout.setVisibility(View.GONE);
							status_bar.setVisibility(View.GONE);
							// New data disarms the bottom-of-list trigger, so another page needs
							// two more stops at the bottom.
							isSecondToBottom = false;
							//设置订单列表适配器
							if(adapter == null)
							{
								// A fresh query set adapter to null, so a new adapter starts in
								// init mode; on later pages the existing adapter was already
								// notified by the posted Runnable.
								adapter = new OrderListAdapter(true);
								order_list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							
							
							//为列表添加滑动监听器
							order_list.setOnScrollListener(new OnScrollListener(){
								
								private int getLastVisiblePosition = 0;
						        private int lastVisiblePositionY = 0;
								
								//滚动状态改变时调用
						        public void onScrollStateChanged(AbsListView view, int scrollState) {
	
					                switch (scrollState) {
						                case OnScrollListener.SCROLL_STATE_IDLE:
								            // Only an idle stop with the last order visible
								            // counts. A stop with the trigger armed hides the bar
								            // and asks for page pageIndex+1 with the current
								            // isSearch flag. Then, while listSize differs from
								            // orderMap.size(), the bar is shown and the trigger
								            // armed again.
								            int lastItem = orderMap.size()-1;
								            if (view.getLastVisiblePosition() == lastItem ) {
								            	if(isSecondToBottom)
								            	{
									            	status_bar.setVisibility(View.GONE);
									            	isSecondToBottom = false;
									            	pageIndex = pageIndex+1;
							            			// isInit false keeps the loaded orders and appends
							            			// the next page after them.
							            			actionStart("getOrderData", new Class[]{Boolean.class, Boolean.class}, new Object[]{false, isSearch});
								            	}
								            	if(listSize != orderMap.size())
							            		{
								            		status_bar.setVisibility(View.VISIBLE);
							                		isSecondToBottom = true;
							            		}
								            }
								            
						                    break;  
						            }
						        }
							
								//滚动时一直调用
						        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						        }
							});
							
							// Starts the row-by-row fill at orderItemIndex, which a fresh query
							// reset to 0.
							actionStart("orderItemLazyLoad");
						}
						else
						{
							// No orders for the filter: the list is hidden and the empty layout
							// shown instead.
							status_bar.setVisibility(View.GONE);
							order_list.setVisibility(View.GONE);
							no_order_layout.setVisibility(View.VISIBLE);
						}
					}
					break;
				case 1:
					// Outcome of payForAli; on success the order id attached there opens the
					// details screen.
					if("success".equals(msg.obj))
					{
						showMessage("支付成功");

						ScreenParam sc = new ScreenParam();
						sc.param.put("orderId", msg.getData().getString("orderId"));
						jumpScreen(true, false, OrderDetailsActivity.class, sc);
					}
					else
					{
						showMessage("支付失败");
					}
					break;
				case 2:		//订单项加载后，进入刷新控件顺序
					// Each order row begins its images at the first product.
					productItemIndex = 0;
					if(adapter != null)
					{
						adapter.setInit(false);
						// getChildAt takes the child view at the same index; getView, now out of
						// init mode, fills it and starts productImageLazyload for that order.
						adapter.getView(orderItemIndex, order_list.getChildAt(orderItemIndex), order_list);
					}
					break;
				case 3:		//图片执行交互后，进入刷新置换图片顺序
					{
						// Refreshes one product row with the bitmap just stored, then moves on: to
						// the next product of the same order, or, after its last product, to the
						// next order through code 2. For two orders with three products and one
						// product, the indexes go (0,0), (0,1), (0,2), (1,0) and then stop.
						List<OrderEntity> list = new ArrayList<OrderEntity>(orderMap.values());
						if(orderItemIndex < list.size())
						{
							OrderEntity order = list.get(orderItemIndex);
							ProductListAdapter adapter = (ProductListAdapter)order.getProductListAdapter();
							// An order without a product adapter has not been drawn yet, so its
							// row is requested through code 2 first.
							if(adapter == null)
							{
								actionStart("orderItemLazyLoad");
							}
							else
							{
								adapter.setInit(false);
								adapter.getView(productItemIndex, order.getProductList().getChildAt(productItemIndex), order.getProductList());
								if(productItemIndex < order.getProductMap().size()-1)
								{
									productItemIndex = productItemIndex+1;
									actionStart("productImageLazyload", new Class[]{int.class,OrderEntity.class},new Object[]{productItemIndex, order});
								}
								else
								{
									if(orderItemIndex < (orderMap.size() - 1))
									{
										orderItemIndex = orderItemIndex+1;
										actionStart("orderItemLazyLoad");
									}
								}
							}
						}
						else
						{
							// Once past the end, the index goes back to 0 so the next fill starts
							// from the top.
							orderItemIndex = 0;
						}
					}
					break;
				case 4:			//积分付款 成功接收
				{
					// Points payment succeeded; orderId was stored by jFPay and opens that order's
					// details.
					showMessage("积分扣除成功！");
					ScreenParam sp = new ScreenParam();
					sp.param.put("orderId",orderId);
					jumpScreen(true, true, OrderDetailsActivity.class, sp);
				}
				break;
				case 5:			//积分付款 失败接收
					showMessage("积分支付失败，请重试！");
				break;
				case 6:
					// Reply to orderStatusChange: "error" shows a cancelled-payment message,
					// "success" opens the details of the order id in the bundle.
					if("error".equals(msg.obj))
					{
						showMessage("支付已取消！");
						
					}
					else if("success".equals(msg.obj))
					{
						ScreenParam sc = new ScreenParam();
						sc.param.put("orderId", msg.getData().getString("orderId"));
						jumpScreen(true, false, OrderDetailsActivity.class, sc);
					}
				
			}
			
		}
		
	}
	
	/*
	 * 界面控件
	 * */
	Button back_to_shopping ;
	/**
	 * Views bound once in init and then shared by the listeners, the adapter and the handler.
	 */
	RelativeLayout no_order_layout;
	LinearLayout search_layout;
	TextView search_button;
	RadioGroup order_condition_group;
	RadioButton r_order_all;
	RadioButton r_waiting4paying;
	RadioButton r_waiting4delivering;
	RadioButton r_waiting4receiving;
	RadioButton r_waiting4evaluating;
	Button o_l_search;
	TextView date_pick_from;
	TextView date_pick_to;
	TextView o_l_back;
	ListView order_list;
	LinearLayout top_linear;
	TextView status_bar;
	
	/**
	 * 动态的set入订单list中
	 */
	private OrderListAdapter adapter;
	/**
	 * Whether the last fetch included the date range, so a scroll-triggered next page keeps the
	 * same filter.
	 */
	private boolean isSearch;
	/**
	 * Radio id of the selected status filter, starting at all orders.
	 */
	private int status = R.id.r_order_all;
	/**
	 * Order and amount of the payment in progress. pay, jFPay and the drawing of a created order
	 * set them; the payFor methods and handler code 4 read them.
	 */
	private String orderId;
	private BigDecimal total;
	/**
	 * Payment method type sent by payForJF.
	 */
	private String payMethod = "POINT";
	/**
	 * Set for each new product in getOrderData: true when the product has no exPoints and so is
	 * priced in money.
	 */
	boolean isFlag = false;
	/**
	 * 用户订单列表
	 */
	Map<String, OrderEntity> orderMap = new LinkedHashMap<String, OrderEntity>();
	
	/*
	 * 在OrderListController中加载获得图片
	 * */
	public void productImageLazyload(int productItemIndex, OrderEntity order){
		// Loads the image of one product, chosen by its position in the order's product map. If
		// the download gives null it falls back to a bundled drawable, then stores the bitmap on
		// the entity and sends code 3 so the handler refreshes that row.
		Message msg = new Message();
		List<ProductEntity> list = new ArrayList<ProductEntity>(order.getProductMap().values());
		ProductEntity productEntity = list.get(productItemIndex);
		Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http
				+ productEntity.getOriginalImageUrl());
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.action);
		} 
		productEntity.setProductImage(bitmap);
		msg.what = 3;
		mHandler.sendMessage(msg);
	}
	
	/*
	 * 在OrderListController中加载获得订单信息
	 * */
	public void orderItemLazyLoad(){
		// Only sends code 2; the row itself is filled inside the handler.
		Message msg = new Message();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}
	
	/*
	 * 在OrderListController中加载获得订单列表数据内容
	 * */
	public void getOrderData(Boolean isInit, Boolean isSearch)
	{
		// Each path, including the early return for an unknown filter, ends with a code-0 message;
		// obj is "success" unless the request or the parsing throws.
		Message msg = new Message();
		msg.what = 0;
		
		//初始化请求参数
		Map<String, String> param = new HashMap<String, String>();

		// the orders of this page; the list's map changes on the UI thread only (below), with a notification
		final Map<String, OrderEntity> found = new LinkedHashMap<String, OrderEntity>();
		//验证是否是换条件请求
		if(isInit)
		{
			// A new query restarts at page 0 and drops the adapter, so the first rows are rebuilt
			// in init mode.
			orderItemIndex = 0;
			adapter = null;
			pageIndex = 0;
		}
		param.put("VIEW_INDEX", String.valueOf(pageIndex));
		
		//验证是否进行搜索任务
		if(isSearch)
		{
			// The range covers whole days: the start at 00:00:00 with greaterThan, the end at
			// 23:59:59 with opLessThan.
			param.put("orderDate_fld0_value", new StringBuilder().append(date_pick_from.getText().toString()).append(" 00:00:00").toString());
			param.put("orderDate_fld1_value", new StringBuilder().append(date_pick_to.getText().toString()).append(" 23:59:59").toString());
			param.put("orderDate_fld0_op", "greaterThan");
			param.put("orderDate_fld1_op", "opLessThan");
			this.isSearch = true;
		}
		else
		{
			this.isSearch = false;
		}
		
		//设置4种订单状态
		if(R.id.r_order_all == status)
		{
			
		}
		else if(R.id.r_waiting4paying == status)
		{
			param.put("statusId", "ORDER_CREATED");
		}
		else if(R.id.r_waiting4delivering == status)
		{
			param.put("statusId", "ORDER_APPROVED");
		}
		else if(R.id.r_waiting4receiving == status)
		{
			param.put("statusId", "ORDER_SENT");
		}
		else if(R.id.r_waiting4evaluating == status)
		{
			param.put("orderReviewed", "N");
		}
		else
		{
			// An unrecognised filter id reports success without any request and leaves orderMap
			// unchanged.
			msg.obj = "success";
			mHandler.sendMessage(msg);
			return ;
		}
		
		try
		{
			//执行连接获得数据
			JSONObject result = super.executeAction("getOrderList", param);
			String responseMessage = result.getString("responseMessage");
			if("success".equals(responseMessage))
			{
				JSONObject data = result.getJSONObject("data");
				// Each count is read only when present and not null, so a missing key keeps the
				// earlier value.
				if(!data.isNull("allOrderSize"))
				{
					allOrderSize = data.getInt("allOrderSize");
				}
				if(!data.isNull("createdOrderSize"))
				{
					createdOrderSize =  data.getInt("createdOrderSize");
				}
				if(!data.isNull("approvedOrderSize"))
				{
					approvedOrderSize =  data.getInt("approvedOrderSize");
				}
				if(!data.isNull("sentOrderSize"))
				{
					sentOrderSize =  data.getInt("sentOrderSize");
				}
				if(!data.isNull("pendingReviewedOrderSize"))
				{
					pendingReviewedOrderSize =  data.getInt("pendingReviewedOrderSize");
				}
				if(!data.isNull("listSize"))
				{
					listSize =  data.getInt("listSize");
				}
				if(!data.isNull("viewIndex"))
				{
					viewIndex =  data.getInt("viewIndex");
				}
				if(!data.isNull("viewSize"))
				{
					viewSize =  data.getInt("viewSize");
				}
				JSONArray orders = data.getJSONArray("orderHeaders");

				for(int index=0; index<orders.length(); index++)
				{
					
					JSONObject order = orders.getJSONObject(index);
					OrderEntity item = new OrderEntity();
					item.setStateId(order.getString("stateId"));
					item.setOrderId(order.getString("orderId"));
					item.setStatusId(order.getString("statusId"));
					item.setOrderDate(order.getString("orderDate"));
					if(!order.isNull("exCrossBorder")){
						if("Y".equals(order.getString("exCrossBorder"))){
							item.setExCrossBorder("Y");
						}
					}
					// exReturnFlag is stored only when it is not JSON null; the row drawing uses a
					// null flag to tell awaiting shipment from refund under way.
					if(!JSONObject.NULL.equals(order.get("exReturnFlag"))){
						item.setExReturnFlag(order.getString("exReturnFlag"));
					}
					// Money values arrive as doubles and are wrapped in BigDecimal as they are.
					item.setFreight(new BigDecimal(order.getDouble("freight")));
					item.setFreightCharges(new BigDecimal(order.getDouble("freight_c")));
					item.setTax(new BigDecimal(order.getDouble("tax")));
					item.setSalePro(new BigDecimal(order.getDouble("sales")));
					item.setOrderReviewId(order.getString("orderReviewed"));
					
					JSONArray products = order.getJSONArray("orders");
					
					BigDecimal pay_amount = BigDecimal.ZERO;
					
					for(int jndex = 0; jndex<products.length(); jndex++)
					{
						JSONObject product = products.getJSONObject(jndex);
						
						// Lines with the same productId are merged by adding quantities, so lines
						// of 1 and 2 give one product of 3; only a product's first line sets its
						// prices and image.
						if(item.getProductMap().containsKey(product.getString("productId")))
						{
							ProductEntity pItem = (ProductEntity) item.getProductMap().get(product.getString("productId"));
							BigDecimal q = pItem.getQuantity();
							((ProductEntity)item.getProductMap().get(pItem.getProductId())).setQuantity(q.add(new BigDecimal(product.getLong("quantity"))));
						}
						else
						{
							//构造返回的商品对象
							ProductEntity pItem = new ProductEntity();
							pItem.setQuantity(new BigDecimal(product.getLong("quantity")));
							pItem.setProductId(product.getString("productId"));
							pItem.setExIsCrossBorder(product.getString("exIsCrossBorder"));
							pItem.setProductName(product.getString("itemDescription"));
							pItem.setOriginalImageUrl(product.getString("smallImageUrl"));
							pItem.setOtherAdjustments(new BigDecimal(product.getDouble("orderAdjustment")));
							// A product without exPoints is priced in money; otherwise its unit
							// and line totals are points rounded half-up to whole numbers.
							if(product.isNull("exPoints")){
								isFlag=true;
								pItem.setDefaultPrice(new BigDecimal(product.getDouble("unitPrice")));
								pItem.setPromoPrice(new BigDecimal(product.getDouble("unitPromoPrice")));
								pItem.setTotal(new BigDecimal(product.getDouble("itemTotal")));
								BigDecimal price = BigDecimal.ZERO;
								if(pItem.getDefaultPrice().compareTo(pItem.getPromoPrice())==0){
									price = price.add(pItem.getDefaultPrice());								
								}else{
									price = price.add(pItem.getPromoPrice());	
								}
								pay_amount = pay_amount.add(price.multiply(pItem.getQuantity()));
							}else{
								isFlag = false;
								BigDecimal productPoints = BigDecimal.ZERO;
								productPoints.add(new BigDecimal(product.getDouble("pointsAllIntegral")));
								BigDecimal defaultPrice = BigDecimal.ZERO;
								defaultPrice.add(new BigDecimal(product.getDouble("exPoints")));
								pItem.setDefaultPrice(new BigDecimal(product.getDouble("pointsOneIntegral")).setScale(0, BigDecimal.ROUND_HALF_UP));
								pItem.setTotal(new BigDecimal(product.getDouble("pointsAllIntegral")).setScale(0, BigDecimal.ROUND_HALF_UP));
							}
							pItem.setIsFlag(isFlag);
							//将对象加入到缓存中
							item.getProductMap().put(pItem.getProductId(), pItem);
							// Order totals are rewritten after each new product, so the last new
							// product's flag decides whether the order is in money or in points.
							// Points orders round allPointsTotal and allEXPoints half-up to
							// integers, e.g. 149.6 to 150, and take the locked money from
							// LockMoney.
							if(isFlag){
								item.setGrandTotal(new BigDecimal(order.getDouble("grandTotal")));
								item.setPointShoulePay(BigDecimal.ZERO.setScale(0, BigDecimal.ROUND_HALF_UP));
								item.setPointAmount(BigDecimal.ZERO);
							}else{
								item.setGrandTotal(new BigDecimal(order.getDouble("allPointsTotal")).setScale(0, BigDecimal.ROUND_HALF_UP));
								item.setPointShoulePay(new BigDecimal(order.getDouble("allEXPoints")).setScale(0, BigDecimal.ROUND_HALF_UP));
								item.setPointAmount(new BigDecimal(order.getString("LockMoney")));
							}
							item.setIsFlag(isFlag);
							//将order放到此次的搜索缓存中
							found.put(item.getOrderId(), item);
						}
					}
					
				}
			}
			msg.obj = "success";
		}
		catch (Exception e)
		{
			// A failed request or missing field discards nothing already shown; the orders parsed
			// before the failure are still merged below.
			msg.obj = "error";
		}
		// The merge is posted before the message is sent, and the handler runs both in queue
		// order, so code 0 already sees the new page; a fresh query clears the old orders first.
		mHandler.post(new Runnable() {
			public void run() {
				if (isInit) {
					orderMap.clear();
				}
				orderMap.putAll(found);
				if (order_list.getAdapter() != null) {
					((BaseAdapter) order_list.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 获取当前系统日期
	 */
	private String getCurrentDate()
	{
		// Builds today's date as yyyy-MM-dd, the same text format the date dialog writes.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		
		String month;
		String day;
		// Calendar.MONTH is zero-based, so 0 becomes "01" and 11 becomes "12"; days below 10 get a
		// leading zero.
		if(c.get(Calendar.MONTH)<9)
		{
			month = "0" + String.valueOf(c.get(Calendar.MONTH)+1);
		}
		else
		{
			month = String.valueOf(c.get(Calendar.MONTH)+1);
		}
		
		if(c.get(Calendar.DAY_OF_MONTH)<10)
		{
			day = "0" + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		}
		else
		{
			day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		}
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(c.get(Calendar.YEAR));
		sbResult.append("-");
		sbResult.append(month);
		sbResult.append("-");
		sbResult.append(day);
		return sbResult.toString();
	}
	public void orderStatusChange(String orderId, String action)
	{
		// changeOrder performs the server call and returns its result message, which is relabelled
		// as code 6 and given the order id for the handler.
		Message msg = super.changeOrder(orderId, action);
		msg.what = 6;
		Bundle bundle = new Bundle();
		bundle.putString("orderId",orderId);
		bundle.putString("state", "CANCEL");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	/*
	 * 支付宝支付
	 * */
	@Override
	public void payForAli() {
		// Sends the stored orderId and the total rounded half-up to two decimals as text, with a
		// notify path; the returned message becomes code 1 with the order id attached.
		Message msg = super.payAli(orderId, "悦购移动商城订单"+orderId, 
				String.valueOf(total.setScale(2,BigDecimal.ROUND_HALF_UP))
				, ViewContent.http+"/control/chinaPnoneIosNotify");
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("orderId",orderId);
		bundle.putString("state", "PAY");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/*
	 * 银联和微信支付
	 * */
	
	@Override
	public void payForYl() {		
		try {
			// 获取tn号
			URL myURL = new URL(TN_URL_01 + "?orderId=" + "axf" +orderId + "&txnAmt=" + String.valueOf(total.setScale(2,BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).intValue()));
			URLConnection ucon = myURL.openConnection();
			// The connection may take up to 120000 ms, two minutes, to open.
			ucon.setConnectTimeout(120000);
			InputStream is = ucon.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole response body, read byte by byte until end of stream, becomes the
			// transaction number.
			while (true) {
				int i = is.read();
				if (i == -1) {
					break;
				}
				baos.write(i);
			}
			tn = baos.toString();

			is.close();
			baos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		//弹出获得流水号失败 继续支付或返回订单列表
		if (StringUtils.isEmpty(tn)) {
			// Without a transaction number the user can stay here with confirm, or go back to the
			// order list with cancel.
			AlertDialogComponent payDialogComponent = new AlertDialogComponent(activity, "获取交易流水号失败，点击【确定】继续支付，点击【取消】返回订单列表",ViewContent.INF_E, 
					new InfButtonClickListener(){
				public void cancel() {
					ScreenParam sc = new ScreenParam();
					jumpScreen(true, false, OrderListActivity.class, sc);
				}

				public void confirm() {
					hideCustomProgressDialog();
				}

			});
			payDialogComponent.show();
		} else {
			// With a transaction number, the mode is copied from ViewContent, the payment plugin
			// is installed if needed, and the payment control starts.
			mMode = ViewContent.mMode;
			UPPayAssistEx.installUPPayPlugin(activity);
			// 调用银联支付控件
			UPPayAssistEx.startPay(activity, null, null,
					tn, mMode);
		}
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理银联手机支付控件返回的支付结果
		if (data == null) {
			return;
		}
		// pay_result "success" opens the order details, "fail" and "cancel" show a message, and
		// any other value is ignored.
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			ScreenParam sp = new ScreenParam();
			sp.param.put("orderId", orderId);
			jumpScreen(true, true, OrderDetailsActivity.class, sp);
		} else if (str.equalsIgnoreCase("fail")) {
			str = "支付失败！";
			showMessage(str);
		} else if (str.equalsIgnoreCase("cancel")) {
			str = "用户取消了支付";
			showMessage(str);
		}

	}
	
	/**
	 * mMode is copied from ViewContent.mMode before each start; tn keeps the last transaction
	 * number fetched.
	 */
	String mMode = null;
	String tn = null;
	
	@Override
	public void payForWx() {
		// Product text, trimmed order id and amount in cents (12.3 becomes 1230) are collected
		// once, then copied into the unified-order fields.
		Map<String,String> param = new LinkedHashMap<String,String>(); 
		//商品名称
		param.put("product", "悦购移动商城订单"+orderId);
		//订单号
		param.put("orderId", orderId.trim());
		//支付金额(分)
		param.put("amount", String.valueOf(total.setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).intValue()));
		// Nonce for the unified order: the MD5 of the current time in milliseconds.
		String keyStr= MD5Util.MD5Encode(String.valueOf(System.currentTimeMillis()), "UTF-8");
		
		//生成api对象实例 Wx
		IWXAPI api = WXAPIFactory.createWXAPI(activity, WeChatContent.APP_ID,true); 
		//如果没有安装微信应用
		if(!api.isWXAppInstalled()){		
			// When WeChat is missing or its API is unsupported, only a message is shown and no
			// request is made.
			showMessage("请先安装微信应用");
		//如果没有支持微信api
		}else if(!api.isWXAppSupportAPI()){			
			showMessage("请先更新微信应用");
		//正常情况
		}else{
			//定义支付参数
			Map<String, String> paramPer = new LinkedHashMap<String, String>();
			//微信分配的公众号ID
			paramPer.put("appid", WeChatContent.APP_ID);
			//商品描述
			paramPer.put("body", param.get("product"));
			//货币类型
			paramPer.put("fee_type", "CNY");
			//微信支付分配的商户号
			paramPer.put("mch_id", WeChatContent.MCH_ID);			
			//随机字符串
			paramPer.put("nonce_str", keyStr);
			//接收微信支付异步通知回调地址
			paramPer.put("notify_url", WeChatContent.NOTIFY_URL);
			//商户系统内部唯一订单号
			paramPer.put("out_trade_no", param.get("orderId"));
			// The order id is also kept in a static field of WeChatContent, so code outside this
			// instance can read it.
			WeChatContent.ORDER_ID = param.get("orderId");
			//终端IP
			paramPer.put("spbill_create_ip", "192.168.1.102");
			//总金额
			paramPer.put("total_fee", param.get("amount"));
			//APP
			paramPer.put("trade_type","APP");
			
      	    Map<String,String> resultPer = new HashMap<String,String>();
      	    try {
//新建请求实体
  	    		DefaultHttpClient client = new DefaultHttpClient(); 
  	    		StringBuffer url  = new StringBuffer();
  	    		url.append("https://api.mch.weixin.qq.com/pay/unifiedorder");
  	    		HttpPost post = new HttpPost(url.toString());   
  	    		// WxPayUtil.getData turns paramPer into the request body posted to the
  	    		// unified-order service.
  	    		StringEntity myEntity = new StringEntity(WxPayUtil.getData(paramPer),"UTF-8");     
  	    		post.setEntity(myEntity); 
  	    		// 提交请求并获取返回对象
  	    		HttpResponse response = client.execute(post);
  	    		// 获取返回实体
  	    		HttpEntity resEntity = response.getEntity();  
  	    		String strResult = EntityUtils.toString(resEntity,"UTF-8") ;
  	    		System.out.println(strResult);
  	    		// 获取业务数据，不解析外部实体
  	    		SAXReader reader = new SAXReader();
  	    		// External entities named in the reply resolve to empty input instead of being
  	    		// fetched.
  	    		reader.setEntityResolver(new EntityResolver() {
  	    			@Override
  	    			public InputSource resolveEntity(String publicId, String systemId) {
  	    				return new InputSource(new StringReader(""));
  	    			}
  	    		});
  	    		Document document = reader.read(new StringReader(strResult));   
  	            // 获取根节点  
  	            Element root = document.getRootElement();    
  	            // 清空结果容器  
  	            resultPer.clear();
  	            Element element;
  	            // Only direct children of the root are read, each stored by tag name with its
  	            // text.
  	            for(Iterator<?> it = root.elementIterator(); it.hasNext();){
						element = (Element) it.next();
						resultPer.put(element.getName(), element.getData().toString());

					}

					Map<String,String> signMap = new LinkedHashMap<String,String>();
					// A reply without prepay_id ends here with nothing sent to WeChat.
					if(resultPer.containsKey("prepay_id")){
						// The payment request gets a fresh nonce rather than reusing the
						// unified-order one.
						keyStr= MD5Util.MD5Encode(String.valueOf(System.currentTimeMillis()), "UTF-8");
						PayReq req = new PayReq();
						//微信分配的公众号ID
						req.appId = WeChatContent.APP_ID;
						signMap.put("appid", WeChatContent.APP_ID);
						//随机字符串
						req.nonceStr = keyStr;
						signMap.put("noncestr", keyStr);
						//扩展字段
						req.packageValue = "Sign=WXPay";
						signMap.put("package", "Sign=WXPay");
						//微信支付分配的商户号
						req.partnerId = WeChatContent.MCH_ID;
						signMap.put("partnerid", WeChatContent.MCH_ID);
						//预支付交易会话
						req.prepayId = resultPer.get("prepay_id");
						signMap.put("prepayid", resultPer.get("prepay_id"));
						//时间戳
						req.timeStamp = String.valueOf(System.currentTimeMillis());
						// The timestamp is set once and reused for signMap, which holds each
						// request field under the lowercase key passed to createSign, so the
						// signed values match the ones sent.
						signMap.put("timestamp", req.timeStamp);
						//签名（特殊）
						req.sign = WxPayUtil.createSign(signMap);
						api.sendReq(req);
					}

				} catch (Exception e) {
					// Any network, parse or signing failure is only printed; the user gets no
					// message.
					e.printStackTrace();
				}
		}
	}
	
	public void pay(String orderId, BigDecimal total)
	{
		// Stores the target before exePay because the payFor methods read orderId and total from
		// these fields.
		this.orderId = orderId;
		this.total = total;
		exePay();
	}
	
	@Override
	public void payForJF() {
		
	      // Posts to callPointpaypaid with the order, the points text from jFPay and method POINT;
	      // a success reply sends code 4, and a failure reply or any exception sends code 5.
	      Message msg = new Message();
	      Map<String,String> param=new HashMap<String,String>();
	      param.put("orderId",orderId);
	      param.put("point",points);
	      param.put("paymentMethodTypeId",payMethod);
	      
	      try {
			JSONObject jsonObject = super.executeAction("callPointpaypaid", param);
			String responseMessage = jsonObject.getString("responseMessage");
			if("success".equals(responseMessage))
			{
				msg.what = 4;
			}
			else
			{
				msg.what = 5;
			}
		} catch (Exception e) {
			msg.what = 5;
		}
	    mHandler.sendMessage(msg);
	}
	
	/**
	 * 用户积分支付
	 */
	private String points;
	public void jFPay(String orderId,String points)
	{
		// Stores the order and points for payForJF before exePayForJF runs.
		this.orderId = orderId;
		this.points = points;
		exePayForJF();
	}
	
}
