/*
 * Shows the user's favourite products in a list, where each row can open product details, add the
 * product to the cart or remove it from favourites. Work methods are started by name through
 * actionStart and report back with a Message whose what code FragmentCollectHandler turns into
 * view changes. The codes are 0 failure, 1 list ready, 2 images loaded, 3 delete result, 4 cart
 * result and 5 empty list. favoritylistData is the shared list: getFavoritylist and
 * deleteCollectItem change it, and MyAdapter reads it for every row. init must run first, because
 * it creates the handler and the list that the other methods use.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.ProductsDetailsActivity;
import com.bellaro.axf.ebusiness.entity.FavoritesEntity;
import com.bellaro.axf.ebusiness.model.FavoritesListItemModel;
import com.bellaro.axf.ebusiness.util.JumpToIntegralMallProductDetailListener;
import com.bellaro.axf.ebusiness.util.ViewEBusinessCollect;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPersonalCollectController extends BaiscController {

	/**
	 * Created anew in handler case 1 on each load; case 3 calls notifyDataSetChanged on it, so a
	 * list must have loaded before a delete result arrives.
	 */
	private MyAdapter mAdapter;
	private ListView favoritylist;
	private List<FavoritesEntity> favoritylistData;
	private LinearLayout favouriteMessage;
	/**
	 * Set from the "partyId" field of a successful myFavorites response and captured by every
	 * delete listener; null until then.
	 */
	String partyId;

	public FragmentPersonalCollectController(Activity activity, View view) {
		super(activity, view);
		this.now.getParam().param.put("name", ViewContent.CN);
	}

	@Override
	public void init() {
		
		// The handler is created before the fetch starts, so every message getFavoritylist sends
		// has a receiver.
		this.mHandler = new FragmentCollectHandler();
		this.favoritylistData = new ArrayList<FavoritesEntity>();
		this.favoritylist = (ListView) this.view.findViewById(R.id.favority_list);
		this.favouriteMessage = (LinearLayout) this.view.findViewById(R.id.favouriteMessage);
		
		
		super.actionStart("getFavoritylist");

	}

	/**
	 * Fetches favourites with an empty parameter map and rebuilds favoritylistData. A null result,
	 * a responseMessage other than "success", or any exception ends in message 0. That includes a
	 * missing key, since org.json getters throw when a key is absent. Images download inside the
	 * loop, so the list is complete before message 1 is sent.
	 */
	public void getFavoritylist() {
		

		Map<String, String> param = new HashMap<String, String>();

		try {
			JSONObject resultObj = super.executeAction("myFavorites", param);
			if (resultObj == null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				return;
			}

			String responseMessage = resultObj.getString("responseMessage");

			if ("success".equals(responseMessage)) {
				JSONObject data = resultObj.getJSONObject("data");
				partyId=data.getString("partyId");
				
				// An empty favorites array sends 5 to show the empty notice and then still falls
				// through to send 1, which sets an adapter over the unchanged list.
				if(data.getJSONArray("favorites") != null && data.getJSONArray("favorites").length() > 0){
				
				
				JSONArray favorityArray = data.getJSONArray("favorites");
				if (favorityArray != null && favorityArray.length() > 0) {
					// Cleared only when the response holds at least one favourite.
					this.favoritylistData.clear();
					FavoritesEntity favoritesEntity = null;
					for (int index = 0; index < favorityArray.length(); index++) {
						favoritesEntity = new FavoritesEntity();
						JSONObject favorityObject = favorityArray.getJSONObject(index);
						favoritesEntity.setProductId(favorityObject.getString("productId"));
						favoritesEntity.setProductName(favorityObject.getString("productName"));
						
						// Optional price fields: absent or JSON null leaves the entity field null,
						// and getView uses that to choose a price. new BigDecimal(double) keeps
						// the double's binary value, e.g. 19.9 becomes 19.899999…, so the display
						// code rounds it.
						if(favorityObject.has("SPECIAL_PROMO_PRICE")
								&& !favorityObject.isNull("SPECIAL_PROMO_PRICE")){
							favoritesEntity.setSpecialPromoPrice(new BigDecimal(favorityObject.getDouble("SPECIAL_PROMO_PRICE")));
						}
						
						if(favorityObject.has("PROMO_PRICE")
								&& !favorityObject.isNull("PROMO_PRICE")){
							favoritesEntity.setPromoPrice(new BigDecimal(favorityObject.getDouble("PROMO_PRICE")));
						}
						
						if(favorityObject.has("DEFAULT_PRICE")
								&& !favorityObject.isNull("DEFAULT_PRICE")){
							favoritesEntity.setDefaultPrice(new BigDecimal(favorityObject.getDouble("DEFAULT_PRICE")));
						}
						
						if(favorityObject.has("minPoints")
								&& !favorityObject.isNull("minPoints")){
							favoritesEntity.setMinPoints(new BigDecimal(favorityObject.getDouble("minPoints")));
						}
						
						if(favorityObject.has("productPoints")
								&& !favorityObject.isNull("productPoints")){
							favoritesEntity.setProductPoints(new BigDecimal(favorityObject.getDouble("productPoints")));
						}
						if(favorityObject.has("payMethodName")
								&& !favorityObject.isNull("payMethodName")){
							favoritesEntity.setPayMethod(favorityObject.getString("payMethodName"));
						}
						if(favorityObject.has("isPointProduct")
								&& !favorityObject.isNull("isPointProduct")){
							favoritesEntity.setIsPointProduct(favorityObject.getString("isPointProduct"));
						}
						
						// smallImageUrl and exIsCrossBorder are required; getString throws if
						// either is absent, which turns the whole load into message 0.
						favoritesEntity.setOriginalImageUrl(favorityObject.getString("smallImageUrl"));
						
						favoritesEntity.setExIsCrossBorder(favorityObject.getString("exIsCrossBorder"));
						// The URL is the ViewContent.http prefix plus the stored path; a failed
						// download falls back to the bundled drawable, so each entity gets a
						// bitmap.
						Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http+favoritesEntity.getOriginalImageUrl());
						if(bitmap == null){
							bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.action);
						}
						favoritesEntity.setProductImage(bitmap);
						this.favoritylistData.add(favoritesEntity);
					}
				}
				}else{
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			} else {
				Message msg=new Message();
				msg.what=0;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg=new Message();
			msg.what=0;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * For each model in the static productListLasy map, downloads from getOriginalImageUrl as
	 * stored, with no prefix added, and stores the bitmap on the model with the same drawable
	 * fallback. It then sends 2 so the handler can push the bitmaps into the rows.
	 */
	public void loadProductImage() {

		Message message = new Message();

		for (Map.Entry<String, FavoritesListItemModel> entry : ViewEBusinessCollect.productListLasy.entrySet()) {
			FavoritesListItemModel model = entry.getValue();
			Bitmap bitmap = MediaUtils.getHttpBitmap(model.getOriginalImageUrl());
			if(bitmap == null){
				bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.action);
			}
			model.setOriginalImage(bitmap);
		}

		message.what = 2;

		mHandler.sendMessage(message);

	}

	/**
	 * Looks up a public no-argument method of this class by name through reflection and invokes
	 * it; lookup failures and exceptions thrown by the method go to
	 * ExceptionBusiness.commitException instead of propagating.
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
	 * pType must match the declared parameter types exactly, e.g. int.class for
	 * deleteCollectItem's position; Integer.class would make getMethod throw
	 * NoSuchMethodException.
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

	/**
	 * Receives the result codes sent by the work methods; every view change in this controller
	 * happens here.
	 */
	private class FragmentCollectHandler extends AxfHandler {

		public FragmentCollectHandler() {
			super(FragmentPersonalCollectController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMessage("获取列表失败！");
				break;
			case 1:
				mAdapter = new MyAdapter(activity);
				favoritylist.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;

			case 2:

				for (Map.Entry<String, FavoritesListItemModel> entry : ViewEBusinessCollect.productListLasy.entrySet()) {
					FavoritesListItemModel model = entry.getValue();
					// Rows are matched by the productId tag that getView sets on each row's image.
					ImageView orImageView = (ImageView) favoritylist.findViewWithTag(model.getProductId());
					orImageView.setImageBitmap(model.getOriginalImage());
					}
				break;

			case 3:
				// msg.obj holds "success", the server's errorMessage, or a fixed failure text from
				// deleteCollectItem; the productId comes from the Bundle it attached.
				if ("success".equals(msg.obj)) {
					mAdapter.notifyDataSetChanged();
					String productId=msg.getData().getString("productId");
					for(FavoritesEntity favoutEntity:favoritylistData)
					{
						if(favoutEntity.getProductId().equals(productId))
						{
							favoritylistData.remove(favoutEntity);
						}
						
					}
					// When the last favourite is gone, the empty-list notice is shown.
					if(favoritylistData.size()==0){
						favouriteMessage.setVisibility(View.VISIBLE);
					}
				} else {
					showMessage(msg.obj.toString());
				}
				
				break;
				
			case 4:
				// obj and the errorMessage data are filled in by super.addToShoppingCar.
				String result = (String) msg.obj;
				if ("success".equals(result)) {
					showMessage("加入购物车成功！");
				}else{
					showMessage(msg.getData().getString("errorMessage"));
				}
				break;
			case 5:
				favouriteMessage.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * Opens ProductsDetailsActivity with the productId in a ScreenParam, without the checkIsPass
	 * login check that the ProductsDetails listener makes.
	 */
	public void productsDetailsonClick(String productId) {
		ScreenParam sp = new ScreenParam();
		sp.param.put("productId", productId);
		this.jumpScreen(false, false, ProductsDetailsActivity.class,
				sp);
	}

	/**
	 * 加入购物车
	 * 
	 * @param productId
	 */
	public void addToShoppingCar(String productId) {

		// The quantity is always one, passed as the string "1".
		Message msg = super.addToShoppingCar(String.valueOf(1), productId);
		msg.what = 4;

		mHandler.sendMessage(msg);
	}

	/**
	 * 删除收藏的商品
	 * 
	 * @param productId
	 */
	public void deleteCollectItem(int position, String productId, String partyId) {
		// Message 3 is sent whatever the outcome; when the call or parsing throws, obj gets the
		// fixed failure text.
		Message msg = new Message();
		msg.what = 3;
		Map<String, String> param = new HashMap<String, String>();
		param.put("productId", productId);
		param.put("partyId", partyId);
		Bundle bundle=new Bundle();
		bundle.putString("productId", productId);
		msg.setData(bundle);
		try {
			JSONObject resultObj = super.executeAction("deleteMyFavorites",
					param);
			if ("success".equals(resultObj.getString("responseMessage"))) {
				// Removes by the position captured when the row was bound.
				favoritylistData.remove(position);
				msg.obj = "success";
			} else {
				msg.obj = resultObj.getString("errorMessage");
			}
		} catch (Exception e) {
			msg.obj = "删除失败！";
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Rows read favoritylistData directly; getItem returns null and getItemId returns 0 for every
	 * position.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		public MyAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);// 获取系统布局服务
		}

		@Override
		public int getCount() {
			return favoritylistData.size();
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
				// A fresh row is inflated on each call and convertView is ignored, so the
				// listeners and tag set below always belong to this position.
				View v = layoutInflater.inflate(R.layout.collect_fragment_listview, null);
				LinearLayout layout=(LinearLayout)v.findViewById(R.id.price_layout);
				FavoritesEntity favoritesEntity = favoritylistData.get(position);
				ImageView originalImage=(ImageView)v.findViewById(R.id.original_image);
				originalImage.setImageBitmap(favoritesEntity.getProductImage());
				originalImage.setTag(favoritesEntity.getProductId());
				
				String imageUrl = ViewContent.http +favoritesEntity.getOriginalImageUrl();
				TextView productName=(TextView)v.findViewById(R.id.collect_name);
				productName.setText(favoritesEntity.getProductName());
				productName.setTextSize(15);
			
				TextView productPrice=(TextView)v.findViewById(R.id.product_price);
				TextView originalPrice=(TextView)v.findViewById(R.id.original_price);
				
				TextView is_cross_over=(TextView)v.findViewById(R.id.is_cross_over);
				is_cross_over.setVisibility(View.GONE);
				// The cross-border badge is shown only for exactly "Y".
				if("Y".equals(favoritesEntity.getExIsCrossBorder()))
				{
					is_cross_over.setVisibility(View.VISIBLE);
				}
				
				// Point products open the integral mall detail and show points rounded to whole
				// numbers, e.g. productPoints 99.5 becomes "100积分".
				if(favoritesEntity.getIsPointProduct().equals("Y")){
					originalImage.setOnClickListener(new JumpToIntegralMallProductDetailListener(favoritesEntity.getProductId(),FragmentPersonalCollectController.this));
					productPrice.setText(favoritesEntity.getProductPoints().setScale(0, BigDecimal.ROUND_HALF_UP)+"积分");
					originalPrice.setText("最低支付"+favoritesEntity.getMinPoints().setScale(0, BigDecimal.ROUND_HALF_UP)+"积分");
				}else{
					originalImage.setOnClickListener(new ProductsDetails(favoritesEntity.getProductId()));
					// Price order is special promo, then promo, then default. E.g. special 79,
					// promo 89 and default 99 show 79 with 99 struck through. If all three are
					// null, both texts keep their layout values.
					if(favoritesEntity.getSpecialPromoPrice() != null){
						productPrice.setText(DensityUtil.formatAmount(favoritesEntity.getSpecialPromoPrice()));
						originalPrice.setText(DensityUtil.formatAmount(favoritesEntity.getDefaultPrice()));
						originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}else if(favoritesEntity.getPromoPrice() != null){
						productPrice.setText(DensityUtil.formatAmount(favoritesEntity.getPromoPrice()));
						originalPrice.setText(DensityUtil.formatAmount(favoritesEntity.getDefaultPrice()));
						originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}else if(favoritesEntity.getDefaultPrice()!=null){
						productPrice.setText(DensityUtil.formatAmount(favoritesEntity.getDefaultPrice()));
						originalPrice.setText("");
					}
				}
				
				
				ImageButton delete_collect_item=(ImageButton)v.findViewById(R.id.delete_collect_item);
				// Each listener captures the position, productId and partyId as they were when
				// this row was bound.
				delete_collect_item.setOnClickListener(new DeleteCollectItem(position,favoritesEntity.getProductId(),partyId));
				
				ImageButton addShoppingCar=(ImageButton)v.findViewById(R.id.add_shopping_car);
				addShoppingCar.setOnClickListener(new AddToShoppingCartListener(favoritesEntity.getProductId()));
			return v;
		}

	}

	/**
	 * Gives vibration feedback, sends the user to login when checkIsPass is true, and otherwise
	 * starts deleteCollectItem by name with the captured values.
	 */
	private class DeleteCollectItem extends VibratorClickListener {
		private int position;
		private String productId;
		private String partyId;

		public DeleteCollectItem(int position, String productId,
				String partyId) {
			super(FragmentPersonalCollectController.this);
			this.position = position;
			this.productId = productId;
			this.partyId = partyId;
		}

		@Override
		public void onClick(View v) {
			super.shake(v);// 点击效果
			if(checkIsPass()){
				jumpToLogin(null);
				return ;
			}
			// The Class array must match deleteCollectItem's signature, with a primitive int
			// first, for the reflective lookup to succeed.
			actionStart("deleteCollectItem", new Class[] { int.class,
					String.class, String.class }, new Object[] { position,
					productId, partyId });
		}

	}

	/**
	 * Sends the user to login when checkIsPass is true, and otherwise starts addToShoppingCar by
	 * name for the captured product.
	 */
	private class AddToShoppingCartListener extends VibratorClickListener{
		private String productId;

		public AddToShoppingCartListener(String productId) {
			super(FragmentPersonalCollectController.this);
			this.productId = productId;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			if(checkIsPass()){
				jumpToLogin(null);
			}else{
				actionStart("addToShoppingCar",
						new Class[] { String.class }, new Object[] { productId });
			}
			
		}
		
		
	}
	/**
	 * Opens the product detail screen for the captured productId after the same checkIsPass login
	 * check.
	 */
	private class ProductsDetails extends VibratorClickListener {

		private String productId;

		public ProductsDetails(String productId) {
			super(FragmentPersonalCollectController.this);
			this.productId = productId;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			if (checkIsPass()) {
				jumpToLogin(null);
				return;
			}
			ScreenParam sp = new ScreenParam();
			sp.param.put("productId", productId);
			jumpScreen(false, false, ProductsDetailsActivity.class, sp);

		}

	}

}
