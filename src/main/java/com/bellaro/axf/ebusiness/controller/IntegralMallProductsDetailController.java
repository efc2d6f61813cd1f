/*
 * Shows one points-mall product: init binds the views and starts the "getProductDetail" action,
 * whose parsed result reaches ProductDetailHandler as message 1, and initSuccess then fills the
 * screen and wires the buttons that need the loaded product. Each network method (detail, reviews,
 * buy, cart, favourite) builds a parameter map, calls executeAction or a base helper, and reports
 * back only through mHandler with a numeric code, so view changes stay in childHandlerMessage. The
 * fields productEntity, productCommentList, flag and the quantity TextView are the state shared
 * between the network methods, the handler and the click listeners.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.GenerateOrderActivity;
import com.bellaro.axf.ebusiness.activity.PersonalCenterActivity;
import com.bellaro.axf.ebusiness.activity.ShoppingCarActivity;
import com.bellaro.axf.ebusiness.entity.ProductCommentItem;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.util.ProductsDetailsAdapter;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralMallProductsDetailController extends BaiscController {

	/**
	 * Review rows for the current page; getProductReviewList clears and refills it, and the
	 * handler's case 2 hands it to the list adapter.
	 */
	private List<ProductCommentItem> productCommentList;
	private ImageView integral_mall_productImage;
	private TextView integral_mall_productName;
	private TextView payMethod;
	private TextView integral_mall_maxPoints;
	private TextView integral_mall_minPoints;
	private TextView integral_mall_freight;
	private TextView integral_mall_stock;
	private TextView integral_mall_salesVolume;
	private ImageButton integral_mall_numberMinus;
	private TextView integral_mall_buyNumber;
	private ImageButton integral_mall_numberPlus;
	private ImageButton integral_mall_shoppingCar;
	private ImageButton integral_mall_favourite;
	private TextView integral_mall_addFavourite;
	/**
	 * Taken from the screen parameters in init; every request in this controller sends it, so it
	 * must be set before getProductDetail runs.
	 */
	private String productId;
	/**
	 * Filled by getProductDetail before message 1 is sent; initSuccess and the plus button read
	 * it, so they depend on a successful detail load.
	 */
	private ProductEntity productEntity;
	private WebView integral_mall_detailWebview;
	private RadioGroup integral_mall_clientChargeRadiogroup;
	private LinearLayout integral_mall_productDetailsWebview;
	private LinearLayout integral_mall_productDetailsEvaluate;
	private TextView integral_mall_productDetail;

	private TextView integral_mall_is_cross_over;
	private Button integral_mall_buy;
	private ListView integral_mall_evaluateList;
	private TextView integral_mall_no_list;
	/**
	 * Review page requested; set to 1 in init and not changed elsewhere in this controller.
	 */
	private int pageIndex;
	/**
	 * Result of the last buyNow call (true when the server answered "success"); case 5 reads it to
	 * choose between showing the error and opening the order screen.
	 */
	boolean flag;
	private TextView integral_mall_backBtn;
	private TextView evaluate_more;
	
	
	public IntegralMallProductsDetailController(Activity activity) {
		super(activity);
	}

	/**
	 * Looks up a public no-argument method by name with getMethod, so private methods such as
	 * initSuccess cannot be reached this way; any lookup or invocation failure is passed to
	 * ExceptionBusiness rather than thrown.
	 */
	@Override
	public void connect(String method) {
		try {
			Method m = this.getClass().getMethod(method);
			m.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Same as the one-argument form but matches the method by parameter types, so pType must list
	 * the exact declared types in order.
	 */
	@Override
	public void connect(String method, Class[] pType, Object[] param) {
		try {
			Method m = this.getClass().getMethod(method, pType);
			m.invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		// The handler is created first because the actions started below post their results to it.
		mHandler = new ProductDetailHandler();
		productCommentList = new ArrayList<ProductCommentItem>();
		Serializable s=getSerializable();
	
		if(s!=null){
			ScreenParam param=(ScreenParam) s;
			productId=param.param.get("productId");	
			// Writes the id back into the current screen's parameter map.
			now.getParam().param.put("productId", productId);
		}
		evaluate_more=(TextView) activity.findViewById(R.id.evaluate_more);

		integral_mall_backBtn = (TextView) activity.findViewById(R.id.integral_mall_back_btn);
		// The back button only closes the activity.
		integral_mall_backBtn.setOnClickListener(new VibratorClickListener(this) {
			@Override public void onClick(View v) {
				super.onClick(v);
				activity.finish();
			}
		});
		integral_mall_productImage = (ImageView) activity.findViewById(R.id.integral_mall_product_image);
		integral_mall_is_cross_over = (TextView) activity.findViewById(R.id.integral_mall_is_cross_over);
		// Hidden until initSuccess finds the product marked cross-border ("Y").
		integral_mall_is_cross_over.setVisibility(View.GONE);
		integral_mall_productName = (TextView) activity.findViewById(R.id.integral_mall_product_name);
		payMethod = (TextView) activity.findViewById(R.id.payMethod);
		integral_mall_maxPoints=(TextView) activity.findViewById(R.id.maxPoints);
		integral_mall_minPoints=(TextView) activity.findViewById(R.id.minPoints);
		integral_mall_freight = (TextView) activity.findViewById(R.id.integral_mall_freight);
		integral_mall_stock = (TextView) activity.findViewById(R.id.integral_mall_stock);
		integral_mall_salesVolume = (TextView) activity.findViewById(R.id.integral_mall_sales_volume);
		integral_mall_numberMinus = (ImageButton) activity.findViewById(R.id.integral_mall_number_minus);
		integral_mall_buyNumber = (TextView) activity.findViewById(R.id.integral_mall_buy_number);
		integral_mall_numberPlus = (ImageButton) activity.findViewById(R.id.integral_mall_number_plus);
		integral_mall_detailWebview = (WebView) activity.findViewById(R.id.detail_webview);
		integral_mall_favourite = (ImageButton) activity.findViewById(R.id.integral_mall_favourite);
		integral_mall_shoppingCar = (ImageButton) activity.findViewById(R.id.integral_mall_shopping_car);
		// Temporary cart handler for use before the detail loads; initSuccess replaces it with one
		// that opens ShoppingCarActivity directly.
		integral_mall_shoppingCar.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpToShoppingCart();
				}
			}

		});
		integral_mall_addFavourite = (TextView) activity.findViewById(R.id.integral_mall_add_favourite);
		integral_mall_productDetail = (TextView) activity.findViewById(R.id.integral_mall_productDetail);
		integral_mall_buy = (Button) activity.findViewById(R.id.integral_mall_buy);
		integral_mall_productDetailsWebview = (LinearLayout) activity.findViewById(R.id.integral_mall_product_details_webview);
		integral_mall_productDetailsEvaluate = (LinearLayout) activity.findViewById(R.id.integral_mall_product_details_evaluate);
		integral_mall_clientChargeRadiogroup = (RadioGroup) activity.findViewById(R.id.integral_mall_product_charge_radiogroup);
		// Switches between the HTML description and the review list; choosing the review tab
		// starts a fresh "getProductReviewList" on every selection.
		integral_mall_clientChargeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) activity.findViewById(integral_mall_clientChargeRadiogroup.getCheckedRadioButtonId());
				if (R.id.integral_mall_r_description == radioButton.getId()) {
					integral_mall_productDetailsWebview.setVisibility(View.VISIBLE);
					integral_mall_productDetailsEvaluate.setVisibility(View.GONE);
				} else if (R.id.integral_mall_r_evaluation == radioButton.getId()) {
					integral_mall_productDetailsWebview.setVisibility(View.GONE);
					integral_mall_productDetailsEvaluate.setVisibility(View.VISIBLE);
					actionStart("getProductReviewList");
				}
			}
		});
		// Started before the review list views below are looked up, so those two fields are still
		// null until init finishes.
		super.actionStart("getProductDetail");
		integral_mall_evaluateList = (ListView) activity.findViewById(R.id.evaluate_list);
		integral_mall_no_list = (TextView) activity.findViewById(R.id.no_list);
		
		
		pageIndex = (int) 1;
	}
	
	/**
	 * Fetches the product with "productDetail" and copies it into a new ProductEntity; any
	 * response other than "success", a missing required field (getString/getLong throw) or a
	 * number that BigDecimal cannot parse ends in message 0, and a full parse ends in message 1.
	 */
	public void getProductDetail() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("product_id", productId);

		try {
			 JSONObject resultObj =
			 super.executeAction("productDetail", param);
			 String responseMessage=resultObj.getString("responseMessage");
			 
			 if("success".equals(responseMessage)){
			 JSONObject productObj=resultObj.getJSONObject("data");
			
			productEntity=new ProductEntity();
			productEntity.setProductId(productObj.getString("productId"));
			productEntity.setProductName(productObj.getString("productName"));
			productEntity.setExIsCrossBorder(productObj.getString("exIsCrossBorder"));
			productEntity.setOriginalImageUrl(productObj.getString("originalImageUrl"));
			// The image URL from the server is relative, so it is joined to ViewContent.http; if
			// no bitmap comes back, the bundled action drawable is used so initSuccess never sets
			// a null image.
			Bitmap productImage = MediaUtils.getHttpBitmap(ViewContent.http + productEntity.getOriginalImageUrl());
			if (productImage == null) {
				productImage= BitmapFactory.decodeResource(activity.getResources(),
				 R.drawable.action);
			}
			productEntity.setProductImage(productImage);
			// Points arrive as strings and are parsed exactly with BigDecimal, e.g. "150.00" keeps
			// its scale and prints as 150.00 in initSuccess.
			productEntity.setMinPoints(new BigDecimal(productObj.getString("minPoints")));
			productEntity.setProductPoints(new BigDecimal(productObj.getString("productPoints")));
			
			productEntity.setPayMethodName(productObj.getString("payMethodName"));
			
			// getLong truncates a fractional stock value, e.g. 12.7 becomes 12, before wrapping
			// it.
			productEntity.setAvailableToPromiseTotal(new BigDecimal(productObj.getLong("availableToPromiseTotal")));
			productEntity.setTotalQuantityOrdered(productObj.getString("totalQuantityOrdered"));
			productEntity.setOrderReviewCount(new BigDecimal(productObj.getLong("orderReviewCount")));
			productEntity.setLongDescription(productObj.getString("longDescription"));
			// Freight becomes "Y" only when chargeShipping is present, not JSON null and exactly
			// "Y"; any other value, or a missing key, gives "".
			if (!productObj.isNull("chargeShipping") && "Y".equals(productObj.getString("chargeShipping"))) {
				productEntity.setFreight("Y");
			} else {
				productEntity.setFreight("");
			}
			mHandler.sendEmptyMessage(1);
			 }else{
			 mHandler.sendEmptyMessage(0);
			 }

		} catch (Exception e) {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Loads one page of reviews and always sends message 2 with obj "success" or "error"; the list
	 * is cleared before parsing, so a failure midway leaves partial rows behind, but the handler
	 * then shows the empty view because obj is "error".
	 */
	public void getProductReviewList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("productId", productId);
		param.put("pageIndex", String.valueOf(pageIndex));
		param.put("option", "0");

		Message msg = new Message();
		msg.what = 2;
		try {
			JSONObject resultObj = super.executeAction("getProductReviewList", param);
			productCommentList.clear();
			
			 JSONArray items=resultObj.getJSONArray("productReview");
			 for(int index=0;index<items.length();index++){
			 ProductCommentItem commentItem= new ProductCommentItem();
			 JSONObject item=items.getJSONObject(index);
			 commentItem.setNickName(item.getString("nickname"));
			 commentItem.setPostedDateTime(item.getString("postedDateTime"));
			 commentItem.setComment(item.getString("comment"));
			 productCommentList.add(commentItem);
			 }
			 
			msg.obj = "success";
		} catch (Exception e) {
			msg.obj = "error";
		}
		mHandler.sendMessage(msg);
	}
	/**
	 * Runs on message 1 with productEntity already filled; it fills the views and installs the
	 * click listeners that need the loaded product.
	 */
	private void initSuccess(){
		integral_mall_productImage.setImageBitmap(productEntity.getProductImage());
		integral_mall_productName.setText(productEntity.getProductName());
		
		if("Y".equals(productEntity.getExIsCrossBorder())){
			integral_mall_is_cross_over.setVisibility(View.VISIBLE);
		}
		// Freight "Y" hides the freight label; "" shows it.
		if("Y".equals(productEntity.getFreight())){
			integral_mall_freight.setVisibility(View.GONE);
		}else{
			integral_mall_freight.setVisibility(View.VISIBLE);
		}
		

		payMethod.setText("支付方式："+productEntity.getPayMethodName());
		integral_mall_maxPoints.setText("总 积 分 ："+productEntity.getProductPoints().toString());
		
		
		// For the points-only payment method the minimum-points line is hidden; otherwise it shows
		// getMinPoints.
		if(productEntity.getPayMethodName().equals("积分支付")){
			integral_mall_minPoints.setVisibility(View.GONE);
		}else{
			integral_mall_minPoints.setText("最 小 支 付 积 分 ："+productEntity.getMinPoints().toString());
		}
		
		
		integral_mall_stock = (TextView) activity.findViewById(R.id.integral_mall_stock);
		integral_mall_stock.setText("库存:" + productEntity.getAvailableToPromiseTotal().intValue());

		integral_mall_salesVolume = (TextView) activity.findViewById(R.id.integral_mall_sales_volume);
		// Keeps only the whole part of the ordered total, e.g. "35.000" shows as 35; a value with
		// no dot is shown unchanged.
		integral_mall_salesVolume.setText("总销量:" + productEntity.getTotalQuantityOrdered().split("\\.")[0]);
		// The quantity always starts at 1; NumberClickListener and buyNow read it back from this
		// TextView.
		integral_mall_buyNumber.setText("1");
		integral_mall_detailWebview = (WebView) activity.findViewById(R.id.detail_webview);
		String html = productEntity.getLongDescription();
		// Root-relative image paths in the description are made absolute so they load under the
		// about:blank base URL, e.g. src="/images/a.jpg" becomes src="" + ViewContent.http +
		// "/images/a.jpg".
		String str = html.replaceAll("src=\"/images/", "src=\"" + ViewContent.http + "/images/");
		integral_mall_detailWebview.getSettings().setUseWideViewPort(true);
		integral_mall_detailWebview.getSettings().setLoadWithOverviewMode(true);
		integral_mall_detailWebview.loadDataWithBaseURL("about:blank", str, "text/html", "utf-8", null);
		RadioButton rb=(RadioButton) activity.findViewById(R.id.integral_mall_r_evaluation);
		// Appends the review count to the tab label, e.g. a count of 7 adds "(7)"; calling
		// initSuccess again would append a second count.
		rb.setText(rb.getText()+"("+productEntity.getOrderReviewCount().intValue()+")");
		// Every action below first checks checkIsPass; when it is true the user is sent to login
		// instead of the action.
		integral_mall_favourite.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, true, PersonalCenterActivity.class, null);
				}

			}
		});
		integral_mall_shoppingCar.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, true, ShoppingCarActivity.class, null);
				}

			}
		});
		integral_mall_addFavourite.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					actionStart("addToFavourite");
				}

			}
		});
		// This text view adds the chosen quantity to the cart through the "addToShoppingCar"
		// action.
		integral_mall_productDetail.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					actionStart("addToShoppingCar");
				}

			}
		});
		integral_mall_buy.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					// The button stays disabled and the progress dialog stays up until case 5
					// handles the buyNow result, which blocks repeated orders while one is
					// pending.
					integral_mall_buy.setEnabled(false);
					showCustomProgrssDialog("");
					actionStart("buyNow");
				}

			}
		});
		integral_mall_numberMinus.setOnClickListener(new NumberClickListener());
		integral_mall_numberPlus.setOnClickListener(new NumberClickListener());
	}
	
	/**
	 * Adds the product with the displayed quantity to an order in one request and sends message 5;
	 * on success obj is the order data as a JSON string, on a server failure it is errorMessage,
	 * and on an exception it is a fixed retry text.
	 */
	public void buyNow() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("viewcart", "false");
		param.put("fromProductDetail", "Y");
		param.put("currentProductId", productId);
		param.put("add_product_id", productId);
		param.put("quantity", integral_mall_buyNumber.getText().toString());

		Message msg = new Message();
		msg.what = 5;
		try {
			JSONObject result = super.executeAction("additemToOrder", param);

			if ("success".equals(result.getString("responseMessage"))) {
				JSONObject data = result.getJSONObject("data");
				flag = true;
				msg.obj = data.toString();
			} else {
				String errorMessage = result.getString("errorMessage");
				flag = false;
				msg.obj = errorMessage;
			}

		} catch (Exception e) {
			msg.obj = "生成订单失败，请重试！";
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Steps the quantity by one, kept between 1 and the stock count; e.g. with stock 3 and 3
	 * shown, plus leaves 3, and with 1 shown, minus leaves 1.
	 */
	private class NumberClickListener extends VibratorClickListener {

		public NumberClickListener() {
			super(IntegralMallProductsDetailController.this);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			int productNumber = Integer.parseInt(integral_mall_buyNumber.getText().toString());
			if (R.id.integral_mall_number_minus == v.getId()) {
				if (productNumber == 1) {
					integral_mall_buyNumber.setText(String.valueOf(1));
				} else {
					productNumber--;
					integral_mall_buyNumber.setText(String.valueOf(productNumber));
				}
			} else if (R.id.integral_mall_number_plus == v.getId()) {
				// Uses productEntity, so these listeners are attached only in initSuccess, after
				// the product has loaded.
				int inventory = productEntity.getAvailableToPromiseTotal().intValue();
				if (productNumber == inventory) {
					integral_mall_buyNumber.setText(String.valueOf(inventory));
				} else {
					productNumber++;
					integral_mall_buyNumber.setText(String.valueOf(productNumber));
				}
			}
			hideCustomProgressDialog();
		}

	}

	/**
	 * The base class builds the result message; only its code is set here so the handler's case 3
	 * picks it up.
	 */
	public void addToShoppingCar() {

		Message msg = super.addToShoppingCar(integral_mall_buyNumber.getText().toString(), productId);
		msg.what = 3;
		mHandler.sendMessage(msg);
	}

	/**
	 * Like addToShoppingCar, but code 4, and case 4 shows the message object's text when it is not
	 * "success".
	 */
	public void addToFavourite() {

		Message msg = super.addToFavourite(productId);
		msg.what = 4;
		mHandler.sendMessage(msg);
	}

	/**
	 * Maps each message code to its view update: 1 detail loaded, 2 reviews, 3 cart, 4 favourite,
	 * 5 buy; code 0 from a failed detail load has no case here.
	 */
	private class ProductDetailHandler extends AxfHandler {

		public ProductDetailHandler() {
			super(IntegralMallProductsDetailController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			// Every sender in this controller puts a String or nothing in obj, so the cast holds;
			// obj is null for messages 0 and 1.
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:

				initSuccess();

				break;

			case 2:
				if ("success".equals(result)) {

					// The row measurement below calls getView(0), so it must only run when at
					// least one review exists.
					if (productCommentList.size() > 0) {
						
						integral_mall_no_list.setVisibility(View.GONE);
						integral_mall_evaluateList.setVisibility(View.VISIBLE);
						ProductsDetailsAdapter adapter = new ProductsDetailsAdapter(activity, productCommentList);
						integral_mall_evaluateList.setAdapter(adapter);

						// size the list to show every row, estimated from the first row's height
						   View item = adapter.getView(0,null,integral_mall_evaluateList);   
						       item.measure(0,0);  
							   int height = item.getMeasuredHeight();  
							   // A rough total that assumes all rows match the first; e.g. rows of
							   // 120 px, 5 reviews and a 2 px divider give 600 + 10 + dip2px(50)
							   // pixels.
							   int totalHeight = height * adapter.getCount();  
							   ViewGroup.LayoutParams params = integral_mall_evaluateList.getLayoutParams();  
							   params.height = totalHeight+integral_mall_evaluateList.getDividerHeight()*adapter.getCount()+DensityUtil.dip2px(activity, 50); 
							   integral_mall_evaluateList.setLayoutParams(params);
							   adapter.notifyDataSetChanged();
						
					} else {
						integral_mall_no_list.setVisibility(View.VISIBLE);
						integral_mall_evaluateList.setVisibility(View.GONE);
					}
				} else {
					integral_mall_no_list.setVisibility(View.VISIBLE);
					integral_mall_evaluateList.setVisibility(View.GONE);
				}

				break;
			case 3:
				if ("success".equals(result)) {
					showMessage("加入购物车成功！");

				} else {
					showMessage("加入购物车失败！");
				}
				break;

			case 4:
				if ("success".equals(result)) {
					showMessage("添加收藏成功！");
				} else {
					showMessage(msg.obj.toString());
				}
				break;

			case 5:
				// flag comes from the same buyNow call as this message; on failure the server or
				// fallback text is shown.
				if (!flag) {
					showMessage(msg.obj.toString());
				} else {
					ScreenParam sp = new ScreenParam();
					// The order data JSON string is passed to GenerateOrderActivity under the key
					// "sp".
					sp.param.put("sp", result);
					jumpScreen(true, true, GenerateOrderActivity.class, sp);

				}
				// Re-enabled and the dialog dismissed on both paths, undoing what the buy button's
				// click did.
				integral_mall_buy.setEnabled(true);
				hideCustomProgressDialog();
				break;

			}
		}

	}

}
