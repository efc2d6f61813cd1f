/*
 * Shows one order's details: it loads the order from the server, turns the JSON reply into an
 * OrderEntity holding merged product rows and a status history, and fills the screen's views and
 * action buttons from it. Loading, status changes and payments each build a Message with a `what`
 * code and send it to the inner handler. The handler applies the result to the views: 0 renders
 * the order, 1 handles a status change, 2 handles the base-class payment result, and 3 and 4
 * handle points payment. Methods started through actionStart are found by reflection in connect,
 * so they must stay public and keep their signatures. orderEntity is the shared state. getInitData
 * sets it, and the adapters, click listeners and pay methods all read it. Cash orders show money
 * amounts, while points orders show points plus an optional cash top-up.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.bellaro.axf.component.JumpToCommentListener;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.IntegralMallProductsDetailActivity;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.ebusiness.activity.OrderListActivity;
import com.bellaro.axf.ebusiness.activity.ProductsDetailsActivity;
import com.bellaro.axf.ebusiness.entity.OrderEntity;
import com.bellaro.axf.ebusiness.entity.OrderStatusEntity;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.pay.wx.MD5Util;
import com.bellaro.axf.ebusiness.pay.wx.WxPayUtil;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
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
 * @ClassName: OrderDetailsController 
 * @Description: 订单详情
 */
public class OrderDetailsController extends BaiscController {
	// UI控件
	TextView o_d_back;
	ListView o_d_product_list;
	ListView o_d_option_list;
	TextView o_d_order_number_tv;
	TextView o_d_total_price;
	TextView o_d_amount;
	TextView o_d_p_sale_pro;// 优惠，快递，积分
	TextView o_d_p_tax;
	TextView document_status;
	TextView o_d_freight_tv;
	Button option_cancle_btn;
	Button option_comment_btn;
	Button option_recive_btn;
	Button option_pay_btn;
	Button option_refund_btn;
	LinearLayout layout_comment;
	LinearLayout layout_recive;
	LinearLayout layout_refund;
	LinearLayout layout_pay;
	LinearLayout l_tax;
	LinearLayout o_d_freight_sale;
	LinearLayout coupon_lauout;
	TextView o_d_p_coupon;
	TextView o_d_Logistics_public_number;
	TextView o_d_logistics_company;
	TextView o_d_recipient_name_tv;
	TextView o_d_tel_tv;
	TextView o_d_address_tv;
	TextView o_d_store_tv;
	TextView o_d_buyer_message_tv;
	TextView o_d_merchant_info_tv;
	TextView o_d_invoice_info_tv;
	TextView o_d_change;
	ImageView is_order_cross;
	
	/**
	 * Labels that the handler retitles for points orders. For example, pointPayAll becomes the
	 * total-points label and shouldPoints becomes the top-up label, or is hidden when no cash is
	 * due.
	 */
	TextView   productPointPayMoney,pointPayAll,shouldPoints;

	
	/**
	 * Set from the screen parameter in getInitData. Handler case 3 and the comment button use it
	 * directly instead of orderEntity.
	 */
	private String orderId;// 订单ID
	ProductAdapter productAdapter;// 产品适配器
	
	/**
	 * Endpoint that payForYl queries, with order id and amount as query parameters, to obtain the
	 * transaction number.
	 */
	private static final String TN_URL_01 = ViewContent.http + "/control/callChinapayMobilepaid";
	StatusAdapter statusAdapter;// 状态信息适配器
	OrderEntity orderEntity;// 订单信息实体
	/**
	 * Mirrors the order's isFlags value: true for cash pricing, false for points pricing. It is
	 * only written while a new product row is parsed, so an order with an empty product array
	 * leaves the previous value. ProductAdapter and the row click listener read it.
	 */
	boolean isFlag;
	
	/**
	 * Set from ViewContent.mMode just before the payment control is launched, and passed to
	 * startPay.
	 */
	String mMode = null;
	/**
	 * Filled from the response body in payForYl; an empty value sends the user to the retry dialog
	 * instead of the payment control.
	 */
	String tn = null;     //交易流水号
	
	// 加载控制器
	public OrderDetailsController(Activity activity) {
		super(activity);
	}

	/**
	 * Runs a public no-argument method by name through reflection. getMethod only sees public
	 * methods, so a private target fails here and is passed to ExceptionBusiness instead of
	 * running.
	 */
	@Override
	public void connect(String methodName) {
		try {
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Same as above for methods with parameters; pType must match the declared types exactly, e.g.
	 * {String.class} for orderStatusChange.
	 */
	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			this.getClass().getMethod(methodName, pType).invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	@Override
	public void init() {
		// The handler is created before anything else because getInitData sends its result to
		// mHandler.
		mHandler = new OrderDetailsHandler();

		// 返回上一级页面
		o_d_back = (TextView) activity
				.findViewById(R.id.o_d_back);
		o_d_back.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
		});

		// 初始化控件
		coupon_lauout =(LinearLayout) activity.findViewById(R.id.coupon_lauout);
		o_d_p_coupon =(TextView) activity.findViewById(R.id.o_d_p_coupon);
		productPointPayMoney =(TextView) activity.findViewById(R.id.productPointPayMoney);
		pointPayAll =(TextView) activity.findViewById(R.id.pointPayAll);
		shouldPoints =(TextView) activity.findViewById(R.id.shouldPoints);
		
		o_d_freight_sale = (LinearLayout) activity
				.findViewById(R.id.o_d_freight_sale);
		document_status = (TextView) activity
				.findViewById(R.id.document_status);

		o_d_logistics_company = (TextView) activity
				.findViewById(R.id.o_d_logistics_company);
		o_d_Logistics_public_number = (TextView) activity
				.findViewById(R.id.o_d_Logistics_public_number);
		o_d_order_number_tv = (TextView) activity
				.findViewById(R.id.o_d_order_number_tv);
		o_d_recipient_name_tv = (TextView) activity
				.findViewById(R.id.o_d_recipient_name_tv);
		o_d_tel_tv = (TextView) activity.findViewById(R.id.o_d_tel_tv);
		o_d_address_tv = (TextView) activity.findViewById(R.id.o_d_address_tv);
		o_d_store_tv = (TextView) activity.findViewById(R.id.o_d_store_tv);
		o_d_buyer_message_tv = (TextView) activity
				.findViewById(R.id.o_d_buyer_message_tv);
		o_d_merchant_info_tv = (TextView) activity
				.findViewById(R.id.o_d_merchant_info_tv);
		o_d_invoice_info_tv = (TextView) activity
				.findViewById(R.id.o_d_invoice_info_tv);
		o_d_product_list = (ListView) activity
				.findViewById(R.id.o_d_product_list);
		o_d_freight_tv = (TextView) activity.findViewById(R.id.o_d_freight_tv);
		o_d_change = (TextView) activity.findViewById(R.id.o_d_change);
		o_d_total_price = (TextView) activity
				.findViewById(R.id.o_d_total_price);
		o_d_amount = (TextView) activity.findViewById(R.id.o_d_amount);
		o_d_p_tax = (TextView) activity.findViewById(R.id.o_d_p_tax);
		o_d_option_list = (ListView) activity
				.findViewById(R.id.o_d_option_list);
		o_d_p_sale_pro = (TextView) activity.findViewById(R.id.o_d_p_sale_pro);
		l_tax=(LinearLayout) activity.findViewById(R.id.l_tax);
		layout_comment = (LinearLayout) activity
				.findViewById(R.id.layout_comment);
		option_comment_btn = (Button) activity
				.findViewById(R.id.option_comment_btn);
		layout_recive = (LinearLayout) activity
				.findViewById(R.id.layout_recive);
		option_recive_btn = (Button) activity
				.findViewById(R.id.option_recive_btn);
		layout_refund = (LinearLayout) activity
				.findViewById(R.id.layout_refund);
		option_refund_btn = (Button) activity
				.findViewById(R.id.option_refund_btn);
		layout_pay = (LinearLayout) activity.findViewById(R.id.layout_pay);
		option_cancle_btn = (Button) activity
				.findViewById(R.id.option_cancle_btn);
		option_pay_btn = (Button) activity.findViewById(R.id.option_pay_btn);
		is_order_cross=(ImageView) activity.findViewById(R.id.is_order_cross);

		// Starts the order load by name; the name reaches connect, which invokes getInitData
		// reflectively.
		actionStart("getInitData");
	}

	/**
	 * 获得订单详情
	 */
	public void getInitData() {
		// Reset first so a missing screen parameter never leaves an old id behind.
		orderId = "";
		Serializable s = this.getSerializable();
		// Without a screen parameter no request is made and no message is sent, so the screen
		// keeps its layout defaults.
		if (s != null) {
			ScreenParam param = (ScreenParam) s;
			orderId = (String) param.param.get("orderId");
			// Copies the id into the current screen's parameters as well as the field.
			now.getParam().param.put("orderId", orderId);
			
			Message msg = new Message();
			msg.what = 0;
			
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("orderId", orderId);

			try {
				// Any exception from here to the end of parsing, such as a missing key or a
				// non-numeric couponTotal, drops to the catch and reports "error".
				JSONObject result = super.executeAction("getOrderDetail",requestParams);

				String responseMessage = result.getString("responseMessage");
				// A non-success reply leaves orderEntity untouched and the handler does nothing
				// for "error" in case 0.
				if ("success".equals(responseMessage)) {
					orderEntity = new OrderEntity();

					JSONObject resultObj = result.getJSONObject("data");
					orderEntity.setOrderId(resultObj.getString("orderId"));
					orderEntity.setStatusId(resultObj.getString("statusId"));
					orderEntity.setPayFlag(resultObj.getString("payFlag"));
					// Cross-border is recorded only for an exact "Y"; other values leave the
					// entity's default.
					if(!resultObj.isNull("exCrossBorder") && "Y".equals(resultObj.getString("exCrossBorder"))){
						orderEntity.setExCrossBorder("Y");
					}
					if(!resultObj.isNull("tax")){
						// The double goes through BigDecimal(double), so the stored value is the
						// exact binary expansion; display code formats it later.
						orderEntity.setTax(new BigDecimal(resultObj.getDouble("tax")));
					}else{
						orderEntity.setTax(BigDecimal.ZERO);
					}
					if(!resultObj.isNull("orderReviewId")){
						orderEntity.setOrderReviewId(resultObj.getString("orderReviewId"));
					}
					if(!resultObj.isNull("exReturnFlag")){
						orderEntity.setExReturnFlag(resultObj.getString("exReturnFlag"));
					}
					if(!resultObj.isNull("orderTypeEnumId")){
						orderEntity.setOrderTypeEnumId(resultObj.getString("orderTypeEnumId"));
					}
					orderEntity.setLogisticsCompanyName(resultObj.getString("logisticsCompanyName"));
					orderEntity.setWayBillNumber(resultObj.getString("wayBillNumber"));
					orderEntity.setAttnName(resultObj.getString("attnName"));
					orderEntity.setPhoneNumber(resultObj.getString("phoneNumber"));
					orderEntity.setAddress(resultObj.getString("address"));
					if (!resultObj.isNull("storeInfomation")) {
						orderEntity.setStoreInfomation(resultObj
								.getString("storeInfomation"));
					} else {
						// A null store field is replaced with a fixed display name so the text
						// view is never empty.
						orderEntity.setStoreInfomation("示例网上商城");
					}

					if (!resultObj.isNull("customerMessage")) {
						orderEntity.setCustomerMessage(resultObj
								.getString("customerMessage"));
					} else {
						orderEntity.setCustomerMessage("");
					}
					if (!resultObj.isNull("loaction")) {
						orderEntity
								.setLoaction(resultObj.getString("loaction"));
					} else {
						orderEntity.setLoaction("");
					}
					if (!resultObj.isNull("invoiceTitle")) {
						orderEntity.setInvoiceTitle(resultObj
								.getString("invoiceTitle"));
					} else {
						orderEntity.setInvoiceTitle("");
					}

					// 订单状态信息
					orderEntity.getStatusMap().clear();
					JSONArray statusesArray = resultObj.getJSONArray("statuses");
					for (int index = 0; index < statusesArray.length(); index++) {
						JSONObject item = statusesArray.getJSONObject(index);

						OrderStatusEntity status = new OrderStatusEntity();
						status.setStatusUserLogin(item	.getString("statusUserLogin"));
						status.setStatusDatetime(item.getString("statusDatetime"));
						status.setDescription(item.getString("description"));
						// Statuses are keyed by their datetime string, so two entries with the
						// same timestamp keep only the later one.
						orderEntity.getStatusMap().put(status.getStatusDatetime(), status);
					}

					// 订单产品信息
					orderEntity.getProductMap().clear();
					JSONArray productArray = resultObj.getJSONArray("orders");
					
					BigDecimal productTotal = BigDecimal.ZERO;
					BigDecimal adjustTotal = BigDecimal.ZERO;
					
					// Rows with the same productId are merged into one product. Only the quantity
					// accumulates; price, image and adjustment come from the first row seen.
					for (int index = 0; index < productArray.length(); index++) {
						JSONObject item = productArray.getJSONObject(index);

						if (orderEntity.getProductMap().containsKey(
								item.getString("productId"))) {
							ProductEntity product = orderEntity
									.getProductMap().get(
											item.getString("productId"));
							// Example: rows with quantity 2 and then 3 for the same id end as one
							// product with quantity 5.
							BigDecimal q = product.getQuantity();
							product = orderEntity.getProductMap()
									.get(product
											.getProductId());
							product.setQuantity(q.add(new BigDecimal(item.getLong("quantity"))));
						} else {
							ProductEntity product = new ProductEntity();
							product.setProductId(item.getString("productId"));
							product.setExIsCrossBorder(item
									.getString("exIsCrossBorder"));
							product.setOriginalImageUrl(item
									.getString("smallImageUrl"));
							product.setProductName(item
									.getString("itemDescription"));
							product.setQuantity(new BigDecimal(item
									.getLong("quantity")));

							// isFlags is read per row but is an order-level value. True takes cash
							// unit and promo prices; false stores the per-item points value in
							// defaultPrice and leaves promoPrice unset.
							if (resultObj.getBoolean("isFlags")) {
								isFlag = true;
								product.setDefaultPrice(new BigDecimal(item
										.getDouble("unitPrice")));
								product.setPromoPrice(new BigDecimal(item
										.getDouble("unitPromoPrice")));
							} else {
								isFlag = false;
								product.setDefaultPrice(new BigDecimal(item
										.getDouble("pointsOneIntegral")));
							}

							String url = ViewContent.http
									+ product.getOriginalImageUrl();
							// The image is fetched once per distinct product, inside this loading
							// method, before the handler is notified.
							Bitmap productImage = MediaUtils
									.getHttpBitmap(url);
							product.setProductImage(productImage);
							// 活动减免金额
							product.setOtherAdjustments(new BigDecimal(item.getDouble("orderAdjustment")));

							orderEntity.getProductMap().put(
									product.getProductId(), product);
						}
					}

					// Cash orders keep itemsTotal and grandTotal as sent. Points orders remap the
					// fields as set below.
					orderEntity.setIsFlag(resultObj.getBoolean("isFlags"));
					if (orderEntity.getIsFlag()) {
						orderEntity.setItemsTotal(new BigDecimal(
								resultObj.getDouble("itemsTotal")));
						orderEntity.setGrandTotal(new BigDecimal(
								resultObj.getDouble("grandTotal")));
					} else {
						// In points mode itemsTotal and pointAllTotal both take grandTotal,
						// pointShoulePay takes allExpoints, and grandTotal itself takes
						// pointAmount.
						orderEntity.setPointAmount(new BigDecimal(resultObj.getDouble("pointAmount")));
						orderEntity.setItemsTotal(new BigDecimal(resultObj.getDouble("grandTotal")));
						// After this line grandTotal holds the cash part of a points order. The
						// handler shows it as the top-up amount when positive, and the pay methods
						// charge it.
						orderEntity.setGrandTotal(new BigDecimal(resultObj.getString("pointAmount")));
						orderEntity.setPointShoulePay(new BigDecimal(resultObj.getDouble("allExpoints")));
						orderEntity.setPointAllTotal(new BigDecimal(resultObj
								.getDouble("grandTotal")));
					}

					orderEntity.setFreight(new BigDecimal(resultObj
							.getDouble("freight")));
					orderEntity.setFreightCharges(new BigDecimal(resultObj
							.getDouble("freightCharges")));
					if (!resultObj.isNull("salePro")) {
						orderEntity.setSalePro(new BigDecimal(resultObj
								.getDouble("salePro")));
					} else {
						orderEntity.setSalePro(BigDecimal.ZERO);
					}
					// Parsed from a string, so a non-numeric or missing couponTotal fails the
					// whole load.
					orderEntity.setCoupon(new BigDecimal(resultObj.getString("couponTotal")));
					msg.obj = "success";
				} else {
					msg.obj = "error";
				}
			} catch (Exception e) {
				// Parsing errors are not reported further; the handler simply skips rendering.
				msg.obj = "error";
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 订单状态变更(自定义成功失败状态)
	 * 
	 * @param action
	 */
	public void orderStatusChange(String action) {
		// Delegates to the base class with the order id and action name, then tags the returned
		// message as case 1 so the handler reloads or reports.
		Message msg = super.changeOrder(orderEntity.getOrderId(), action);
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	/**
	 * 微信支付
	 */
	@Override
	public void payForWx() {
		//获得订单信息参数
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("product", "示例移动商城订单" + orderEntity.getOrderId().toString());
		param.put("orderId", orderEntity.getOrderId().trim());
		// Amount in fen: grandTotal 12.345 becomes 12.35 after HALF_UP rounding, then 1235.00
		// after ×100, then intValue 1235.
		param.put("amount",String.valueOf(orderEntity.getGrandTotal().setScale(2, BigDecimal.ROUND_HALF_UP).multiply(
				new BigDecimal(100)).intValue()));
		//随机字符串
		String keyStr = MD5Util.MD5Encode(String.valueOf(System.currentTimeMillis()), "UTF-8");

		IWXAPI api = WXAPIFactory.createWXAPI(activity,WeChatContent.APP_ID,true);

		//判断是否安装了微信
		if(!api.isWXAppInstalled()){
			showMessage("请先安装微信应用");
			return ;
		}
		//判断是否支持微信支付api
		if(!api.isWXAppSupportAPI()){
			showMessage("请先更新微信应用");
			return ;
		}

		//请求统一下单接口参数
		Map<String, String> paramPer = new LinkedHashMap<String, String>();
		// Keys are inserted in ascending ASCII order and the LinkedHashMap keeps that order for
		// WxPayUtil.getData.
		paramPer.put("appid", WeChatContent.APP_ID);//同开发者中心上获得的APP ID
		paramPer.put("body", param.get("product"));//商品描述
		paramPer.put("fee_type", "CNY");
		paramPer.put("mch_id", WeChatContent.MCH_ID);//商户号
		paramPer.put("nonce_str", keyStr);
		paramPer.put("notify_url", WeChatContent.NOTIFY_URL);
		paramPer.put("out_trade_no", param.get("orderId"));
		// Stores the order id in a static field of WeChatContent, where code outside this class
		// can read it after payment.
		WeChatContent.ORDER_ID = param.get("orderId");
		paramPer.put("spbill_create_ip", "192.168.1.102");
		paramPer.put("total_fee", param.get("amount"));//单位是分
		paramPer.put("trade_type", "APP");
		Map<String, String> resultPer = new HashMap<String, String>();
		//调用统一下单接口获得prepay_id 供客户端调起微信支付
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			StringBuffer url =  new StringBuffer();
			url.append("https://api.mch.weixin.qq.com/pay/unifiedorder");
			HttpPost post = new HttpPost(url.toString());
			StringEntity myEntity = new StringEntity(WxPayUtil.getData(paramPer),"UTF-8");
			post.setEntity(myEntity);
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			String strResult = EntityUtils.toString(resEntity,"UTF-8");
			System.out.println(strResult);
			SAXReader reader = new SAXReader();
			// 不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// The reply is XML. Each direct child of the root is flattened below into name-to-text
			// pairs, for example prepay_id to its value.
			Document document = reader.read(new StringReader(strResult));
			Element root = document.getRootElement();
			resultPer.clear();
			for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
				Element element = it.next();
				resultPer.put(element.getName(), element.getData().toString());
			}

			Map<String, String> signMap = new LinkedHashMap<String, String>();
			// Without prepay_id in the reply nothing more happens and the user sees no message.
			if(resultPer.containsKey("prepay_id"))
			{
				PayReq req = new PayReq();

				req.appId = WeChatContent.APP_ID;//同开发者中心上获得的APP ID
				signMap.put("appid", WeChatContent.APP_ID);

				// A fresh nonce is generated for the client request rather than reusing the order
				// nonce.
				keyStr = MD5Util.MD5Encode(String.valueOf(System.currentTimeMillis()), "UTF-8");
				req.nonceStr  = keyStr;
				signMap.put("noncestr", keyStr);

				req.packageValue = "Sign=WXPay";
				signMap.put("package", "Sign=WXPay");

				req.partnerId = WeChatContent.MCH_ID;
				signMap.put("partnerid", WeChatContent.MCH_ID);

				req.prepayId = resultPer.get("prepay_id");
				signMap.put("prepayid", resultPer.get("prepay_id"));

				// The timestamp is the millisecond clock as a string; the same value goes into the
				// request and the signed map.
				keyStr =  String.valueOf(System.currentTimeMillis());
				req.timeStamp = keyStr;
				signMap.put("timestamp", keyStr);

				// signMap carries exactly the fields set on req, with keys in ascending order, so
				// the signature covers what is sent.
				req.sign = WxPayUtil.createSign(signMap);

				// Hands the request to the WeChat app. The payment outcome does not come back
				// through this method.
				api.sendReq(req);
			}
		} catch (Exception e) {
			// Network, parse or signing failures are only printed; the user gets no message.
			e.printStackTrace();
		}
	}

	/**
	 * 银联支付
	 */
	@Override
	public void payForYl(){
		
		try {
			String url = TN_URL_01;
			// The order id is prefixed with "axf" and the amount is in fen, computed as in
			// payForWx: 12.345 becomes txnAmt=1235.
			URL myURL = new URL(url + "?orderId=" + "axf" + orderEntity.getOrderId()+ "&txnAmt=" +String.valueOf(orderEntity.getGrandTotal().setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).intValue()));

			URLConnection ucon = myURL.openConnection(); 
			// 1000 * 120 ms gives a two-minute connect timeout.
			ucon.setConnectTimeout(1000 * 120);
			InputStream is = ucon.getInputStream();  
			int i = -1; 
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// Reads one byte at a time until end of stream; the whole body becomes the transaction
			// number.
			while ((i = is.read()) != -1) { 
				baos.write(i); 
			} 
			// toString() decodes with the platform default charset.
			tn = baos.toString(); 
			is.close();
			baos.close();


		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty or null tn, including after a failed request, shows a dialog: confirm only
		// hides the progress dialog, cancel leaves for the order list.
		if (StringUtils.isEmpty(tn)) {
			AlertDialogComponent payDialogComponent = new AlertDialogComponent(activity,
					"获取交易流水号失败，点击【确定】继续支付，点击【取消】返回订单列表",
					ViewContent.INF_E,
					new AlertDialogComponent.InfButtonClickListener() {
						@Override
						public void confirm() {
							hideCustomProgressDialog();
						}
						
						@Override
						public void cancel() {
							ScreenParam sc = new ScreenParam();
							jumpScreen(true, false, OrderListActivity.class, sc);
						}
					});
			payDialogComponent.show();

	    } else {
			mMode = ViewContent.mMode;
			// The plugin install call runs before every startPay; the result arrives later in
			// onActivityResult.
			UPPayAssistEx.installUPPayPlugin(activity);
			// 调起银联支付控件
			UPPayAssistEx.startPay(activity, null, null, tn, mMode);
	    }
	}
    
	/**
	 * Receives the payment control's result through the `pay_result` extra; values other than
	 * success, fail and cancel are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理银联手机支付控件返回的支付结果
		 if (data == null) {
		 return;
		 }
		 String str = data.getExtras().getString("pay_result");
		 // On success the details screen is reopened for the same order so it shows the new
		 // status.
		 if (str.equalsIgnoreCase("success")) {
			 ScreenParam sp = new ScreenParam();
			 sp.param.put("orderId",orderEntity.getOrderId());
			 jumpScreen(true, true, OrderDetailsActivity.class, sp);
		 } else if (str.equalsIgnoreCase("fail")) {
			 showMessage("支付失败！");
		 } else if (str.equalsIgnoreCase("cancel")) {
			 showMessage("用户取消了支付");
		 }
	}
	
	/**
	 * 支付宝支付
	 */
	@Override
	public void payForAli() {
		// The amount is passed in yuan with two decimals, e.g. 12.345 becomes "12.35", together
		// with a subject built from the order id and a notify URL.
		Message msg = super.payAli(
				orderEntity.getOrderId(),
				"示例移动商城订单" + orderEntity.getOrderId(),
				String.valueOf(orderEntity.getGrandTotal().setScale(2,BigDecimal.ROUND_HALF_UP)),
				ViewContent.http + "/control/chinaPnoneIosNotify");
		// Case 2 in the handler treats only an obj of "success" as paid.
		msg.what = 2;
		mHandler.sendMessage(msg);
	}

	/**
	 * 积分支付
	 */
	@Override
	public void payForJF() {
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		param.put("orderId", orderEntity.getOrderId());
		// Points come from the text the handler wrote, minus its last two characters: "1500积分"
		// becomes "1500". The value therefore depends on that text having been set by case 0.
		param.put("point", o_d_p_sale_pro.getText().toString().trim().substring(0, o_d_p_sale_pro.getText().toString().length() - 2));
		param.put("paymentMethodTypeId", "POINT");
		
        try {
            // Any reply other than success, or any exception, becomes case 4 so the user is asked
            // to retry.
            JSONObject result = super.executeAction("callPointpaypaid", param);
            String responseMessage = result.getString("responseMessage");
            
            if ("success".equals(responseMessage)) {
            	msg.what = 3;
            } else {
            	msg.what = 4;
            }
		} catch (Exception e) {
			msg.what = 4;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Runs on the message loop and applies each result to the views; it reads orderEntity, so case
	 * 0 must have succeeded before cases 1 to 3 make sense.
	 */
	private class OrderDetailsHandler extends AxfHandler {
		public OrderDetailsHandler() {
			super(OrderDetailsController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 初始化产品信息
				if ("success".equals(msg.obj)) {
					productAdapter = new ProductAdapter();
					o_d_product_list.setAdapter(productAdapter);
					o_d_product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The list is rebuilt from the map on each click so the position maps
							// to the same product order the adapter uses.
							List<ProductEntity> dataList = new ArrayList<ProductEntity>(
									orderEntity.getProductMap().values());

							ProductEntity product = dataList.get(position);
							ScreenParam sc = new ScreenParam();
							if (isFlag) {
								// 以z开头的产品不跳转，以t开头的去掉前缀
								if (!product.getProductId().startsWith("z")) {
									if (product.getProductId().startsWith("t")) {
										sc.param.put("productId", product
												.getProductId().substring(1));
									} else {
										sc.param.put("productId",
												product.getProductId());
									}
									jumpScreen(true, true,
											ProductsDetailsActivity.class, sc);
								}
							} else {
								// Points orders always open the points-mall detail screen with the
								// raw id.
								sc.param.put("productId", product.getProductId());
								jumpScreen(true, true,
										IntegralMallProductsDetailActivity.class, sc);
							}
						}
					});

					List<ProductEntity> listP = new ArrayList<ProductEntity>(
							orderEntity.getProductMap().values());
					// Each row is inflated and measured so the list can be sized to show every row
					// at once instead of scrolling.
					int totalHeight = 0;
					for (int index = 0; index < listP.size(); index++) {
						View item = productAdapter.getView(index, null,	o_d_product_list);
						item.measure(0, 0);
						int height = item.getMeasuredHeight();
						totalHeight += height;
					}
					ViewGroup.LayoutParams params = o_d_product_list.getLayoutParams();
					// Example: three rows of 120 px with a 2 px divider give 360 + 2 × 3 = 366 px.
					params.height = totalHeight + o_d_product_list.getDividerHeight() * productAdapter.getCount();
					o_d_product_list.setLayoutParams(params);

					productAdapter.notifyDataSetChanged();

					// 初始化状态信息
					statusAdapter = new StatusAdapter();
					o_d_option_list.setAdapter(statusAdapter);

					List<OrderStatusEntity> listS = new ArrayList<OrderStatusEntity>(
							orderEntity.getStatusMap().values());
					int totalHeights = 0;
					for (int index = 0; index < listS.size(); index++) {
						View item = statusAdapter.getView(index, null,o_d_option_list);
						item.measure(0, 0);
						int height = item.getMeasuredHeight();
						totalHeights += height;
					}
					ViewGroup.LayoutParams paramsS = o_d_option_list.getLayoutParams();
					// The status list gets an extra 50 dip converted to pixels on top of rows and
					// dividers.
					paramsS.height = totalHeights + o_d_option_list.getDividerHeight() * statusAdapter.getCount() + DensityUtil.dip2px(activity, 50);
					o_d_option_list.setLayoutParams(paramsS);

					statusAdapter.notifyDataSetChanged();

					//订单处理状态按钮隐藏
					layout_pay.setVisibility(View.GONE);
					layout_refund.setVisibility(View.GONE);
					layout_recive.setVisibility(View.GONE);
					layout_comment.setVisibility(View.GONE);
					
					// 初始费用
					// 是否选择现金支付
					if (orderEntity.getIsFlag()) {
						o_d_freight_tv.setText(DensityUtil.formatAmount(orderEntity.getFreight()));
						o_d_total_price.setText(DensityUtil.formatAmount(orderEntity.getItemsTotal()));
						o_d_amount.setText(DensityUtil.formatAmount(orderEntity.getGrandTotal()));
						o_d_p_sale_pro.setText(DensityUtil.formatAmount(orderEntity.getSalePro()));
					} else {
						// Points orders hide the tax row and freight discount row, and show a
						// fixed free-shipping text.
						l_tax.setVisibility(View.GONE);
						o_d_freight_tv.setText("包 邮");
						o_d_freight_sale.setVisibility(View.GONE);
						
						// 是否需要补足现金
						if (orderEntity.getGrandTotal().compareTo(BigDecimal.ZERO) == 1) {
							productPointPayMoney.setText("实付积分");
							o_d_p_sale_pro.setText(orderEntity.getPointShoulePay().setScale(0, BigDecimal.ROUND_HALF_UP) + "积分");
							pointPayAll.setText("商品总积分");
							o_d_total_price.setText(orderEntity.getPointAllTotal().setScale(0, BigDecimal.ROUND_HALF_UP) + "积分");
							shouldPoints.setText("补足金额");
							o_d_amount.setText(
									DensityUtil.formatAmount(orderEntity.getGrandTotal()));
						} else {
							productPointPayMoney.setText("实付积分");
							o_d_p_sale_pro.setText(orderEntity.getPointShoulePay().setScale(0, BigDecimal.ROUND_HALF_UP) + "积分");
							o_d_p_sale_pro.setTextSize(20f);
							o_d_p_sale_pro.setTextColor(Color.RED);
							pointPayAll.setText("商品总积分");
							o_d_total_price.setText(orderEntity.getPointAllTotal().setScale(0, BigDecimal.ROUND_HALF_UP) + "积分");
							shouldPoints.setVisibility(View.GONE);
							o_d_amount.setVisibility(View.GONE);
						}
					}
					// compareTo ignores scale, so 0.00 also hides the coupon row.
					if(orderEntity.getCoupon().compareTo(BigDecimal.ZERO)==0){
						coupon_lauout.setVisibility(View.GONE);
					}else{
						coupon_lauout.setVisibility(View.VISIBLE);
						o_d_p_coupon.setText(DensityUtil.formatAmount(orderEntity.getCoupon()));
					}
					// ORDER_CREATED  待付款
					if ("ORDER_CREATED".equals(orderEntity.getStatusId())) {
						document_status.setText("待付款");
						layout_pay.setVisibility(View.VISIBLE);
						option_cancle_btn
								.setOnClickListener(new VibratorClickListener(
										OrderDetailsController.this) {
									@Override
									public void onClick(View v) {
										super.onClick(v);
										AlertDialogComponent adc = new AlertDialogComponent(
												activity, "您确认要取消订单吗？",
												ViewContent.INF_I,
												new AlertDialogComponent.InfButtonClickListener() {
													@Override
													public void confirm() {
														// When checkIsPass returns true the user is sent to
														// login instead of changing the order.
														if (checkIsPass()) {
															jumpToLogin(null);
														} else {
															// cancelOrder
															actionStart("orderStatusChange",
																	new Class[] { String.class },
																	new Object[] { "cancelOrder" });
														}
													}
													@Override
													public void cancel() {
														hideCustomProgressDialog();
													}
												});
										adc.show();
									}
								});

						option_pay_btn
								.setOnClickListener(new VibratorClickListener(
										OrderDetailsController.this) {
									@Override
									public void onClick(View v) {
										super.onClick(v);
										// Cash orders and points orders with a positive
										// pointAmount go through exePay. Points orders with no
										// cash part go through exePayForJF.
										if (orderEntity.getIsFlag()) {
											// 现金支付
											exePay();
										} else {
											// 判断现金支付 积分支付
											if (orderEntity.getPointAmount().compareTo(BigDecimal.ZERO) == 1) {
												exePay();
											} else {
												exePayForJF();
											}
										}
									}
								});
					} else if ("ORDER_APPROVED".equals(orderEntity
							.getStatusId())) {// 待发货
						// A non-null exReturnFlag means a return is in progress. The status then
						// reads as refunding and no refund listener is attached.
						if (orderEntity.getExReturnFlag()==null) {
							document_status.setText("待发货");
							// 是否选择现金支付
							if (orderEntity.getIsFlag()) {
								layout_refund.setVisibility(View.VISIBLE);
							} else {
								layout_refund.setVisibility(View.GONE);
							}
							option_refund_btn
									.setOnClickListener(new VibratorClickListener(
											OrderDetailsController.this) {
										@Override
										public void onClick(View v) {
											super.onClick(v);
											AlertDialogComponent adc = new AlertDialogComponent(
													activity, "您确认要退款吗？",
													ViewContent.INF_I,
													new AlertDialogComponent.InfButtonClickListener() {
														@Override
														public void confirm() {
															if (checkIsPass()) {
																jumpToLogin(null);
															} else {
																// 申请退款
																// customReturnApply
																actionStart(
																		"orderStatusChange",
																		new Class[] { String.class },
																		new Object[] { "customReturnApply" });
															}
														}

														@Override
														public void cancel() {
															hideCustomProgressDialog();
														}
													});
											adc.show();
										}
									});
						} else {
							document_status.setText("退款中");
						}
					} else if ("ORDER_SENT".equals(orderEntity.getStatusId())) {
						document_status.setText("待收货");
						layout_recive.setVisibility(View.VISIBLE);
						option_recive_btn
								.setOnClickListener(new VibratorClickListener(
										OrderDetailsController.this) {
									@Override
									public void onClick(View v) {
										super.onClick(v);
										// 确认收货
										actionStart("orderStatusChange",
												new Class[] { String.class },
												new Object[] { "confirmAcceptOrder" });
									}
								});
					} else if ("ORDER_COMPLETED".equals(orderEntity
							.getStatusId())) {
						document_status.setText("已完成");
						// The comment button appears only when orderReviewId is exactly "N".
						if(!StringUtils.isEmpty(orderEntity.getOrderReviewId()) && "N".equals(orderEntity.getOrderReviewId())){
							layout_comment.setVisibility(View.VISIBLE);
							option_comment_btn.setOnClickListener(new JumpToCommentListener(OrderDetailsController.this,orderId));
						}
					} else if ("ORDER_CANCELLED".equals(orderEntity
							.getStatusId())) {
						// Any other status id leaves the status text and all action rows as set
						// above.
						document_status.setText("已取消");
					}

					// 初始化物流信息及产品信息
					o_d_logistics_company.setText(orderEntity
							.getLogisticsCompanyName());
					o_d_Logistics_public_number.setText(orderEntity
							.getWayBillNumber());
					o_d_order_number_tv.setText(orderEntity.getOrderId());
					o_d_recipient_name_tv.setText(orderEntity.getAttnName());
					o_d_tel_tv.setText(orderEntity.getPhoneNumber());
					o_d_address_tv.setText(orderEntity.getAddress());
					o_d_store_tv.setText(orderEntity.getStoreInfomation());
					o_d_buyer_message_tv.setText(orderEntity
							.getCustomerMessage());

					// The merchant line is always cleared.
					o_d_merchant_info_tv.setText("");
					o_d_invoice_info_tv.setText(orderEntity.getInvoiceTitle());
					o_d_change.setText(DensityUtil.formatAmount(orderEntity
							.getFreightCharges()));
					// The cross-border badge is shown only for "Y"; any other value hides it.
					if("Y".equals(orderEntity.getExCrossBorder())){
						is_order_cross.setVisibility(View.VISIBLE);
					}else{
						is_order_cross.setVisibility(View.GONE);
					}
					o_d_p_tax.setText(DensityUtil.formatAmount(orderEntity.getTax()));
				}
				break;
			// "success" reopens this order's details; "error" shows a message; any other obj does
			// nothing.
			case 1:
				// 处理成功失败状态
				if ("success".equals(msg.obj)) {
					ScreenParam sc = new ScreenParam();
					sc.param.put("orderId", orderEntity.getOrderId());
					jumpScreen(true, false, OrderDetailsActivity.class, sc);
				} else if ("error".equals(msg.obj)) {
					showMessage("支付已取消！");
				}
				break;
			// Any obj other than "success" counts as a failure.
			case 2:
				// 处理支付宝支付结果
				if("success".equals(msg.obj)){
					showMessage("支付成功");
					ScreenParam sc = new ScreenParam();
					sc.param.put("orderId", orderEntity.getOrderId());
					jumpScreen(true, false, OrderDetailsActivity.class, sc);
				}else{
					showMessage("支付失败");
				}
				break;
			// Uses the orderId field taken from the screen parameter, not the entity.
			case 3:
				// 积分支付成功
                showMessage("积分扣除成功！");
                ScreenParam sp = new ScreenParam();
                sp.param.put("orderId",orderId);
                jumpScreen(true,true,OrderDetailsActivity.class,sp);
                break;
			case 4:
				// 支付失败
				showMessage("积分支付失败，请重试！");
				break;
			}
		}
	}
	
	/**
	 * Renders one row per merged product from orderEntity.
	 */
	private class ProductAdapter extends BaseAdapter {

		/**
		 * Snapshot of the product map taken when the adapter is built. getCount reads the live
		 * map, so the map must not change while this adapter is in use.
		 */
		private List<ProductEntity> dataList = new ArrayList<ProductEntity>(
				orderEntity.getProductMap().values());

		public ProductAdapter() {
		}

		@Override
		public int getCount() {
			return orderEntity.getProductMap().size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; the click listener rebuilds the list itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when possible, so every view below is set on each call rather than
			// only on inflation.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.order_details_product_item, null);
			}
			ImageView o_d_p_image = (ImageView) convertView
					.findViewById(R.id.o_d_p_image);
			o_d_p_image.setImageBitmap(dataList.get(position)
					.getProductImage());
			TextView is_cross_over=(TextView) convertView.findViewById(R.id.is_cross_over);
			// Reset before the check because a reused row may still show the badge from another
			// product.
			is_cross_over.setVisibility(View.GONE);
			if("Y".equals(dataList.get(position).getExIsCrossBorder())){
				is_cross_over.setVisibility(View.VISIBLE);
			}
			
			TextView o_d_p_name = (TextView) convertView
					.findViewById(R.id.o_d_p_name);
			o_d_p_name.setText(dataList.get(position).getProductName().trim());
			TextView total_price = (TextView) convertView
					.findViewById(R.id.total_price);
			TextView unit_price = (TextView) convertView
					.findViewById(R.id.unit_price);
			// In cash mode an unchanged price shows once. A promo price shows beside the original,
			// which is struck through.
			if (isFlag) {
				if (dataList.get(position).getDefaultPrice()
						.compareTo(
								dataList.get(position).getPromoPrice()) == 0) {
					// INVISIBLE rather than GONE keeps the row layout the same whether or not the
					// original price shows.
					unit_price.setVisibility(View.INVISIBLE);
					total_price.setText(DensityUtil.formatAmount(dataList.get(position).getDefaultPrice()));
				} else {
					unit_price.setVisibility(View.VISIBLE);
					unit_price.setText(DensityUtil.formatAmount(dataList.get(position).getDefaultPrice()));
					unit_price.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					total_price.setText(DensityUtil.formatAmount(dataList.get(position).getPromoPrice()));
				}
			} else {
				// Points rows show defaultPrice, which holds the per-item points, rounded half up:
				// 99.5 becomes "100积分".
				total_price.setText(dataList.get(position).getDefaultPrice().setScale(0, BigDecimal.ROUND_HALF_UP) + "积分");
				unit_price.setVisibility(View.INVISIBLE);
			}
			TextView product_number = (TextView) convertView
					.findViewById(R.id.product_number);
			// Quantity is shown as an integer, e.g. "×5"; any fraction is dropped by intValue.
			product_number.setText("×"
					+ String.valueOf(dataList.get(position).getQuantity().intValue()));

			//显示立减优惠
            TextView sub_price = (TextView) convertView.findViewById(R.id.sub_price);
            // The reduction line appears only for a non-null, non-zero adjustment; otherwise it
            // keeps its space but is hidden.
            if(dataList.get(position).getOtherAdjustments()!= null && BigDecimal.ZERO.compareTo(dataList.get(position).getOtherAdjustments())!=0){
                sub_price.setVisibility(View.VISIBLE);
                sub_price.setText("活动:立减" + DensityUtil.formatAmount(dataList.get(position).getOtherAdjustments()));
            }else{
                sub_price.setVisibility(View.INVISIBLE);
            }


			return convertView;
		}
	}

	/**
	 * Renders the order's status history: time, user and description for each entry.
	 */
	private class StatusAdapter extends BaseAdapter {

		private List<OrderStatusEntity> dataList = new ArrayList<OrderStatusEntity>(
				orderEntity.getStatusMap().values());

		public StatusAdapter() {
		}

		@Override
		public int getCount() {
			return orderEntity.getStatusMap().size();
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
			// A new row is inflated on every call; convertView is not reused here.
			convertView = activity.getLayoutInflater().inflate(
					R.layout.order_details_option_item, null);
			TextView option_time = (TextView) convertView
					.findViewById(R.id.option_time);
			option_time.setText(dataList.get(position).getStatusDatetime());
			TextView option_person = (TextView) convertView
					.findViewById(R.id.option_person);
			option_person.setText(dataList.get(position).getStatusUserLogin());
			TextView option_status = (TextView) convertView
					.findViewById(R.id.option_status);
			option_status.setText(dataList.get(position).getDescription());

			return convertView;
		}
	}
}
