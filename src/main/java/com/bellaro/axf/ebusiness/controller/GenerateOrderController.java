/*
 * Drives the order-confirmation screen. It parses the cart summary handed in as JSON text and
 * shows the products, totals and delivery addresses. It also offers a store choice, checks coupon
 * codes and submits the order. Public action methods are invoked by name (connect uses reflection;
 * actionStart is given method names). They call the server through executeAction, fill the shared
 * lists and fields, and post a Message to GenerateOrderHandler, which updates views and often
 * starts the next action. Loading runs as a chain: init data, then addresses, then freight or
 * recommended stores, then the store radio buttons. The province, city and area spinners
 * separately chain getCity, getArea and getStoreInfo. State such as contactMechId, storeId, pay
 * and canCreatedOrder is written by listeners and handler branches and read when the order is
 * submitted.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.MyListView;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.AddaddressActivity;
import com.bellaro.axf.ebusiness.activity.OrderSuccessActivity;
import com.bellaro.axf.ebusiness.activity.ShoppingCarActivity;
import com.bellaro.axf.ebusiness.entity.AddressEntity;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.model.SpinnerItemModel;
import com.bellaro.axf.ebusiness.model.StoreModel;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the superclass for activity, mHandler, actionStart, executeAction, getAreaInformation
 * and the screen jumps used throughout.
 */
public class GenerateOrderController extends BaiscController {
	/**
	 * Message codes carried in msg.what, each selecting one branch of childHandlerMessage;
	 * countFreight and checkCouponCdkey use the literals 6 and 7, so any new code must avoid 0
	 * through 7.
	 */
	private static final int INITDATA = 0;

	private static final int STOREINFO = 2;

	private static final int SUBMITORDER = 3;

	private static final int GETADDRESS = 4;
	private static final int GETRECOMMENDADDRESS = 5;

	private static final int GETPCA = 1;

	TextView titleTxt;

	Button g_order_confirm;

	LinearLayout store_layout;

	LinearLayout invoice_layout;

	LinearLayout buyer_words_layout;

	LinearLayout discountLayout;

	LinearLayout head_layout;

	CheckBox check_invoice;

	CheckBox check_buyer_words;

	EditText invoice_content;

	EditText buyer_words_content;

	TextView g_order_quantity;

	TextView g_order_sale;

	Button back_to_shoppingcar_btn;

	LinearLayout add_address;

	TextView g_order_amount;

	TextView g_order_amount_pay,g_order_coupon_c;

	TextView g_order_freight;

	TextView g_order_freight_c;

	TextView g_order_tax;

	TextView generate_order_price;

	TextView generate_order_actual_payment_amount;

	LinearLayout coupon_layout_header;

	TextView coupon_content;

	LinearLayout coupon_layout;

	CheckBox check_coupon;

	LinearLayout g_order_coupon;

	MyListView address_list;

	ListView g_order_product_list;

	Spinner store_province;

	Spinner store_city;

	Spinner store_area;

	Spinner store_item;

	TextView generate_order_back;

	ProductListAdapter proad;

	AddressListAdapter addad;

	/**
	 * The backing lists are created once in init and then cleared and refilled in place, so
	 * adapters built over them see the new contents after notifyDataSetChanged.
	 */
	List<AddressEntity> addressListData;

	List<ProductEntity> productListData;

	List<SpinnerItemModel> proviceList;

	List<SpinnerItemModel> cityList;

	List<SpinnerItemModel> areaList;

	List<StoreModel> storeList;

	/**
	 * Adapter for store_province, built in the INITDATA branch over proviceList itself;
	 * GETRECOMMENDADDRESS calls notifyDataSetChanged on it after changing that list, which relies
	 * on INITDATA having run first.
	 */
	ArrayAdapter<SpinnerItemModel> psAdapter;

	/**
	 * Id of the delivery address used for the order; null or empty means none. It is set from the
	 * server default in getAddressList, by checking or clicking an address row, and read by
	 * submitOrder, countFreight and getRecommendStore.
	 */
	String contactMechId;

	public GenerateOrderController(Activity activity) {
		super(activity);
	}

	/**
	 * Finds a public parameterless method with exactly this name (getMethod also sees inherited
	 * public methods) and invokes it; a missing method, or an exception thrown inside it (wrapped
	 * by invoke), goes to ExceptionBusiness.commitException instead of propagating. Renaming an
	 * action method breaks every string that names it.
	 */
	@Override
	public void connect(String actionName) {
		try {
			getClass().getMethod(actionName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Same lookup with an explicit signature: pType must match the declared parameter types
	 * exactly, so an int parameter needs Integer.TYPE rather than Integer.class, as
	 * UpdateAddressListener passes.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void connect(String actionName, Class[] pType, Object[] param) {
		try {
			getClass().getMethod(actionName, pType).invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Creates the handler and collections, binds views and listeners, and starts getInitData last,
	 * so the view fields the handler touches are assigned before any result arrives.
	 */
	@Override
	public void init() {
		mHandler = new GenerateOrderHandler();
		addressCheckMap = new HashMap<String, View>();

		addressListData = new ArrayList<AddressEntity>();
		productListData = new ArrayList<ProductEntity>();
		proviceList = new ArrayList<SpinnerItemModel>();
		cityList = new ArrayList<SpinnerItemModel>();
		areaList = new ArrayList<SpinnerItemModel>();
		storeList = new ArrayList<StoreModel>();
		recommendStoreList=new ArrayList<StoreModel>();
		recommendStoreMap=new HashMap<String,StoreModel>();
		fengexian=activity.findViewById(R.id.fengexian);
		g_order_coupon = (LinearLayout) activity.findViewById(R.id.g_order_coupon);
		
		g_order_coupon_c = (TextView) activity.findViewById(R.id.g_order_coupon_c);
		
		coupon_layout_header = (LinearLayout) activity.findViewById(R.id.coupon_layout_header);

		coupon_layout = (LinearLayout) activity.findViewById(R.id.coupon_layout);

		coupon_content = (TextView) activity.findViewById(R.id.coupon_content);
		// Losing focus starts a server check of the typed code; gaining focus blocks order
		// creation with canCreatedOrder 'N' until a check lets it through.
		coupon_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!coupon_content.getText().equals("") || coupon_content.getText() != null) {
						showCustomProgrssDialog("");
						actionStart("checkCouponCdkey");
					}
				} else {
					canCreatedOrder = "N";
				}

			}
		});

		head_layout = (LinearLayout) activity.findViewById(R.id.head_layout);
		// A touch on the header makes it focusable and takes focus, pulling focus out of
		// coupon_content so its focus-lost check runs; returning false lets the touch carry on to
		// other handlers.
		head_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				head_layout.setFocusable(true);
				head_layout.setFocusableInTouchMode(true);
				head_layout.requestFocus();
				return false;
			}
		});
		check_coupon = (CheckBox) activity.findViewById(R.id.check_coupon);
		// Checking shows the code field and validates at once; unchecking hides it, clears the
		// code so submitOrder sends an empty coupon_cdkey, and allows ordering again.
		check_coupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					coupon_layout.setVisibility(View.VISIBLE);
					canCreatedOrder = "N";
					actionStart("checkCouponCdkey");
				} else {
					coupon_layout.setVisibility(View.GONE);
					canCreatedOrder = "Y";
					coupon_content.setText("");
				}
			}
		});

		titleTxt = (TextView) activity.findViewById(R.id.titleTxt);
		generate_order_back = (TextView) activity.findViewById(R.id.generate_order_back);
		generate_order_back.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
		});

		g_order_freight_sale = (LinearLayout) activity.findViewById(R.id.g_order_freight_sale);
		discount = (TextView) activity.findViewById(R.id.discount);
		address_list = (MyListView) activity.findViewById(R.id.address_list);
		add_address = (LinearLayout) activity.findViewById(R.id.add_address);
		// When checkIsPass() returns true the user goes to login; otherwise the address editor
		// opens with key 'addaddress' and the partyId set by getInitData or getAddressList.
		add_address.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					ScreenParam sp = new ScreenParam();
					sp.param.put("partyId", partyId);
					sp.param.put("key", "addaddress");

					jumpScreen(true, true, AddaddressActivity.class, sp);
				}

			}
		});

		store_layout = (LinearLayout) activity.findViewById(R.id.store_layout);

		store_province = (Spinner) activity.findViewById(R.id.store_province);
		store_city = (Spinner) activity.findViewById(R.id.store_city);
		store_area = (Spinner) activity.findViewById(R.id.store_area);
		store_item = (Spinner) activity.findViewById(R.id.store_item);

		check_invoice = (CheckBox) activity.findViewById(R.id.check_invoice);
		invoice_layout = (LinearLayout) activity.findViewById(R.id.invoice_layout);
		invoice_content = (EditText) activity.findViewById(R.id.invoice_content);
		// Only visibility changes here; submitOrder reads check_invoice.isChecked() and the
		// invoice text when it builds the request.
		check_invoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					invoice_layout.setVisibility(View.VISIBLE);
				} else {
					invoice_layout.setVisibility(View.GONE);
				}

			}
		});
		check_buyer_words = (CheckBox) activity.findViewById(R.id.check_buyer_words);
		buyer_words_layout = (LinearLayout) activity.findViewById(R.id.buyer_words_layout);
		buyer_words_content = (EditText) activity.findViewById(R.id.buyer_words_content);
		discountLayout = (LinearLayout) activity.findViewById(R.id.discountLayout);
		// Only visibility changes here; submitOrder reads buyer_words_content directly whatever
		// the box state.
		check_buyer_words.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					buyer_words_layout.setVisibility(View.VISIBLE);
				} else {
					buyer_words_layout.setVisibility(View.GONE);
				}

			}
		});

		g_order_product_list = (ListView) activity.findViewById(R.id.g_order_product_list);

		g_order_quantity = (TextView) activity.findViewById(R.id.g_order_quantity);
		g_order_amount = (TextView) activity.findViewById(R.id.g_order_amount);
		g_order_sale = (TextView) activity.findViewById(R.id.g_order_sale);
		g_order_freight = (TextView) activity.findViewById(R.id.g_order_freight);
		g_order_freight_c = (TextView) activity.findViewById(R.id.g_order_freight_c);
		g_order_amount_pay = (TextView) activity.findViewById(R.id.g_order_amount_pay);
		g_order_tax = (TextView) activity.findViewById(R.id.g_order_tax);
		generate_order_price = (TextView) activity.findViewById(R.id.generate_order_price);

		generate_order_actual_payment_amount = (TextView) activity.findViewById(R.id.generate_order_actual_payment_amount);

		back_to_shoppingcar_btn = (Button) activity.findViewById(R.id.back_to_shoppingcar_btn);
		back_to_shoppingcar_btn.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, false, ShoppingCarActivity.class, null);
				}

			}
		});

		g_order_confirm = (Button) activity.findViewById(R.id.g_order_confirm);

		// Stays hidden until the INITDATA branch sees isCross set by a cross-border product row.
		is_order_cross = (ImageView) activity.findViewById(R.id.is_order_cross);
		is_order_cross.setVisibility(View.GONE);

		l_tax = (LinearLayout) activity.findViewById(R.id.l_tax);

		store_radio_group=(RadioGroup) activity.findViewById(R.id.store_radio_group);
		// Turns the checked radio id into storeId, which submitOrder reads first; an empty storeId
		// makes it fall back to the spinners inside store_layout.
		store_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 2000: pick another store, 3000: online shop, otherwise a recommended store
				if(checkedId==2000){
					store_layout.setVisibility(View.VISIBLE);
					storeId="";
				}else if(checkedId==3000){
					store_layout.setVisibility(View.GONE);
					storeId="3000";
				}else{
					store_layout.setVisibility(View.GONE);
					// Recommended buttons are registered in recommendStoreMap under their id as
					// text, e.g. id 1001 maps to the second recommended store.
					StoreModel sm=recommendStoreMap.get(String.valueOf(checkedId));
					storeId=sm.getStoreId();
				}
			}
		});
		
		// First link of the loading chain; the INITDATA branch starts getAddressList next.
		super.actionStart("getInitData");
	}

	/**
	 * Reads the cart summary JSON passed in under 'sp', fills productListData and a Bundle of
	 * totals, loads provinces and wires the confirm button, then posts INITDATA with obj
	 * 'success', or 'error' when a JSONException stops parsing.
	 */
	@SuppressWarnings("deprecation")
	public void getInitData() {
		// pay restarts at zero so a rerun does not add onto an earlier total.
		pay = BigDecimal.ZERO;
		Message msg = new Message();
		msg.what = INITDATA;

		Bundle bundle = new Bundle();

		ScreenParam sp = (ScreenParam) getSerializable();
		String initData = (String) sp.param.get("sp");
		// Copies the raw JSON into now's parameters under the same key.
		now.getParam().param.put("sp", initData);

		// Cleared before parsing so a rerun neither duplicates rows nor keeps row views from an
		// earlier address list.
		addressListData.clear();
		addressCheckMap.clear();
		productListData.clear();
		try {
			JSONObject data = new JSONObject(initData);

			partyId = data.getString("partyId");

			bundle.putBoolean("isCoupon", data.getBoolean("isCoupon"));
			// 'Y' marks a points order: amount_pay is parsed from its text, and usablePoints and
			// lackMoney go into the Bundle. Any other value is a money order with freight, amount,
			// sale, freight_c and optional tax. Either way pay ends as zero plus amount_pay, e.g.
			// 0 + 258.00 = 258.00.
			if (data.getString("integralIdentification").equals("Y")) {
				BigDecimal amount_pay = new BigDecimal(data.getString("amount_pay"));

				bundle.putDouble("amount_pay", amount_pay.doubleValue());
				bundle.putDouble("usablePoints", data.getDouble("usablePoints"));
				bundle.putDouble("lackMoney", data.getDouble("lackMoney"));

				pay = pay.add(amount_pay);
				// The flag is the text 'false' for points orders and 'true' otherwise; the handler
				// compares it as a string and submitOrder forwards it as isFlag.
				isNotJifenFlag = "false";

			} else {
				isNotJifenFlag = "true";

				// new BigDecimal(double) keeps the double's exact binary value, e.g. 0.1 becomes
				// 0.1000000000000000055511151231257827021181583404541015625, unlike the text
				// constructor used in the points branch.
				BigDecimal freight = new BigDecimal(data.getDouble("freight"));
				BigDecimal amount = new BigDecimal(data.getDouble("amount"));
				BigDecimal amount_pay = new BigDecimal(data.getDouble("amount_pay"));
				BigDecimal sale = new BigDecimal(data.getDouble("sale"));
				BigDecimal freight_c = new BigDecimal(data.getDouble("freight_c"));
				BigDecimal tax = BigDecimal.ZERO;
				// A missing or JSON-null tax stays zero.
				if (data.isNull("tax") == false) {
					tax = new BigDecimal(data.getDouble("tax"));
				}

				bundle.putDouble("freight", freight.doubleValue());
				bundle.putDouble("amount", amount.doubleValue());
				bundle.putDouble("amount_pay", amount_pay.doubleValue());
				bundle.putDouble("sale", sale.doubleValue());
				bundle.putDouble("tax", tax.doubleValue());
				bundle.putDouble("freight_c", freight_c.doubleValue());

				pay = pay.add(amount_pay);
			}

			JSONArray cartLines = data.getJSONArray("cartLines");
			for (int i = 0; i < cartLines.length(); i++) {
				JSONObject ob = cartLines.getJSONObject(i);

				ProductEntity product = new ProductEntity();
				product.setOriginalImageUrl(ob.getString("smallImageUrl"));
				// The thumbnail is downloaded during parsing, one request per cart line; a null
				// result leaves the product without an image.
				Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http + product.getOriginalImageUrl());
				if (bitmap != null) {
					product.setProductImage(bitmap);
				}
				product.setProductId(ob.getString("productId"));
				product.setExIsCrossBorder(ob.getString("exIsCrossBorder"));
				product.setProductName(ob.getString("productName"));

				product.setQuantity(new BigDecimal(ob.getLong("quantity")));
				// Each product copies the order-level points flag, which ProductListAdapter uses
				// to choose points or price display.
				product.setIntegralIdentification(data.getString("integralIdentification"));
				if (data.getString("integralIdentification").equals("Y")) {
					product.setPointNumber(new BigDecimal(ob.getDouble("buyIntegralCommodity")));
					product.setProductPoints(new BigDecimal(ob.getDouble("buyIntegralCommodityTotal")));
				} else {
					product.setDefaultPrice(new BigDecimal(ob.getDouble("displayPrice")));
					product.setPromoPrice(new BigDecimal(ob.getDouble("specialPromoPrice")));
					product.setDisplayItemSubTotal(new BigDecimal(ob.getDouble("displayItemSubTotal")));
					product.setOtherAdjustments(new BigDecimal(ob.getDouble("otherAdjustments")));
				}
				productListData.add(product);
			}

			// Provinces for code 'CHN' seed proviceList; the province spinner adapter is built
			// over this same list in the INITDATA branch.
			List<SpinnerItemModel> proviceResult = super.getAreaInformation("CHN");

			proviceList.addAll(proviceResult);

			// Installed only when parsing reaches this point. Checks run in order: an address list
			// and a chosen contactMechId, then a store, then login, then the coupon gate. Only
			// with canCreatedOrder 'Y' is submitOrder started with pay; otherwise the coupon is
			// checked again.
			g_order_confirm.setOnClickListener(new VibratorClickListener(this) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					if (addressListData.size() == 0) {
						showMessage("请指定收货地址！");
					} else if (contactMechId == null || "".equals(contactMechId)) {
						showMessage("请指定收货地址！");
					} else {
						// "asdf" marks the online-shop entry in the province list
						if (StringUtils.isEmpty(storeId) && !"asdf".equals(((SpinnerItemModel) store_province.getSelectedItem()).getCode()) && "".equals(((StoreModel) store_item.getSelectedItem()).getStoreId())) {
							showMessage("请指定门店！");
						} else {
							if (checkIsPass()) {
								jumpToLogin(null);
							} else {
								if (canCreatedOrder.equals("Y")) {
									// Disabled to block a second submit until the SUBMITORDER
									// branch enables it again.
									g_order_confirm.setEnabled(false);
									showCustomProgrssDialog("");
									actionStart("submitOrder", new Class[] { BigDecimal.class }, new Object[] { pay });

								} else {
									actionStart("checkCouponCdkey");
								}
							}

						}

					}
				}

			});
			msg.obj = "success";
			msg.setData(bundle);
		} catch (JSONException e) {
			msg.obj = "error";
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Calls showPostalAddress with no parameters and, on 'success', refreshes partyId,
	 * contactMechId and the address rows, then posts GETADDRESS; any exception or other
	 * responseMessage posts 'error'.
	 */
	public void getAddressList() {
		Message msg = new Message();
		msg.what = GETADDRESS;

		Map<String, String> param = new HashMap<String, String>();

		try {
			JSONObject resultObj = super.executeAction("showPostalAddress", param);

			String responseMessage = resultObj.getString("responseMessage");
			if ("success".equals(responseMessage)) {
				msg.obj = "success";

				JSONObject data = resultObj.getJSONObject("data");
				partyId = data.getString("partyId");
				String defaultShipAddr = "";

				// A server default replaces any address picked earlier; when defaultShipAddr is
				// null the current contactMechId is kept and no row is marked default.
				if (data.isNull("defaultShipAddr") == false) {
					defaultShipAddr = data.getString("defaultShipAddr");
					contactMechId = defaultShipAddr;

				}

				JSONArray postalAddressArray = data.getJSONArray("addresses");

				// With an empty array addressListData keeps its old rows, and the handler builds
				// the list only when there are rows.
				if (postalAddressArray != null && postalAddressArray.length() > 0) {
					addressListData.clear();
					for (int index = 0; index < postalAddressArray.length(); index++) {
						AddressEntity addressEntity = new AddressEntity();
						JSONObject addressObject = postalAddressArray.getJSONObject(index);
						addressEntity.setPerson(addressObject.getString("attnName"));
						addressEntity.setPostalCode(addressObject.getString("postalCode"));
						addressEntity.setContactMechId(addressObject.getString("contactMechId"));
						addressEntity.setProvice(addressObject.getString("province"));
						addressEntity.setCity(addressObject.getString("city"));
						addressEntity.setArea(addressObject.getString("area"));
						addressEntity.setAddress1(addressObject.getString("address1"));
						addressEntity.setPhoneNumber(addressObject.getString("phoneNumber"));
						addressEntity.setProviceCode(addressObject.getString("provinceCode"));
						addressEntity.setCityCode(addressObject.getString("cityCode"));
						addressEntity.setAreaCCode(addressObject.getString("areaCCode"));
						// Marks the default row so the adapter shows its marker and checks it when
						// no address has been chosen.
						if (defaultShipAddr.equals(addressEntity.getContactMechId())) {
							addressEntity.setDef(true);
						} else {
							addressEntity.setDef(false);
						}
						addressListData.add(addressEntity);
					}

				}
			} else {
				msg.obj = "error";
			}

		} catch (Exception e) {
			msg.obj = "error";
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Builds the checkout form from fixed quick-checkout values plus address, coupon, store,
	 * invoice, message and the given amount, and calls submitOrder. It posts SUBMITORDER with obj
	 * set to the response data as JSON text on success, 'error' with errorMessage in the Bundle
	 * when the server refuses, or 'exceptionError' when the call or parsing throws.
	 */
	public void submitOrder(BigDecimal amount_pay) {
		Message msg = new Message();
		msg.what = SUBMITORDER;
		Bundle bundle = new Bundle();

		Map<String, String> param = new HashMap<String, String>();

		param.put("checkoutpage", "quick");
		param.put("BACK_PAGE", "quickcheckout");
		param.put("shipping_method", "NO_SHIPPING");
		param.put("may_split", "false");
		param.put("is_gift", "false");
		param.put("checkOutPaymentId", "ONLINE");
		param.put("shipping_contact_mech_id", contactMechId);

		param.put("coupon_cdkey", coupon_content.getText().toString());

		// storeId from the radio group wins: '3000' sends no storeId and any other non-empty value
		// is sent as is. With an empty storeId the spinner store is sent, unless the province is
		// the marked entry or the store spinner is on its blank entry. Example: a recommended
		// store 'S12' sends storeId=S12; the other-store button plus spinner store 'S40' sends
		// S40.
		if (StringUtils.isEmpty(storeId)) {
			if (!"asdf".equals(((SpinnerItemModel) store_province.getSelectedItem()).getCode())) {
				StoreModel store = (StoreModel) store_item.getSelectedItem();
				if (!"".equals(store.getStoreId())) {
					param.put("storeId", store.getStoreId());
				}
			}			
		} else {
			if(!"3000".equals(storeId)){
				param.put("storeId", storeId);
			}
		}

		// An unchecked invoice box sends noInvoiceBox 'Y' and an empty title even if text was
		// typed earlier.
		if (check_invoice.isChecked()) {
			param.put("noInvoiceBox", "N");
			param.put("invoiceTitle", invoice_content.getText().toString());
		} else {
			param.put("noInvoiceBox", "Y");
			param.put("invoiceTitle", "");
		}
		param.put("customerMessage_10240", buyer_words_content.getText().toString());
		// String.valueOf on a BigDecimal uses toString, so the amount goes out with whatever scale
		// pay carries.
		param.put("amount", String.valueOf(amount_pay));

		try {
			JSONObject resultObj = super.executeAction("submitOrder", param);

			String responseMessage = resultObj.getString("responseMessage");
			if ("success".equals(responseMessage)) {
				JSONObject ob = resultObj.getJSONObject("data");
				// The points flag is added to the response data as 'isFlag' before the whole
				// object is handed on as text to the success screen.
				msg.obj = ob.put("isFlag", isNotJifenFlag).toString();
			} else {
				msg.obj = "error";
				bundle.putString("errorMessage", resultObj.getString("errorMessage"));
				msg.setData(bundle);
			}

		} catch (Exception e) {
			msg.obj = "exceptionError";
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Sends the current coupon text as 'cdkey' and posts message 7. Its Bundle holds the server's
	 * grand total and coupon adjustment, plus couponAmount on success or errorMessage on refusal.
	 * Exceptions only print a stack trace and the message is still posted, with obj unset and no
	 * data.
	 */
	public void checkCouponCdkey() {
		Message msg = new Message();
		msg.what = 7;

		Bundle bundle = new Bundle();

		Map<String, String> param = new HashMap<String, String>();
		param.put("cdkey", coupon_content.getText().toString());
		try {

			JSONObject resultObj = super.executeAction("checkCouponCdkey", param);

			String responseMessage = resultObj.getString("responseMessage");
			if ("success".equals(responseMessage)) {
				msg.obj = "success";
				bundle.putString("displayGrandTotal", resultObj.getString("displayGrandTotal"));
				bundle.putString("couponAdjustment", resultObj.getString("couponAdjustment"));
				bundle.putString("couponAmount", resultObj.getString("couponAmount"));

				msg.setData(bundle);
			} else {
				msg.obj = "error";
				bundle.putString("displayGrandTotal", resultObj.getString("displayGrandTotal"));
				bundle.putString("couponAdjustment", resultObj.getString("couponAdjustment"));

				bundle.putString("errorMessage", resultObj.getString("errorMessage"));
				msg.setData(bundle);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Removes the marked entry when it is the last element of proviceList; an empty list or
	 * another last entry is left alone. Only the last position is checked, which is where
	 * GETRECOMMENDADDRESS appends it.
	 */
	public void checkProviceList() {

		if (proviceList.size() > 0) {
			String code = proviceList.get(proviceList.size() - 1).getCode();

			if ("asdf".equals(code)) {
				proviceList.remove(proviceList.size() - 1);
			}
		}

	}

	/**
	 * Loads the child areas of a province code into cityList in place and posts GETPCA with obj
	 * 'city' so the handler rebinds the city spinner.
	 */
	public void getCity(String code) {
		List<SpinnerItemModel> cityResult = super.getAreaInformation(code);

		cityList.clear();
		cityList.addAll(cityResult);

		Message msg = new Message();
		msg.what = GETPCA;
		msg.obj = "city";
		mHandler.sendMessage(msg);

	}

	/**
	 * Same as getCity one level down: fills areaList for a city code and posts GETPCA with obj
	 * 'area'.
	 */
	public void getArea(String code) {
		List<SpinnerItemModel> areaResult = super.getAreaInformation(code);

		areaList.clear();
		areaList.addAll(areaResult);

		Message msg = new Message();
		msg.what = GETPCA;
		msg.obj = "area";
		mHandler.sendMessage(msg);

	}

	/**
	 * Rebuilds storeList for an area code: a blank StoreModel always comes first so the spinner
	 * starts on no store, followed by the stores from getAssocStoreList. obj starts as 'error' and
	 * becomes 'success' only after all rows are read. The STOREINFO branch rebinds either way, so
	 * after a failure it shows the blank entry plus any rows read before the exception.
	 */
	public void getStoreInfo(String code) {

		Message msg = new Message();
		msg.what = STOREINFO;

		Map<String, String> param = new HashMap<String, String>();
		param.put("geoIdForm", code);

		storeList.clear();

		StoreModel model = new StoreModel();
		model.setStoreId("");
		model.setStoreName("");
		model.setContactPerson("");

		storeList.add(model);

		try {
			JSONObject result = super.executeAction("getAssocStoreList", param);

			String responseMessage = result.getString("responseMessage");

			msg.obj = "error";
			if ("success".equals(responseMessage)) {
				JSONArray geoList = result.getJSONArray("geoList");

				for (int i = 0; i < geoList.length(); i++) {
					StoreModel sm = new StoreModel();
					JSONObject item = geoList.getJSONObject(i);
					sm.setStoreId(item.getString("storeId"));
					sm.setStoreName(item.getString("storeName"));
					sm.setContactPerson(item.getString("contactPerson"));
					storeList.add(sm);
				}
				msg.obj = "success";
			}

		} catch (Exception e) {
			msg.obj = "error";

		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Opens the address editor with key 'update' and the row's fields so an existing address can
	 * be edited. Looper.prepare() gives the calling thread a Looper and throws if that thread
	 * already has one.
	 */
	public void UpdateAddressClick(int position, String attnName, String phoneNumber, String cityCode, String postalCode, String areaCCode, String provinceCode, String address, String partyId, String contactMechId) {
		Looper.prepare();
		ScreenParam sp = new ScreenParam();
		String update = "update";
		sp.param.put("attnName", attnName);
		sp.param.put("phoneNumber", phoneNumber);
		sp.param.put("cityCode", cityCode);
		sp.param.put("postalCode", postalCode);
		sp.param.put("areaCCode", areaCCode);
		sp.param.put("provinceCode", provinceCode);
		sp.param.put("address", address);
		sp.param.put("partyId", partyId);
		sp.param.put("contactMechId", contactMechId);
		sp.param.put("key", update);
		jumpScreen(true, true, AddaddressActivity.class, sp);
	}

	/**
	 * Asks getAdStoreList for stores tied to contactMechId and fills recommendStoreList; the map
	 * is cleared here and refilled by the handler as it creates buttons. obj is 'success' whenever
	 * responseMessage is, even when 'json' is null or its success flag is false; the list then
	 * stays empty and the handler shows the online-shop and other-store buttons.
	 */
	public void getRecommendStore() {
		recommendStoreList.clear();
		recommendStoreMap.clear();

		Message msg = new Message();
		msg.what = GETRECOMMENDADDRESS;

		Map<String, String> param = new HashMap<String, String>();
		param.put("contactMechId", contactMechId);

		try {
			JSONObject result = super.executeAction("getAdStoreList", param);

			String responseMessage = result.getString("responseMessage");

			msg.obj = "error";
			if ("success".equals(responseMessage)) {
				if (result.isNull("json") == false) {
					JSONObject json = result.getJSONObject("json");
					if (json.getBoolean("success")) {
						JSONArray defaultStoreList = json.getJSONArray("defaultStoreList");
						for (int i = 0; i < defaultStoreList.length(); i++) {
							JSONObject store = defaultStoreList.getJSONObject(i);
							StoreModel sm = new StoreModel();
							sm.setStoreId(store.getString("storeId"));
							sm.setStoreProvince(store.getString("stateProvinceName"));
							sm.setStoreCity(store.getString("cityName"));
							sm.setStoreCountry(store.getString("countName"));
							sm.setStoreName(store.getString("storeName"));
							sm.setStoreStreet(store.getString("storeStreet"));
							recommendStoreList.add(sm);
						}
					}
				}
				msg.obj = "success";
			}

		} catch (Exception e) {
			msg.obj = "error";
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Requests freight for the chosen address, sending an empty id when there is none. It expects
	 * 'message' to equal 'SUCCESS' in capitals, unlike the other calls. It posts message 6 with
	 * freight, amount and shippingAdjustment as freight_c; pay is not changed here.
	 */
	public void countFreight() {
		Message msg = new Message();

		Map<String, String> param = new HashMap<String, String>();
		if (StringUtils.isEmpty(contactMechId)) {
			param.put("id", "");
		} else {
			param.put("id", contactMechId);
		}
		msg.what = 6;

		try {
			JSONObject result = super.executeAction("countFreight", param);

			String responseMessage = result.getString("message");
			if ("SUCCESS".equals(responseMessage)) {
				Bundle bundle = new Bundle();
				bundle.putDouble("freight", result.getDouble("freight"));
				bundle.putDouble("amount", result.getDouble("amount"));
				bundle.putDouble("freight_c", result.getDouble("shippingAdjustment"));
				msg.setData(bundle);
				msg.obj = "success";
			} else {
				msg.obj = "error";
			}
		} catch (ClientProtocolException e) {
			msg.obj = "error";
		} catch (IOException e) {
			msg.obj = "error";
		} catch (JSONException e) {
			msg.obj = "error";
		}

		mHandler.sendMessage(msg);
	}

	TextView discount;
	RadioGroup store_radio_group;
	/**
	 * Shown and hidden together with the coupon section in the INITDATA branch.
	 */
	View fengexian;

	/**
	 * Binds productListData rows; getItem and getItemId return placeholders, so callers read
	 * productListData by position.
	 */
	private class ProductListAdapter extends BaseAdapter {
		private boolean isInit;

		public ProductListAdapter(boolean isInit) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductEntity product = productListData.get(position);
			// A recycled row keeps earlier values, so the fields below are set again on each call.
			if (convertView == null)

				convertView = activity.getLayoutInflater().inflate(R.layout.product_item, null);

			ImageView product_image = (ImageView) convertView.findViewById(R.id.product_image);
			product_image.setImageBitmap(product.getProductImage());

			TextView is_cross_over = (TextView) convertView.findViewById(R.id.is_cross_over);
			// Hidden first, then shown for cross-border lines. Binding a 'Y' row also sets the
			// controller's isCross, which the INITDATA branch reads after binding row 0 to measure
			// it.
			is_cross_over.setVisibility(View.GONE);

			if ("Y".equals(product.getExIsCrossBorder())) {
				is_cross_over.setVisibility(View.VISIBLE);

				isCross = true;
			}

			TextView product_price = (TextView) convertView.findViewById(R.id.product_price);

			TextView price_cancel = (TextView) convertView.findViewById(R.id.price_cancel);

			TextView product_total = (TextView) convertView.findViewById(R.id.product_total);

			TextView sub_total = (TextView) convertView.findViewById(R.id.sub_total);

			if (product.getIntegralIdentification().equals("Y")) {
				price_cancel.setVisibility(View.GONE);
				sub_total.setVisibility(View.GONE);
				// Points are rounded half up to whole numbers, e.g. 12.5 is shown as 13 with the
				// points suffix.
				product_price.setText(product.getPointNumber().setScale(0, BigDecimal.ROUND_HALF_UP) + "积分");
				product_total.setText(product.getProductPoints().setScale(0, BigDecimal.ROUND_HALF_UP) + "积分");

			} else {

				// A promo price of zero shows the regular price alone; a positive promo price is
				// shown with the regular price struck through beside it.
				if (BigDecimal.ZERO.compareTo(product.getPromoPrice()) == 0) {

					product_price.setText(DensityUtil.formatAmount(product.getDefaultPrice()));

					price_cancel.setText("");
				} else if (BigDecimal.ZERO.compareTo(product.getPromoPrice()) < 0) {

					product_price.setText(DensityUtil.formatAmount(product.getPromoPrice()));
					price_cancel.setText(DensityUtil.formatAmount(product.getDefaultPrice()));
					price_cancel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}

				// A non-zero adjustment shows an extra line with the reduction amount; zero hides
				// that line.
				if (product.getOtherAdjustments().compareTo(BigDecimal.ZERO) == 0) {
					sub_total.setVisibility(View.GONE);
				} else {
					sub_total.setVisibility(View.VISIBLE);
					sub_total.setText("活动:立减" + DensityUtil.formatAmount(product.getOtherAdjustments()));
				}

				BigDecimal total = product.getDisplayItemSubTotal();

				product_total.setText(DensityUtil.formatAmount(total));

			}

			TextView product_name = (TextView) convertView.findViewById(R.id.product_name);
			product_name.setText(product.getProductName().toString());

			TextView product_number = (TextView) convertView.findViewById(R.id.product_number);
			product_number.setText("×" + product.getQuantity().intValue());

			return convertView;
		}
	}

	/**
	 * Binds addressListData. Each call inflates a fresh row and records it in addressCheckMap by
	 * contactMechId, so the row-click handler can reach the bound checkboxes.
	 */
	private class AddressListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressListData.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (addressListData.size() != 0) {
				AddressEntity antity = addressListData.get(position);

				convertView = activity.getLayoutInflater().inflate(R.layout.address_item, null);

				CheckBox check_address = (CheckBox) convertView.findViewById(R.id.check_address);
				// The listener is attached before setChecked below, so checking a row here also
				// writes its id into contactMechId.
				check_address.setOnCheckedChangeListener(new AddressOnCheckedChangeListener(antity));

				TextView is_default = (TextView) convertView.findViewById(R.id.is_default);
				if (antity.isDef() == false) {
					is_default.setVisibility(View.INVISIBLE);
				} else {
					is_default.setVisibility(View.VISIBLE);
				}
				// With a chosen address the matching row is checked. With none, the default row is
				// checked and its id adopted, e.g. rows A (default) and B with no choice end with
				// A checked and contactMechId = A.
				if ((contactMechId != null) && (!"".equals(contactMechId))) {
					if (contactMechId.equals(antity.getContactMechId())) {
						check_address.setChecked(true);
					} else {
						check_address.setChecked(false);
					}

				} else {
					if (antity.isDef() == false) {
						check_address.setChecked(false);
					} else {
						check_address.setChecked(true);
						contactMechId = antity.getContactMechId();
					}
				}

				TextView add_item_person = (TextView) convertView.findViewById(R.id.add_item_person);
				// The literal text 'null' from the server is shown as blank.
				if ((antity.getPerson() != null) && (!"null".equals(antity.getPerson()))) {
					add_item_person.setText(antity.getPerson());
				} else {
					add_item_person.setText("");
				}

				TextView add_item_phone = (TextView) convertView.findViewById(R.id.add_item_phone);
				if ((antity.getPhoneNumber() != null) && (!"null".equals(antity.getPhoneNumber()))) {
					add_item_phone.setText(antity.getPhoneNumber());
				} else {
					add_item_phone.setText("");
				}

				TextView add_item_pca = (TextView) convertView.findViewById(R.id.add_item_pca);
				if ((antity.getProvice() + antity.getCity() + antity.getArea()) != null && (!"null".equals(antity.getProvice() + antity.getCity() + antity.getArea()))) {
					add_item_pca.setText(antity.getProvice() + antity.getCity() + antity.getArea());
				} else {
					add_item_pca.setText("");
				}

				TextView add_item_address = (TextView) convertView.findViewById(R.id.add_item_address);
				if ((antity.getAddress1() != null) && (!"null".equals(antity.getAddress1()))) {
					add_item_address.setText(antity.getAddress1());
				} else {
					add_item_address.setText("");
				}
				// A later bind of the same address replaces the stored view.
				addressCheckMap.put(antity.getContactMechId(), convertView);

				TextView order_updateaddress = (TextView) convertView.findViewById(R.id.order_updateaddress);
				// The row's values are captured now, so the editor opens with the data as it was
				// bound.
				order_updateaddress.setOnClickListener(new UpdateAddressListener(position, antity.getPerson(), antity.getPhoneNumber(), antity.getCityCode(), antity.getPostalCode(), antity.getAreaCCode(), antity.getProviceCode(), antity.getAddress1(), partyId, antity.getContactMechId()));
			}
			return convertView;
		}

	}

	/**
	 * Holds one address row's fields. After the login check it starts UpdateAddressClick by name,
	 * passing Integer.TYPE for position so the reflective lookup matches the int parameter.
	 */
	public class UpdateAddressListener extends VibratorClickListener {
		private int position;

		private String attnName;

		private String phoneNumber;

		private String cityCode;

		private String postalCode;

		private String areaCCode;

		private String provinceCode;

		private String address;

		private String partyId;

		private String contactMechId;

		public UpdateAddressListener(int position, String attnName, String phoneNumber, String cityCode, String postalCode, String areaCCode, String provinceCode, String address, String partyId, String contactMechId) {
			super(GenerateOrderController.this);
			this.position = position;
			this.attnName = attnName;
			this.phoneNumber = phoneNumber;
			this.cityCode = cityCode;
			this.postalCode = postalCode;
			this.areaCCode = areaCCode;
			this.provinceCode = provinceCode;
			this.address = address;
			this.partyId = partyId;
			this.contactMechId = contactMechId;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);

			if (checkIsPass()) {
				jumpToLogin(null);
			} else {
				actionStart("UpdateAddressClick", new Class[] { Integer.TYPE, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class },
						new Object[] { this.position, this.attnName, this.phoneNumber, this.cityCode, this.postalCode, this.areaCCode, this.provinceCode, this.address, this.partyId, this.contactMechId });
			}
		}
	}

	/**
	 * Maps contactMechId to the last row view inflated for it; cleared in getInitData and read by
	 * the address row-click handler.
	 */
	Map<String, View> addressCheckMap;

	/**
	 * Only a check writes contactMechId; unchecking leaves the previous id in place.
	 */
	private class AddressOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private AddressEntity entity;

		public AddressOnCheckedChangeListener(AddressEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				contactMechId = entity.getContactMechId();
			}

		}
	}

	String isNotJifenFlag = "";

	/**
	 * Amount submitOrder sends: set from amount_pay in getInitData and replaced by
	 * displayGrandTotal after a successful coupon check.
	 */
	BigDecimal pay = BigDecimal.ZERO;

	ImageView is_order_cross;

	LinearLayout l_tax;

	LinearLayout g_order_freight_sale;


	/**
	 * Set by getInitData and again by getAddressList; passed to the address editor.
	 */
	String partyId;

	/**
	 * Written only by the store radio group: empty for the other-store button, '3000' for the
	 * online shop, or a recommended store's id.
	 */
	String storeId;

	/**
	 * Set once any cross-border row is bound; never reset here.
	 */
	boolean isCross = false;

	/**
	 * 'Y' lets the confirm button submit; 'N' makes it run checkCouponCdkey instead. Coupon focus,
	 * checking the coupon box and failed checks set 'N'; unchecking the box or a successful check
	 * with a code sets 'Y'.
	 */
	String canCreatedOrder = "Y";
	/**
	 * Recommended stores from getRecommendStore and, keyed by radio id as text, the same stores
	 * for the radio group listener.
	 */
	List<StoreModel> recommendStoreList;
	Map<String,StoreModel> recommendStoreMap;
	
	/**
	 * Receives each action's Message in childHandlerMessage and updates views there; several
	 * branches start the next action, forming the loading chain.
	 */
	private class GenerateOrderHandler extends AxfHandler {

		public GenerateOrderHandler() {
			super(GenerateOrderController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {

			switch (msg.what) {
			case INITDATA:
				if ("success".equals(msg.obj)) {
					// The coupon section, its header and the separator are shown only when the
					// init data has isCoupon true.
					if (msg.getData().getBoolean("isCoupon")) {
						g_order_coupon.setVisibility(View.VISIBLE);
						coupon_layout_header.setVisibility(View.VISIBLE);
						fengexian.setVisibility(View.VISIBLE);

					} else {
						g_order_coupon.setVisibility(View.GONE);
						coupon_layout_header.setVisibility(View.GONE);
						fengexian.setVisibility(View.GONE);
					}
					g_order_coupon_c.setText(DensityUtil.formatAmount(BigDecimal.ZERO));
					proad = new ProductListAdapter(true);
					g_order_product_list.setAdapter(proad);

					// Sizes the product list to show all rows at once: one measured row height
					// times the count, plus one divider per row. For example, 3 rows of 120 px
					// with 2 px dividers give 3 × 120 + 2 × 3 = 366 px. Row 0 is bound here, so
					// productListData must not be empty.
					View itemp = proad.getView(0, null, g_order_product_list);
					itemp.measure(0, 0);
					int heightp = itemp.getMeasuredHeight();
					int totalHeightp = heightp * proad.getCount();
					ViewGroup.LayoutParams paramsp = g_order_product_list.getLayoutParams();
					paramsp.height = totalHeightp + (g_order_product_list.getDividerHeight() * (proad.getCount()));
					g_order_product_list.setLayoutParams(paramsp);

					proad.notifyDataSetChanged();

					// Sums quantities across lines, e.g. quantities 2 and 3 show ×5.
					BigDecimal number = BigDecimal.ZERO;
					for (ProductEntity product : productListData) {
						number = number.add(product.getQuantity());
					}
					// For points orders freight shows zero and the total shows amount_pay as
					// points. The paid figure is amount_pay when lackMoney is zero; otherwise it
					// is usablePoints, with lackMoney shown as a money top-up. Example: amount_pay
					// 1500, usablePoints 1200, lackMoney 30 shows 1500 and 1200 points and 30 in
					// money.
					if ("false".equals(isNotJifenFlag)) {

						g_order_freight.setText(DensityUtil.formatAmount(BigDecimal.ZERO));
						generate_order_price.setText("商品积分");

						BigDecimal amount_pay = BigDecimal.ZERO;

						BigDecimal lackMoney = new BigDecimal(msg.getData().getDouble("lackMoney"));
						if (lackMoney.compareTo(BigDecimal.ZERO) == 0) {

							discountLayout.setVisibility(View.GONE);

							generate_order_actual_payment_amount.setText("应付积分");
							amount_pay = new BigDecimal(msg.getData().getDouble("amount_pay"));

						} else {

							discount.setText("补足金额");

							g_order_sale.setText(DensityUtil.formatAmount(lackMoney));

							generate_order_actual_payment_amount.setText("实付积分");
							amount_pay = new BigDecimal(msg.getData().getDouble("usablePoints"));

						}

						g_order_freight_c.setText(DensityUtil.formatAmount(BigDecimal.ZERO));
						BigDecimal amount = new BigDecimal(msg.getData().getDouble("amount_pay"));

						g_order_amount.setText((amount.setScale(0, BigDecimal.ROUND_HALF_UP)) + "积分");
						g_order_amount_pay.setText((amount_pay.setScale(0, BigDecimal.ROUND_HALF_UP)) + "积分");

					} else {

						// Money orders show the init-data figures unchanged.
						BigDecimal sale = new BigDecimal(msg.getData().getDouble("sale"));
						g_order_sale.setText(DensityUtil.formatAmount(sale));

						BigDecimal freight = new BigDecimal(msg.getData().getDouble("freight"));
						g_order_freight.setText(DensityUtil.formatAmount(freight));

						BigDecimal amount = new BigDecimal(msg.getData().getDouble("amount"));
						g_order_amount.setText(DensityUtil.formatAmount(amount));

						BigDecimal amount_pay = new BigDecimal(msg.getData().getDouble("amount_pay"));
						g_order_amount_pay.setText(DensityUtil.formatAmount(amount_pay));

						BigDecimal freight_c = new BigDecimal(msg.getData().getDouble("freight_c"));
						g_order_freight_c.setText(DensityUtil.formatAmount(freight_c));
					}

					g_order_quantity.setText("×" + number.intValue());

					psAdapter = new ArrayAdapter<SpinnerItemModel>(activity, android.R.layout.simple_spinner_item, proviceList);
					psAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					store_province.setAdapter(psAdapter);
					store_province.setVisibility(View.VISIBLE);
					// Choosing the marked entry disables the city, area and store spinners. Any
					// other province enables them and starts getCity, which leads on to getArea
					// and getStoreInfo through the GETPCA branches.
					store_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							SpinnerItemModel model = proviceList.get(position);

							if ("asdf".equals(model.getCode())) {
								store_city.setEnabled(false);
								store_area.setEnabled(false);
								store_item.setEnabled(false);
							} else {
								store_city.setEnabled(true);
								store_area.setEnabled(true);
								store_item.setEnabled(true);

								actionStart("getCity", new Class[] { String.class }, new Object[] { model.getCode() });
							}

							if ("".equals(model.getCode())) {
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

					// For cross-border orders the tax row shows only when tax is above zero;
					// otherwise its visibility is left as it was.
					BigDecimal tax = new BigDecimal(msg.getData().getDouble("tax"));

					if (isCross) {
						is_order_cross.setVisibility(View.VISIBLE);
						if (BigDecimal.ZERO.compareTo(tax) < 0) {
							l_tax.setVisibility(View.VISIBLE);
							g_order_tax.setText(DensityUtil.formatAmount(tax));
						} else {
							l_tax.setVisibility(View.GONE);
						}

					}
					// Next link of the loading chain.
					actionStart("getAddressList");
				} else {

					showMessage("订单信息请求失败！");
				}
				break;
			case GETPCA:
				// A new adapter is built each time over the refreshed list, and its item listener
				// fetches the next level for the selected code.
				if ("city".equals(msg.obj)) {
					ArrayAdapter<SpinnerItemModel> csAdapter = new ArrayAdapter<SpinnerItemModel>(activity, android.R.layout.simple_spinner_item, cityList);
					csAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					store_city.setAdapter(csAdapter);
					store_city.setVisibility(View.VISIBLE);
					store_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							SpinnerItemModel model = cityList.get(position);

							actionStart("getArea", new Class[] { String.class }, new Object[] { model.getCode() });

							if ("".equals(model.getCode())) {
								return;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				} else if ("area".equals(msg.obj)) {
					ArrayAdapter<SpinnerItemModel> asAdapter = new ArrayAdapter<SpinnerItemModel>(activity, android.R.layout.simple_spinner_item, areaList);
					asAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					store_area.setAdapter(asAdapter);
					store_area.setVisibility(View.VISIBLE);
					store_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							SpinnerItemModel model = areaList.get(position);

							actionStart("getStoreInfo", new Class[] { String.class }, new Object[] { model.getCode() });

							if ("".equals(model.getCode())) {
								return;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

				}
				break;
			case STOREINFO:
				// Rebinds the store spinner whatever msg.obj says.
				ArrayAdapter<StoreModel> isAdapter = new ArrayAdapter<StoreModel>(activity, android.R.layout.simple_spinner_item, storeList);
				isAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				store_item.setAdapter(isAdapter);
				store_item.setVisibility(View.VISIBLE);
				break;
			case SUBMITORDER:
				// On success the response JSON text goes to the success screen under 'sp'. On each
				// of the three outcomes the button is enabled again and the dialog hidden.
				if ("error".equals(msg.obj)) {
					showMessage(msg.getData().get("errorMessage").toString());
				} else if ("exceptionError".equals(msg.obj)) {
					showMessage("生成订单时发生错误，请重试！");

				} else {
					ScreenParam sp = new ScreenParam();
					sp.param.put("sp", msg.obj.toString());

					jumpScreen(true, false, OrderSuccessActivity.class, sp);

				}
				g_order_confirm.setEnabled(true);
				hideCustomProgressDialog();
				break;
			case GETADDRESS:
				if ("success".equals(msg.obj)) {
					if (addressListData.size() > 0) {
						addad = new AddressListAdapter();
						address_list.setAdapter(addad);
						View item = addad.getView(0, null, address_list);
						item.measure(0, 0);
						int height = item.getMeasuredHeight();
						int totalHeight = height * addad.getCount();
						ViewGroup.LayoutParams params = address_list.getLayoutParams();
						params.height = totalHeight + (address_list.getDividerHeight() * (addad.getCount()));
						address_list.setLayoutParams(params);

						addad.notifyDataSetChanged();

						// Records the clicked row's id as contactMechId and toggles the selected
						// state of the stored checkboxes. It then rebinds the list so getView
						// checks the matching row, and recalculates freight.
						address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								AddressEntity entity = addressListData.get(position);

								Iterator<Map.Entry<String, View>> it = addressCheckMap.entrySet().iterator();
								while (it.hasNext()) {
									Map.Entry<String, View> entry = it.next();
									CheckBox cb = (CheckBox) entry.getValue().findViewById(R.id.check_address);

									if ((entry.getKey()).equals(entity.getContactMechId())) {
										cb.setSelected(true);
										contactMechId = entity.getContactMechId();

									} else {
										cb.setSelected(false);
									}

								}
								addad.notifyDataSetChanged();
								
								actionStart("countFreight");
							}

						});
						// Without a chosen address recommended stores are loaded directly;
						// otherwise freight is computed first and its branch loads them.
						if(StringUtils.isEmpty(contactMechId)){
							actionStart("getRecommendStore");
						}else{
							actionStart("countFreight");
						}
						
					}
				} else {
					showMessage("收货地址变更失败！");
				}

				break;
				
			case GETRECOMMENDADDRESS:
				// Rebuilds the store radio group from scratch. With recommended stores: one button
				// each with ids 1000, 1001 and so on, the first checked, then other-store button
				// 2000, and the marked entry is appended to proviceList. With none:
				// checkProviceList drops that entry, and buttons 3000 (checked) and 2000 are
				// added. On failure only 2000 is added, checked.
				int index=0;
				store_radio_group.removeAllViews();
				if("success".equals(msg.obj)){
					if(recommendStoreList.size()>0){
						for(StoreModel sm:recommendStoreList){
							// recommended stores get ids from 1000 upwards
							recommendStoreMap.put(String.valueOf(index+1000), sm);
							// Label is province, city, county name and store name, then the street
							// in parentheses.
							StringBuffer sb=new StringBuffer();
							sb.append(sm.getStoreProvince());
							sb.append(" ");
							sb.append(sm.getStoreCity());
							sb.append(" ");
							sb.append(sm.getStoreCountry());
							sb.append(" ");
							sb.append(sm.getStoreName());
							sb.append(" (");
							sb.append(sm.getStoreStreet());
							sb.append(")");
							RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.my_radio_button, null);
							rb.setId(index+1000);
							rb.setPadding(DensityUtil.dip2px(activity, 10), -5, 0, DensityUtil.dip2px(activity, 10));
							rb.setTextColor(Color.rgb(140, 140, 140));
							rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							rb.setGravity(Gravity.LEFT);
							rb.setText(sb.toString());
							// When a checked button is added, RadioGroup reports it to the
							// listener set in init, which sets storeId from the first recommended
							// store.
							if(index==0){
								rb.setChecked(true);
							}
							store_radio_group.addView(rb, index);
							index++;
						}
						RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.my_radio_button, null);
						rb.setId(2000);
						rb.setPadding(DensityUtil.dip2px(activity, 10), -5, 0, DensityUtil.dip2px(activity, 10));
						rb.setTextColor(Color.rgb(140, 140, 140));
						rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						rb.setGravity(Gravity.TOP);
						rb.setText("其他门店");
						if(index==0){
							rb.setChecked(true);
						}
						store_radio_group.addView(rb, index);
						proviceList.add(new SpinnerItemModel("asdf", "示例在线店铺"));
						
					}else{
						checkProviceList();
						RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.my_radio_button, null);
						rb.setId(3000);
						rb.setPadding(DensityUtil.dip2px(activity, 10), -5, 0, DensityUtil.dip2px(activity, 10));
						rb.setTextColor(Color.rgb(140, 140, 140));
						rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						rb.setGravity(Gravity.TOP);
						rb.setText("示例在线店铺");
						rb.setChecked(true);
						store_radio_group.addView(rb, 0);
						
						RadioButton rb1 = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.my_radio_button, null);
						rb1.setId(2000);
						rb1.setPadding(DensityUtil.dip2px(activity, 10), -5, 0, DensityUtil.dip2px(activity, 10));
						rb1.setTextColor(Color.rgb(140, 140, 140));
						rb1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						rb1.setGravity(Gravity.TOP);
						rb1.setText("其他门店");
						store_radio_group.addView(rb1, 1);
					}
					
				}else{
					RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.my_radio_button, null);
					rb.setId(2000);
					rb.setPadding(DensityUtil.dip2px(activity, 10), -5, 0, DensityUtil.dip2px(activity, 10));
					rb.setTextColor(Color.rgb(140, 140, 140));
					rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					rb.setGravity(Gravity.TOP);
					rb.setText("其他门店");
					if(index==0){
						rb.setChecked(true);
					}
					store_radio_group.addView(rb, index);
				}
				
				// Refreshes the province spinner after proviceList gained or lost the marked
				// entry.
				psAdapter.notifyDataSetChanged();
				
				break;
			case 7:
				// A successful check makes displayGrandTotal the new pay and shows the coupon
				// reduction and grand total; ordering is allowed only when a code was typed. A
				// refused check still shows the returned figures, leaves pay unchanged and blocks
				// ordering.
				if ("success".equals(msg.obj)) {
					pay = new BigDecimal(msg.getData().getString("displayGrandTotal"));
					g_order_coupon_c.setText(DensityUtil.formatAmount(new BigDecimal((msg.getData().getString("couponAdjustment")))));
					g_order_amount_pay.setText(DensityUtil.formatAmount(new BigDecimal(msg.getData().getString("displayGrandTotal"))));
					if (!"".equals(coupon_content.getText().toString())) {
						check_coupon.setChecked(true);
						showMessage(msg.getData().getString("couponAmount"));
						canCreatedOrder = "Y";
					} else {
						canCreatedOrder = "N";
						showMessage("请输入优惠券号码或取消使用优惠券!");
					}
				} else {
					g_order_coupon_c.setText(DensityUtil.formatAmount(new BigDecimal((msg.getData().getString("couponAdjustment")))));
					g_order_amount_pay.setText(DensityUtil.formatAmount(new BigDecimal(msg.getData().getString("displayGrandTotal"))));
					if (!"".equals(coupon_content.getText().toString())) {
						check_coupon.setChecked(true);
						showMessage(msg.getData().getString("errorMessage"));
					}
					canCreatedOrder = "N";

				}

				hideCustomProgressDialog();
				break;
			case 6:
				// Points orders update only the freight lines; money orders also show the returned
				// amount as the payable total. Success then loads recommended stores; failure
				// shows a message and the chain stops.
				if("success".equals(msg.obj)){
					if ("false".equals(isNotJifenFlag)) {

						BigDecimal freight = new BigDecimal(msg.getData().getDouble("freight"));
						g_order_freight.setText(DensityUtil.formatAmount(freight));
						BigDecimal freight_c = new BigDecimal(msg.getData().getDouble("freight_c"));
						g_order_freight_c.setText(DensityUtil.formatAmount(freight_c));

					} else {

						BigDecimal freight = new BigDecimal(msg.getData().getDouble("freight"));
						g_order_freight.setText(DensityUtil.formatAmount(freight));

						BigDecimal amount = new BigDecimal(msg.getData().getDouble("amount"));
						g_order_amount_pay.setText(DensityUtil.formatAmount(amount));

						BigDecimal freight_c = new BigDecimal(msg.getData().getDouble("freight_c"));
						g_order_freight_c.setText(DensityUtil.formatAmount(freight_c));
					}
					actionStart("getRecommendStore");
				}else{
					showMessage("运费更新失败，请刷新！");
				}
				break;
			}
		}
	}
}
