/*
 * Drives the employee-only product list screen. init attaches an empty adapter and starts
 * getStaffMallShow, whose role type reaches the handler as code 4; only "EMPLOYEE" goes on to
 * getProductList, which fills productListData and sends code 1. Code 1 starts loadProductImage for
 * index 0, and each code 3 reply starts the next index, so images load one at a time in list order
 * while the adapter redraws after each. Adding to the cart goes through addToShoppingCar and
 * returns as code 2. Every step reports back by sending a Message to mHandler, and the handler's
 * what-codes chain the steps together.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.StaffMallalActivity;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.util.JumpToProductDetailListener;
import com.bellaro.axf.ebusiness.util.ViewEBusiness;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：员工专享
 * 
 */
public class StaffMallalController extends BaiscController {

	/**
	 * The adapter reads productListData directly, so any change to the list must be followed by
	 * notifyDataSetChanged for the rows to match.
	 */
	private MyAdapter mAdapter;
	String myProductId;
	/**
	 * The one list that the adapter, the image loader and the handler all index into.
	 */
	private List<ProductEntity> productListData;

	public StaffMallalController(Activity activity) {
		super(activity);
	}

	/**
	 * Looks up a public no-argument method with this name and calls it by reflection; a missing
	 * name or an exception thrown inside the method goes to ExceptionBusiness instead of being
	 * raised.
	 */
	@Override
	public void connect(String methodName) {
		try {
			Method method = this.getClass().getMethod(methodName);
			method.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Parameter types must match exactly, so a method taking int, such as loadProductImage, has to
	 * be named with int.class, not Integer.class.
	 */
	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			Method method = this.getClass().getMethod(methodName, pType);
			method.invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		// The handler is created first because every action reports back through mHandler.
		mHandler = new StaffMallalControllerHandler();
		productListData = new ArrayList<ProductEntity>();
		// Starting with isInit true makes getView return bare rows until the handler's code 1
		// turns it off.
		mAdapter = new MyAdapter(activity, true);
		getNowActivity().getStaffMallalProductList().setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		super.actionStart("getStaffMallShow");// 先请求判断是否有权限，然后获取商品列表
	}

	// 获取员工专享商品列表
	public void getProductList() {
		// Expects responseMessage "success" plus data.productValues as an array of products; a
		// null result, any other message or any of the three caught exceptions becomes code 0 with
		// error text in obj, otherwise code 1 is sent.
		Map<String, String> param = new HashMap<String, String>();
		Message msg = new Message();

		try {
			JSONObject resultObj = super.executeAction("getStaffMallal", param);
			if (resultObj == null) {
				msg.what = 0;
				msg.obj = "获取商品信息失败";
			} else {
				String responseMessage = resultObj.getString("responseMessage");
				if ("success".equals(responseMessage)) {
					JSONObject data = resultObj.getJSONObject("data");
					if (data.isNull("productValues")) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						JSONArray productArray = data.getJSONArray("productValues");
						// An empty array leaves the previous list untouched and still reports code
						// 1.
						if (productArray != null && productArray.length() > 0) {
							productListData.clear();
							ViewEBusiness.productListLasy.clear();
							for (int index = 0; index < productArray.length(); index++) {
								ProductEntity productEntity = new ProductEntity();
								JSONObject productObj = productArray.getJSONObject(index);
								productEntity.setProductId(productObj.getString("productId"));
								productEntity.setProductName(productObj.getString("productName"));
								// Prices arrive as doubles and are wrapped in BigDecimal; getView
								// compares promoPrice with zero to choose which price to show.
								productEntity.setPromoPrice(new BigDecimal(productObj.getDouble("promoPrice")));
								productEntity.setDefaultPrice(new BigDecimal(productObj.getDouble("defaultPrice")));
								productEntity.setOriginalImageUrl(productObj.getString("smallImageUrl"));
								productEntity.setTotalQuantityOrdered(productObj.getString("totalQuantityOrdered"));
								productEntity.setExIsCrossBorder(productObj.get("exIsCrossBorder") == null ? null : productObj.getString("exIsCrossBorder"));
								productListData.add(productEntity);
							}
						}
					}
					msg.what = 1;
				} else {
					msg.what = 0;
					msg.obj = "获取商品信息失败";
				}
			}
		} catch (ClientProtocolException e) {
			msg.what = 0;
			msg.obj = "获取商品信息失败";
		} catch (IOException e) {
			msg.what = 0;
			msg.obj = "IO异常";
		} catch (JSONException e) {
			msg.what = 0;
			msg.obj = "获取商品信息失败";
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Loads the image for one index only, as driven by the handler; a null download falls back to
	 * the bundled action drawable, so the product at this index always ends with a bitmap before
	 * code 3 asks for a redraw and the next index.
	 */
	public void loadProductImage(int index) {
		Message msg = new Message();
		ProductEntity productEntity = productListData.get(index);
		// The stored image path is appended to ViewContent.http to build the download URL.
		Bitmap bitmap = MediaUtils.getHttpBitmap(new StringBuilder(String.valueOf(ViewContent.http)).append(productEntity.getOriginalImageUrl()).toString());
		if(bitmap==null){
			bitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.action);	
		}
		productEntity.setProductImage(bitmap);
		msg.what = 3;
		mHandler.sendMessage(msg);
	}

	/**
	 * When checkIsPass is true the user is sent to login; otherwise roleTypeId is sent as obj, and
	 * any failure, including a null result, sends "error", which the handler treats as no
	 * permission. Code 4 is sent in both branches.
	 */
	public void getStaffMallShow(){
		Message msg =  new Message();
		msg.what=4;
		Map<String, String> param = new HashMap<String, String>();
		if(super.checkIsPass()){
			super.jumpToLogin(null);
		}else{
				try {
					msg.obj=super.executeAction("getStaffMallShow", param).get("roleTypeId");
				} catch (Exception e) {
					msg.obj="error";
				}
		}
		mHandler.sendMessage(msg);
	}
	
	// 商品详情头部按钮点击,返回上一界面
	public void backButtonClick(View v) {
		super.jumpBackScreen();
	}

	/**
	 * Casts the generic activity to reach getStaffMallalProductList.
	 */
	private StaffMallalActivity getNowActivity() {
		return ((StaffMallalActivity) activity);
	}

	/**
	 * Rows are drawn straight from productListData; getItem and getItemId return placeholders, so
	 * position is the only key.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private boolean isInit;

		public MyAdapter(Context context, boolean isInit) {
			this.mInflater = LayoutInflater.from(context);
			this.isInit = isInit;
		}

		public void setInitFlg(boolean isInit) {
			this.isInit = isInit;
		}

		@Override
		public int getCount() {
			return productListData.size();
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
		public View getView(int position, View v, ViewGroup parent) {
			// A row view handed back by the list is reused; only a null view is inflated.
			if (v == null) {
				v = mInflater.inflate(R.layout.shopping_platform_listview, null);
			}
			// While isInit is set, or if position has run past the list, the row is returned with
			// whatever content it already had.
			if (position < productListData.size() && !isInit) {
				ProductEntity productEntity = productListData.get(position);

				ImageView originalImage = (ImageView) v.findViewById(R.id.original_image);
				originalImage.setImageBitmap(productEntity.getProductImage());
				originalImage.setOnClickListener(new JumpToProductDetailListener(productEntity.getProductId(), StaffMallalController.this));
				TextView is_cross_over = (TextView) v.findViewById(R.id.is_cross_over);
				// Reset to GONE first because a reused row may still show the badge from another
				// product; only "Y" makes it visible.
				is_cross_over.setVisibility(View.GONE);
				if ("Y".equals(productEntity.getExIsCrossBorder())) {
					is_cross_over.setVisibility(View.VISIBLE);
				}
				LinearLayout prieLayout = (LinearLayout) v.findViewById(R.id.price_layout);
				prieLayout.setOnClickListener(new JumpToProductDetailListener(productEntity.getProductId(), StaffMallalController.this));
				new StringBuilder(String.valueOf(ViewContent.http)).append(productEntity.getOriginalImageUrl()).toString();
				TextView productName = (TextView) v.findViewById(R.id.product_name);
				productName.setText(productEntity.getProductName());

				TextView productPrice = (TextView) v.findViewById(R.id.product_price);

				TextView originalPrice = (TextView) v.findViewById(R.id.original_price);
				// Example: promo 59 with default 99 shows 59 and a struck-through 99; promo 0
				// shows 99 and leaves the original price empty.
				if (productEntity.getPromoPrice().compareTo(BigDecimal.ZERO) > 0) {
					productPrice.setText(DensityUtil.formatAmount(productEntity.getPromoPrice()));
					originalPrice.setText(DensityUtil.formatAmount(productEntity.getDefaultPrice()));
					originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					productPrice.setText(DensityUtil.formatAmount(productEntity.getDefaultPrice()));
					originalPrice.setText("");
				}
				TextView totalQuantityOrdered = (TextView) v.findViewById(R.id.total_quantity_ordered);
				totalQuantityOrdered.setText("总销量:" + productEntity.getTotalQuantityOrdered());

				ImageButton addShoppingCar = (ImageButton) v.findViewById(R.id.add_shopping_car);
				// Each binding creates a fresh listener holding this row's product id, so a reused
				// row adds the product it now shows.
				addShoppingCar.setOnClickListener(new AddToShoppingCartListener(productEntity.getProductId()));
			}
			return v;
		}
	}

	/**
	 * Passes "1" and the product id to the base controller's addToShoppingCar, then relabels its
	 * message as code 2 so the handler shows the cart result.
	 */
	public void addToShoppingCar(String productId) {
		Message msg = super.addToShoppingCar("1", productId);
		msg.what = 2;
		mHandler.sendMessage(msg);
	}

	/**
	 * Holds the product id captured at bind time so the click adds that exact product.
	 */
	private class AddToShoppingCartListener extends VibratorClickListener {
		private String productId;

		public AddToShoppingCartListener(String productId) {
			super(StaffMallalController.this);
			this.productId = productId;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			if (StaffMallalController.this.checkIsPass())// 检查用户是否登录
			{
				// 如果没有登录，则跳转到登录界面
				StaffMallalController.this.jumpToLogin(null);
			} else {
				// 已登录则加入购物车
				StaffMallalController.this.actionStart("addToShoppingCar", new Class[] { String.class }, new Object[] { this.productId });
			}
		}
	}

	private class StaffMallalControllerHandler extends AxfHandler {
		/**
		 * Index of the image currently loading; codes 1 and 3 share it to walk the list in order.
		 */
		private int productIndex;

		public StaffMallalControllerHandler() {
			super(StaffMallalController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			// A failure empties both lists and redraws, so the screen shows no products rather
			// than stale ones.
			case 0:
				showMessage(msg.obj.toString());
				productListData.clear();
				ViewEBusiness.productListLasy.clear();
				mAdapter.notifyDataSetChanged();
				break;
			case 1:// 初始化
				mAdapter.setInitFlg(false);
				mAdapter.notifyDataSetChanged();
				// Example with 3 products: code 1 loads index 0, then each code 3 moves 0 to 1 to
				// 2 and loads again; at index 2 the test 2 < 2 fails and the chain stops.
				if (productListData.size() > 0) {
					productIndex = 0;
					actionStart("loadProductImage", new Class[] { int.class }, new Object[] { Integer.valueOf(productIndex) });
				}
				break;
			case 2:
				// obj comes from the base addToShoppingCar; anything but "success" shows
				// errorMessage from the message data, or a generic failure text when that is
				// empty.
				String result = (String) msg.obj;
				if ("success".equals(result)) {
					showMessage("加入购物车成功！");
				} else {
					if (StringUtils.isEmpty(msg.getData().getString("errorMessage"))) {
						showMessage("加入购物车失败");
					} else {
						showMessage(msg.getData().getString("errorMessage"));
					}
				}
				break;
			case 3:// 加载商品图片
				// Redraws after every image so each one appears as soon as it is loaded.
				mAdapter.setInitFlg(false);
				mAdapter.notifyDataSetChanged();
				if (productIndex < productListData.size() - 1) {
					productIndex++;
					actionStart("loadProductImage", new Class[] { int.class }, new Object[] { Integer.valueOf(productIndex) });
				}
				break;
				
			case 4:// 获得权限类型 
				// Only the exact role "EMPLOYEE" loads the list; "error" and any other role get
				// the no-permission message.
				if(msg.obj.equals("EMPLOYEE")){
					actionStart("getProductList");
				}else{
					showMessage("您目前没有执行此操作的权限，请联系管理员，谢谢！");
				}
				break;

			default:
				break;
			}
		}
	}
}
