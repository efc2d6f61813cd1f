/*
 * Runs the screen shown after an order is placed. It reads the order JSON handed to the screen,
 * fills in the views, and decides from that data whether the pay button takes a points-only path
 * or a money path. Money payments are built by payForAli, payForYl and payForWx, and a points
 * payment by payForJF. Their results come back as Messages to the inner handler or, for UnionPay,
 * through onActivityResult. The pay methods read fields that getInitData sets (totolAmont, points,
 * payMethod, isFlag), so getInitData must run before any payment starts.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.ebusiness.activity.OrderListActivity;
import com.bellaro.axf.ebusiness.pay.wx.MD5Util;
import com.bellaro.axf.ebusiness.pay.wx.WxPayUtil;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class OrderSuccessController extends BaiscController{
	TextView ablePointsTotal;
	TextView osPoints;
	TextView os_address;
	LinearLayout canUsePoint;
	LinearLayout uablePoints;
	ImageView is_order_cross;
	LinearLayout os_amount_layout;
	TextView os_amount;
	TextView ablePoints;
	TextView os_order_id;
	TextView os_back;
	Button os_pay_now;
	TextView payName;
	String points;
	/**
	 * Money to charge, in yuan. It holds the full price when the order JSON says "isFlag":"true",
	 * the lackMoney shortfall for COMBINE, and stays ZERO for a points-only order.
	 */
	private BigDecimal totolAmont = BigDecimal.ZERO;
	/**
	 * Becomes true only when the order uses points (COMBINE or points-only). It is the opposite
	 * sense of the JSON "isFlag", which is "true" when no points are used.
	 */
	boolean isFlag = false;
	
	String mMode = null;
	String tn = null;
	
	
	/** 是否使用积分买 */
	String payMethod;
	/**
	 * Endpoint queried by payForYl for the UnionPay transaction number, given the order id and the
	 * amount in fen.
	 */
	private static final String TN_URL_01 = ViewContent.http + "/control/callChinapayMobilepaid";
	public OrderSuccessController(Activity activity) {
		super(activity);
	}
	
	@Override
	public void connect(String methodName) {
		// Resolves a public no-argument method by name through reflection and invokes it.
		// getMethod sees only public methods, so private ones such as getInitData cannot be
		// reached this way. Any failure, including an unknown name, goes to
		// ExceptionBusiness.commitException instead of propagating.
		try {
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			// pType must match the declared parameter types exactly for getMethod to find the
			// method; for example, int.class and Integer.class are not interchangeable.
			this.getClass().getMethod(methodName, pType).invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		// The handler is created before anything else so the pay methods always have a target for
		// their Messages.
		mHandler = new OrderSuccessHandler();
		
		is_order_cross = ((ImageView) activity.findViewById(R.id.is_order_cross));
		os_order_id =  ((TextView) activity.findViewById(R.id.os_order_id));
		os_address =  ((TextView) activity.findViewById(R.id.os_address));
		os_amount =  ((TextView) activity.findViewById(R.id.os_amount));
		
		canUsePoint = (LinearLayout) activity.findViewById(R.id.canUsePoint);
		ablePointsTotal =  ((TextView) activity.findViewById(R.id.ablePointsTotal));
		os_amount_layout = (LinearLayout) activity.findViewById(R.id.os_amount_layout);
		payName =  ((TextView) activity.findViewById(R.id.payName));
		uablePoints = (LinearLayout) activity.findViewById(R.id.uablePoints);
		osPoints =  ((TextView) activity.findViewById(R.id.os_points));
		ablePoints =  ((TextView) activity.findViewById(R.id.ablePoints));
		os_back =  ((TextView) activity.findViewById(R.id.os_back));
		os_back.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
		});
		os_pay_now = ((Button) activity.findViewById(R.id.os_pay_now));
		// Runs only after every view it writes into has been looked up.
		getInitData();
		
		os_pay_now.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// isFlag false means money only, so exePay. COMBINE pays the lackMoney shortfall,
				// also through exePay. Any other status is points-only and goes to exePayForJF.
				// payMethod is never null here, because it is set in the same branch that sets
				// isFlag.
				if(isFlag){
					if(payMethod.equals("COMBINE")){
						//积分+其他支付方式
						exePay();
					}else{
						exePayForJF();
					}
				}else{
					exePay();
				}
			}
			
		});
	}
	/**
	 * 获取订单信息
	 */
	private void getInitData(){
		ScreenParam sp = (ScreenParam)this.getSerializable();
		String initData = sp.param.get("sp");
		if(StringUtils.isEmpty(initData)){
			initData = this.now.getParam().param.get("sp");
		}
		try{
			JSONObject data = new JSONObject(initData);
			// A missing key makes data.get throw, and a JSON null raises the anonymous exception.
			// Both end in the catch below before any view is changed.
			if(JSONObject.NULL.equals(data.get("price")) || JSONObject.NULL.equals(data.get("orderId"))){
				throw new Exception(){
					private static final long serialVersionUID = 1L;
				};
			}
			this.now.getParam().param.put("sp",initData);
			String orderId = data.getString("orderId");
			is_order_cross.setVisibility(View.GONE);
			//如果是跨境订单，则显示
			if(!data.isNull("exCrossBorder") && "Y".equals(data.getString("exCrossBorder"))){
				is_order_cross.setVisibility(View.VISIBLE);
			}
			String geoPName = data.getString("geoPName");
			String geoCName = data.getString("geoCName");
			String geoAName = data.getString("geoAName");
			String address = data.getString("address");
			os_order_id.setText(orderId);
			// The parts are joined with no separator, for example province + city + district +
			// street.
			os_address.setText(geoPName+geoCName+geoAName+address);
			// "true" here means no points are used, so the whole price is charged as money.
			if(data.getString("isFlag").equals("true")){
				//不使用积分支付，使用其他支付方式
				canUsePoint.setVisibility(View.GONE);
				uablePoints.setVisibility(View.GONE);
				totolAmont = new BigDecimal(data.getString("price"));
				os_amount.setText(DensityUtil.formatAmount(totolAmont));
			}else{
				payMethod = data.getString("status");
				if(data.getString("status").equals("COMBINE")){
					//积分+现金支付方式
					isFlag =true;
					// Points are shown rounded half-up to a whole number, so "1234.5" is displayed
					// as "1235积分".
					ablePointsTotal.setText(
							new BigDecimal(data.getString("usablePoints"))
							.setScale(0, BigDecimal.ROUND_HALF_UP) 
							+ "积分");
					payName.setText("补 足 金 额 :");
					os_amount.setText(DensityUtil.formatAmount(new BigDecimal(data.getString("lackMoney"))));
					osPoints.setText(
							new BigDecimal(data.getString("price"))
							.setScale(0, BigDecimal.ROUND_HALF_UP) 
							+ "积分");
					// Only the shortfall is charged. For example, with lackMoney "12.30",
					// totolAmont becomes 12.30 while the price is shown as points.
					totolAmont = new BigDecimal(data.getString("lackMoney"));
				}else{
					//积分支付
					isFlag =true;
					os_amount_layout.setVisibility(View.GONE);
					ablePointsTotal.setText(
							new BigDecimal(data.getString("usablePoints"))
							.setScale(0, BigDecimal.ROUND_HALF_UP) 
							+ "积分");
					osPoints.setText(
							new BigDecimal(data.getString("price"))
							.setScale(0, BigDecimal.ROUND_HALF_UP) 
							+ "积分");
					// For a points-only order, price is the point count. It is kept as the raw,
					// unrounded string that payForJF sends, and totolAmont stays ZERO.
					points = data.getString("price");
				}
			}
		}catch(Exception e){
			// Also reached on any malformed JSON or a non-numeric amount passed to BigDecimal.
			showMessage("取得订单信息失败！");
		}
	}
	
	/**
	 * 支付宝支付
	 */
	@Override
	public void payForAli(){
		// The amount is sent with two decimals, rounded half-up, so 12.345 becomes "12.35". what
		// is set to 0 so the handler's case 0 checks msg.obj for "success".
		Message msg = super.payAli(
				os_order_id.getText().toString().trim(), 
				"示例移动商城订单"+os_order_id.getText().toString(), String.valueOf(totolAmont.setScale(2, BigDecimal.ROUND_HALF_UP)),
				ViewContent.http + "/control/chinaPnoneIosNotify");
		msg.what = 0;
		mHandler.sendMessage(msg);
	
	}
	
	/**
	 * 积分支付
	 */
	@Override
	public void payForJF(){
		// Sends the order id, the raw points string and payMethod to callPointpaypaid. A
		// responseMessage of "success" becomes what 1; anything else, or any exception, becomes
		// what 2.
		Message msg = new Message();
		Map<String,String> param = new HashMap<String,String>();
		param.put("orderId", os_order_id.getText().toString().trim());
		param.put("point", points);
		param.put("paymentMethodTypeId", payMethod);
		try {
			String result = super.executeAction("callPointpaypaid", param).getString("responseMessage");
			if("success".equals(result)){
				msg.what = 1;
			}else{
				msg.what = 2;
			}
		} catch (Exception e) {
			msg.what = 2;
		}
		mHandler.sendMessage(msg);
	
	}
	/** 银联支付 */
	@Override
	public void payForYl() {
		try {
			String url = TN_URL_01;
			// The order id gets an "axf" prefix, and txnAmt is in fen: 12.345 rounds to 12.35,
			// times 100 gives 1235.
			URL myURL = new URL(url+"?orderId="+"axf"+os_order_id.getText().toString().trim() + "&txnAmt="+String.valueOf(totolAmont.setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).intValue()));
			URLConnection ucon = myURL.openConnection();
			// Only the connect timeout is set, to 120 s; reading has no timeout.
			ucon.setConnectTimeout(120000);
			InputStream is = ucon.getInputStream();
			int i = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole body is read byte by byte and decoded with the platform default charset,
			// and that text becomes tn.
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			tn = baos.toString();
			is.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty or null tn means the fetch failed. In the dialog, cancel goes to the order list
		// and confirm only hides the progress dialog so the user can try again.
		if(StringUtils.isEmpty(tn)){
			final AlertDialogComponent payDialogComponent = new AlertDialogComponent(activity,"获取交易流水号失败，点击【确定】继续支付，点击【取消】返回订单中心", ViewContent.INF_E ,new AlertDialogComponent.InfButtonClickListener(){
				@Override
				public void cancel() {
					ScreenParam sc = new ScreenParam();
					jumpScreen(true, false, OrderListActivity.class, sc);
				}
				@Override
				public void confirm() {
					hideCustomProgressDialog();
				}});
			payDialogComponent.show();
		}else{
		mMode = ViewContent.mMode;
		UPPayAssistEx.installUPPayPlugin(activity);
		UPPayAssistEx.startPay(activity, null, null, tn, mMode);
		}
	}
	
	/** 银联支付结果处理 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning without intent data does nothing. A pay_result other than the three handled
		// values is ignored too.
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			ScreenParam sp = new ScreenParam();
			sp.param.put("orderId", os_order_id.getText().toString().trim());
			jumpScreen(true, true, OrderDetailsActivity.class, sp);
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			showMessage(msg);
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			showMessage(msg);
		}
	}
	@Override
	public void payForWx() {
		// Requests a WeChat unified order, parses the XML reply, and, when it holds a prepay_id,
		// signs a PayReq and hands it to WeChat. The amount is in fen, as for UnionPay.
		Map<String ,String> param = new LinkedHashMap<String ,String>();
		param.put("product", "示例移动商城订单"+os_order_id.getText().toString());
		param.put("orderId", os_order_id.getText().toString().trim());
		param.put("amount", String.valueOf(totolAmont.setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).intValue()));
		// The nonce is the MD5 of the current time in milliseconds.
		String keyStr = MD5Util.MD5Encode(String.valueOf(System.currentTimeMillis()), "UTF-8");
		
		// 创建微信API实例
		IWXAPI msgApi = WXAPIFactory.createWXAPI(activity,WeChatContent.APP_ID,true);
		// 检查是否安装微信
		if(!msgApi.isWXAppInstalled()){
			showMessage("请先安装微信应用");
			return;
		}
		// 检查微信程序版本是否支持调取微信支付
		if(!msgApi.isWXAppSupportAPI()){
			showMessage("请先更新微信应用");
			return;
		}
		
		// 微信统一下单
		Map<String ,String> paramPer = new LinkedHashMap<String ,String>();
		// Keys are inserted in ascending name order, and the LinkedHashMap keeps that order.
		paramPer.put("appid", WeChatContent.APP_ID);
		paramPer.put("body", param.get("product"));
		paramPer.put("fee_type", "CNY");
		
		paramPer.put("mch_id", WeChatContent.MCH_ID);
		paramPer.put("nonce_str", keyStr);
		paramPer.put("notify_url", WeChatContent.NOTIFY_URL);
		// 商户订单号
		paramPer.put("out_trade_no", param.get("orderId"));
		// A static field of WeChatContent, so this order id is shared beyond this controller.
		WeChatContent.ORDER_ID = param.get("orderId");
		// 终端IP
		paramPer.put("spbill_create_ip", "192.168.1.102");
		paramPer.put("total_fee", param.get("amount"));
		// 支付类型：APP支付
		paramPer.put("trade_type", "APP");
		
		Map<String,String> resultPer = new HashMap<String,String>();
		try {
			DefaultHttpClient client = new DefaultHttpClient();  
			
			StringBuffer url = new StringBuffer();
			url.append("https://api.mch.weixin.qq.com/pay/unifiedorder");
			HttpPost get = new HttpPost(url.toString());
			StringEntity myEntity = new StringEntity(
					WxPayUtil.getData(paramPer),"UTF-8"); 
			get.setEntity(myEntity); 
			HttpResponse response = client.execute(get); 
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
			Document document = reader.read(new StringReader(strResult));
			Element root = document.getRootElement();
			resultPer.clear();
			// Only the root's direct child elements are read, each one mapped from its name to its
			// text.
			for (Iterator it = root.elementIterator(); it.hasNext();) {
				Element element = (Element)it.next();
				resultPer.put(element.getName(), element.getData().toString());
			}
			
			
			// Collects the same values put into PayReq under the lowercase names used for signing,
			// in ascending key order. The sign is computed only after all six are present.
			Map<String ,String> signMap = new LinkedHashMap<String ,String>();
			
			// A reply without prepay_id, such as an error reply, ends here with no message to the
			// user.
			if(resultPer.containsKey("prepay_id")){
				PayReq req = new PayReq(); 
				req.appId = WeChatContent.APP_ID; 
				//应用APPID 
				signMap.put("appid", WeChatContent.APP_ID);
				
				// A fresh nonce for the client request, separate from the one sent with the
				// unified order.
				keyStr = MD5Util.MD5Encode(String.valueOf(System.currentTimeMillis()), "UTF-8");
				req.nonceStr = keyStr; 
				//随机数
				signMap.put("noncestr", keyStr);
				
				req.packageValue = "Sign=WXPay"; 
				//扩展字段“Sign=WXPay”
				signMap.put("package", "Sign=WXPay");
				
				//商家的partnerid
				req.partnerId = WeChatContent.MCH_ID; 
				
				signMap.put("partnerid", WeChatContent.MCH_ID);
				//prepayid
				req.prepayId = resultPer.get("prepay_id"); 
				signMap.put("prepayid", resultPer.get("prepay_id"));
				
				//时间戳
				String tst = String.valueOf(System.currentTimeMillis());
				req.timeStamp  = tst;
				signMap.put("timestamp", tst);
				//签名
				req.sign = WxPayUtil.createSign(signMap);
				// 拉起微信支付
				msgApi.sendReq(req);
			}
			
		} catch (Exception e) {
		    // Network or XML failures are only printed; the user sees nothing.
		    e.printStackTrace();
		}
	}
	
	/**
	 * what 0 carries the Alipay result in obj, what 1 means the points deduction succeeded, and
	 * what 2 means it failed.
	 */
	private class OrderSuccessHandler extends AxfHandler{
		public OrderSuccessHandler(){
			super(OrderSuccessController.this);
		}
		
		@Override
		public void childHandlerMessage(Message msg) {
			switch(msg.what){
				case 0: 
					if("success".equals(msg.obj)){
						AlertDialogComponent adc = new AlertDialogComponent(activity,"支付成功！", ViewContent.INF_I,new AlertDialogComponent.InfButtonClickListener(){
							@Override
							public void cancel() {
								hideCustomProgressDialog();
							}
			
							@Override
							public void confirm() {
								ScreenParam sc = new ScreenParam();
								sc.param.put("orderId", os_order_id.getText().toString().trim());
								jumpScreen(true, false, OrderDetailsActivity.class, sc);
							}
						});
						adc.show();
						adc.setCancel();
					}else{
						// On failure, confirm opens the order details and cancel hides the
						// progress dialog so payment can be retried.
						AlertDialogComponent adc = new AlertDialogComponent(activity,"支付失败。点击【确定】返回订单详细；点击【取消】继续尝试支付；", ViewContent.INF_I,new AlertDialogComponent.InfButtonClickListener(){
							@Override
							public void cancel() {
								hideCustomProgressDialog();
							}
							@Override
							public void confirm() {
								ScreenParam sc = new ScreenParam();
								sc.param.put("orderId", os_order_id.getText().toString().trim());
								jumpScreen(true, false, OrderDetailsActivity.class, sc);
							}
						});
						adc.show();
						
					}
					break;
				// After a successful deduction, the order details screen opens for this order id.
				case 1:showMessage("积分扣除成功！");
				ScreenParam sc = new ScreenParam();
				sc.param.put("orderId", os_order_id.getText().toString().trim());
				jumpScreen(true, false, OrderDetailsActivity.class, sc);
				break;
				case 2:showMessage("积分支付失败，请重试！");break;
			}
		}
		
	}
}
