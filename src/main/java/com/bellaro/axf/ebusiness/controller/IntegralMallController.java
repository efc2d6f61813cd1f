/*
 * Shows the points-shop product list. init attaches an empty adapter to the activity's list and
 * starts getProductList, which calls showPointsShop, parses productValues into ProductEntity
 * objects in productListData, and posts a result code to IntegralMallControllerHandler. The
 * handler reports failure for code 0. For code 1 it either clears the list or takes the adapter
 * out of its init state, so that getView starts filling rows. Each row binds the name, pay method,
 * points and a cross-border badge, loads its image through a shared BitmapUtils, and opens product
 * detail on click.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.ebusiness.activity.IntegralMallActivity;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.util.JumpToIntegralMallProductDetailListener;
import com.bellaro.axf.ebusiness.util.ViewEBusiness;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralMallController extends BaiscController {

	private List<ProductEntity> productListData;

	private MyAdapter mAdapter;

	String myProductId;
	
	private BitmapUtils bitmapUtils;

	public IntegralMallController(Activity activity) {
		super(activity);
	}

	@Override
	public void connect(String methodName) {
		try {
			// Resolves a public no-argument method by name, so getProductList must stay public.
			// Lookup or invocation failures go to ExceptionBusiness.commitException.
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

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
		mHandler = new IntegralMallControllerHandler();
		
		productListData = new ArrayList<ProductEntity>();
		// isInit=true makes getView return blank rows until the handler calls setInitFlg(false)
		// after a successful load.
		mAdapter = new MyAdapter(activity,true);
		getNowActivity().getProductList().setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		actionStart("getProductList");
	}

	public void backButtonClick(View v) {
		jumpBackScreen();
	}

	private IntegralMallActivity getNowActivity() {
		return (IntegralMallActivity) activity;
	}

	public void getProductList() {
		Map<String, String> param = new HashMap<String, String>();
		try {
			JSONObject resultObj = super.executeAction("showPointsShop", param);
			// A null result, a responseMessage other than "success", or any exception while
			// parsing all end in code 0.
			if (resultObj == null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else {
				String responseMessage = resultObj
						.getString("responseMessage");
				if ("success".equals(responseMessage)) {
					JSONObject data = resultObj.getJSONObject("data");
					// When productValues is null, a code 1 message carrying "isNull" is sent, and
					// the plain code 1 message after this if/else is sent as well. The handler
					// first clears the lists, then the second message turns off the adapter's init
					// state and redraws the now-empty list.
					if (data.isNull("productValues")) {
						Message msg = new Message();
						String results = "isNull";
						msg.obj = results;
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						JSONArray productArray = data
								.getJSONArray("productValues");
						// The old entries and ViewEBusiness.productListLasy are cleared only when
						// the new array has at least one item, so an empty array leaves the
						// previous list in place.
						if (productArray != null && productArray.length() > 0) {
							productListData.clear();
							ViewEBusiness.productListLasy.clear();
							for (int index = 0; index < productArray.length(); index++) {
								ProductEntity productEntity = new ProductEntity();
								JSONObject productObj = (JSONObject) productArray
										.getJSONObject(index);
								productEntity.setProductId(productObj
										.getString("productId"));
								productEntity.setProductName(productObj
										.getString("productName"));
								productEntity.setOriginalImageUrl(productObj
										.getString("smallImageUrl"));
								productEntity.setExIsCrossBorder(productObj.isNull("exIsCrossBorder")?null:productObj.getString("exIsCrossBorder"));
								// Points arrive as strings and become BigDecimal, so "120" gives
								// 120. A non-numeric value throws and is caught below as code 0,
								// leaving in the cleared list only the items parsed before it.
								productEntity.setMinPoints(new BigDecimal(productObj.getString("minPoints")));
								productEntity.setPayMethodName(productObj.getString("payMethodName"));
								productEntity.setProductPoints(new BigDecimal(productObj.getString("productPoints")));
								productListData.add(productEntity);
							}
						}
					}
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		private boolean isInit;

		public MyAdapter(Context context,boolean isInit) {
			mInflater = LayoutInflater.from(context);
			this.isInit=isInit;
		}
		
		public void setInitFlg(boolean isInit){
			this.isInit = isInit;
		}

		@Override
		public int getCount() {
			return productListData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed placeholders, since rows read productListData
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			holder = null;
			// Rows are recycled. A new view is inflated, its ViewHolder is filled by
			// ViewUtils.inject from the @ViewInject ids, and the holder is stored as the tag so
			// reused views skip that lookup.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.activity_integral_mall_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			
			if (position < productListData.size()&&!this.isInit) {
				ProductEntity productEntity = productListData.get(position);
				// The smallImageUrl path from the response is appended to the ViewContent.http
				// prefix.
				String url = ViewContent.http+productEntity.getOriginalImageUrl();
				bitampTest(holder.originalImage, url);
				holder.originalImage.setOnClickListener(new JumpToIntegralMallProductDetailListener(productEntity
						.getProductId(), IntegralMallController.this));
				
				// The badge is hidden first because a recycled view may still show it from an
				// earlier product. Only an exIsCrossBorder of "Y" shows it.
				holder.is_cross_over.setVisibility(View.GONE);
				if("Y".equals(productEntity.getExIsCrossBorder())){
					//是否是跨境商品的标识
					holder.is_cross_over.setVisibility(View.VISIBLE);
				}
				
				holder.prieLayout.setOnClickListener(new JumpToIntegralMallProductDetailListener(productEntity
						.getProductId(), IntegralMallController.this));

				holder.productName.setText(productEntity.getProductName());
				
				holder.payMethod.setText(productEntity.getPayMethodName());
				
				// For the pay method "积分支付" both price views are hidden, and for any other method
				// originalPrice shows minPoints. getPayMethodName() must be non-null here, since
				// equals is called on it.
				if(productEntity.getPayMethodName().equals("积分支付")){
					holder.originalPrice.setVisibility(View.INVISIBLE);
					holder.productPrice.setVisibility(View.INVISIBLE);
				}else{
					holder.originalPrice.setText(productEntity.getMinPoints().toString());
				}
				
				// totalQuantityOrdered shows productPoints, so a BigDecimal of 500 displays as
				// "500".
				holder.totalQuantityOrdered.setText(productEntity.getProductPoints().toString());
				
				holder.addShoppingCar
						.setOnClickListener(new JumpToIntegralMallProductDetailListener(
								productEntity.getProductId(), IntegralMallController.this));
			}

			return convertView;
		}
	}

	/**
	 * Bitmap工具类
	 */
	public static class BitmapHelp {
		private static BitmapUtils bitmapUtils;

		private BitmapHelp() {
		}

		public static BitmapUtils getBitmapUtils(Context appContext) {
			// Lazily creates one BitmapUtils from the context of the first caller and returns that
			// same instance to every later caller.
			if (bitmapUtils == null) {
				bitmapUtils = new BitmapUtils(appContext);
			}
			return bitmapUtils;
		}
	}

	public void bitampTest(ImageView iv, String url) {

			// Each call re-applies the same defaults to the shared instance before display loads
			// url into iv: the loading drawable stands for both the loading and the failed state,
			// and bitmaps use ARGB_8888.
			bitmapUtils = BitmapHelp.getBitmapUtils(activity.getApplicationContext());
			bitmapUtils.configDefaultLoadingImage(R.drawable.loading);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
			bitmapUtils.display(iv, url);

	}

	private class IntegralMallControllerHandler extends AxfHandler {
		public IntegralMallControllerHandler() {
			super(IntegralMallController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMessage("取得商品列表失败！");
				break;
			case 1:
				String results = (String) msg.obj;
				// The "isNull" code 1 empties both lists and redraws. Any other code 1 leaves the
				// init state and redraws from productListData. Codes other than 0 and 1 are
				// ignored.
				if ("isNull".equals(results)) {
					productListData.clear();
					ViewEBusiness.productListLasy.clear();
					mAdapter.notifyDataSetChanged();
				}else{
					mAdapter.setInitFlg(false);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	/**
	 * Holds the views of one row, with its fields filled by ViewUtils.inject from the ids in
	 * activity_integral_mall_item.
	 */
	public class ViewHolder {

		@ViewInject(R.id.integral_mall_product_name)
		private TextView productName;
		
		@ViewInject(R.id.integral_mall_original_image)
		private ImageView originalImage;
		
		@ViewInject(R.id.integral_mall_price_layout)
		private LinearLayout prieLayout;

		@ViewInject(R.id.integral_mall_product_price)
		private TextView productPrice;

		@ViewInject(R.id.integral_mall_is_cross_over)
		private TextView is_cross_over;
		
		@ViewInject(R.id.integral_mall_original_price)
		private TextView originalPrice;
		
		@ViewInject(R.id.integral_mall_total_quantity_ordered)
		private TextView totalQuantityOrdered;

		@ViewInject(R.id.integral_mall_add_shopping_car)
		private Button addShoppingCar;
		
		@ViewInject(R.id.payMethod)
		private TextView payMethod;
		
	}
}
