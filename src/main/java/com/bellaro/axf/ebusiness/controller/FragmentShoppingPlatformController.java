/*
 * Runs the shopping platform tab of the home screen: a product list topped by a banner header and
 * a header copy of the search and menu bar, plus sign-in, red gift, mall and cart buttons. Work is
 * started by passing a method name to actionStart, and the connect overrides call the public
 * method of that name by reflection; each such method reports back with a Message whose what code
 * FragmentShoppingPlatformHandler dispatches to update views and, in most cases, start the next
 * step. start() runs the chain getMobilePropertyForStaff, getStaffMallShow (only when
 * checkIsPass() is false), getMobileProperty, getRedGiftStatus, getProductList, getSignStatus,
 * then loadProductImage for one product at a time. The adapter reads productListData, both search
 * fields share the static ViewEBusiness.searchKey, and the screen param holds the keys name and
 * barClose.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.controller.HomeController;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.IntegralMallActivity;
import com.bellaro.axf.ebusiness.activity.OrderListActivity;
import com.bellaro.axf.ebusiness.activity.PersonalCenterActivity;
import com.bellaro.axf.ebusiness.activity.RedGiftGettingActivity;
import com.bellaro.axf.ebusiness.activity.StaffMallalActivity;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.util.JumpToProductDetailListener;
import com.bellaro.axf.ebusiness.util.ViewEBusiness;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentShoppingPlatformController extends HomeController {

	private EditText searchKey;
	private ImageView sign_botton;
	private ImageView menu_sign_botton;
	private ListView productList;
	private View header;
	private MyAdapter mAdapter;
	/**
	 * Products shown by MyAdapter; getProductList builds a separate list and replaces this one's
	 * contents inside a Runnable posted to mHandler, and loadProductImage fills in each entry's
	 * bitmap by index.
	 */
	private List<ProductEntity> productListData;
	/**
	 * Message what codes for the red gift replies; the handler's switch also uses the literal
	 * codes 0 to 5 and 10 to 12, so a new code must not reuse any of these.
	 */
	private final int GET_RED_GIFT_STATUS = 6;
	private final int GET_RED_GIFT_ACTION = 7;
	private final int GET_AD_IMAGE = 8;
	private ImageView searchProduct;
	private RadioButton bt_integral_mall;
	private RadioButton bt_order;
	private RadioButton bt_shopping_car;
	private RadioButton bt_person;
	private RadioButton menu_integral_mall;
	private RadioButton menu_order;
	private RadioButton menu_shopping_car;
	private RadioButton menu_person;
	private ImageView getrg_button;
	private ImageView menu_getrg_button;
	private EditText menu_search_key;
	/**
	 * Inflated copy of the search and menu bar, added as the second list header; menu_layout is
	 * the bar inside the screen's own view that the scroll listener shows and hides.
	 */
	private View menu;
	private LinearLayout menu_layout;
	private ImageView menu_search_product;
	private LinearLayout home_laba_layout;
	private TextView laba_msg;
	private ImageView close_bar;
	ImageView bannerone;
	LinearLayout bannertwo;
	LinearLayout menu_bannertwo;
	private RadioButton bt_staff_mallal;
	private RadioButton menu_staff_mallal;
	private View bt_fengexian;
	private View bt_staff_fengexian;
	private View menu_staff_fengexian;
	private View menu_fengexian;

	public FragmentShoppingPlatformController(Activity activity, View view) {
		super(activity, view);
	}

	/**
	 * Writes this tab's name into the shared screen param and starts the first step of the
	 * handler-driven chain, whose reply arrives as what = 12.
	 */
	public void start() {
		now.getParam().param.put("name", ViewContent.EB);
		actionStart("getMobilePropertyForStaff");
	}

	/**
	 * Home's tabs share one screen and the pager builds the tabs beside this one, each writing its
	 * own name there: the name is written again on leaving, so coming back opens this tab.
	 */
	@Override
	public void jumpScreen(boolean isFinish, boolean isSave, Class<?> target, ScreenParam param) {
		now.getParam().param.put("name", ViewContent.EB);
		super.jumpScreen(isFinish, isSave, target, param);
	}

	@Override
	public void init() {

		// The search key is static and shared, so it is emptied here and then copied into both
		// search fields, which therefore start blank.
		ViewEBusiness.searchKey = "";
		mHandler = new FragmentShoppingPlatformHandler();
		productListData = new ArrayList<ProductEntity>();
		productList = (ListView) view.findViewById(R.id.product_list);
		header = View.inflate(activity,
				R.layout.fragment_shopping_platform_header, null);
		bannerone = (ImageView) header.findViewById(R.id.bannerone);
		// 搜索关键字
		searchProduct = (ImageView) view.findViewById(R.id.search_product);
		searchKey = (EditText) view.findViewById(R.id.search_key);
		// The banner header is added first, so it is list position 0 and the menu copy position 1;
		// the scroll listener below relies on this order.
		productList.addHeaderView(header);
		sign_botton = (ImageView) view.findViewById(R.id.sign_botton);

		menu_layout = (LinearLayout) view.findViewById(R.id.menu_layout);
		bannertwo = (LinearLayout) view.findViewById(R.id.bannertwo);
		menu = View.inflate(activity,
				R.layout.fragment_shopping_platform_menu, null);
		menu_sign_botton = (ImageView) menu.findViewById(R.id.menu_sign_botton);
		menu_getrg_button = (ImageView) menu
				.findViewById(R.id.menu_getrg_botton);
		menu_search_product = (ImageView) menu.findViewById(R.id.menu_search_product);
		menu_search_key = (EditText) menu.findViewById(R.id.menu_search_key);
		menu_bannertwo = (LinearLayout) menu.findViewById(R.id.menu_bannertwo);
		searchKey.setText(ViewEBusiness.searchKey);
		menu_search_key.setText(ViewEBusiness.searchKey);
		// Both fields get a watcher that writes to the same static key, so whichever field was
		// edited last decides the search.
		searchKey.addTextChangedListener(new MyTextWatcher());
		menu_search_key.addTextChangedListener(new MyTextWatcher());
		productList.addHeaderView(menu);
		productList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the banner header has scrolled out (first visible position 1 or more, e.g.
				// the menu copy at the top), menu_layout is shown and its field is synced from the
				// shared key; at position 0 it hides and the header copy's field is synced
				// instead, so the field that becomes visible shows the current key.
				if(firstVisibleItem>=1){
					menu_layout.setVisibility(View.VISIBLE);
					searchKey.setText(ViewEBusiness.searchKey);
				}else{
					menu_layout.setVisibility(View.INVISIBLE);
					menu_search_key.setText(ViewEBusiness.searchKey);
				}
			}
		});
		// A tap searches with whatever the watchers last stored in the shared key; the reply goes
		// through case 1, which reruns getSignStatus and so restarts image loading from the first
		// product.
		searchProduct.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				actionStart("getProductList");
			}
		});
		menu_search_product.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				actionStart("getProductList");
			}
		});
		// Separators beside the integral mall buttons; case 10 shows or hides them together with
		// those buttons.
		bt_fengexian = view.findViewById(R.id.bt_fengexian);
		menu_fengexian = view.findViewById(R.id.menu_fengexian);
		bt_integral_mall = (RadioButton) view
				.findViewById(R.id.bt_integral_mall);
		// Each navigation action is wired twice, for the bt_ button and its menu_ twin, with the
		// same rule: when checkIsPass() is true the tap goes to login, otherwise to the target
		// screen. Changing one copy without the other makes the two bars behave differently.
		bt_integral_mall.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, true, IntegralMallActivity.class, null);
				}
			}

		});
		menu_integral_mall = (RadioButton) view
				.findViewById(R.id.menu_integral_mall);
		menu_integral_mall.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, true, IntegralMallActivity.class, null);
				}
			}

		});
		bt_staff_mallal = (RadioButton) view
				.findViewById(R.id.bt_staff_mallal);
		bt_staff_fengexian = view.findViewById(R.id.bt_staff_fengexian);
		bt_staff_mallal.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, true, StaffMallalActivity.class, null);
				}
			}

		});
		menu_staff_mallal = (RadioButton) view
				.findViewById(R.id.menu_staff_mallal);
		menu_staff_fengexian = view.findViewById(R.id.menu_staff_fengexian);
		menu_staff_mallal.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, true, StaffMallalActivity.class, null);
				}
			}

		});
		bt_shopping_car = (RadioButton) view.findViewById(R.id.bt_shopping_car);
		bt_shopping_car.setOnClickListener(new VibratorClickListener(this) {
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
		menu_shopping_car = (RadioButton) view
				.findViewById(R.id.menu_shopping_car);
		menu_shopping_car.setOnClickListener(new VibratorClickListener(this) {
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
		bt_person = (RadioButton) view.findViewById(R.id.bt_person);
		bt_person.setOnClickListener(new VibratorClickListener(this) {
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
		menu_person = (RadioButton) view.findViewById(R.id.menu_person);
		menu_person.setOnClickListener(new VibratorClickListener(this) {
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
		bt_order = (RadioButton) view.findViewById(R.id.bt_order);
		bt_order.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, true, OrderListActivity.class, null);
				}
			}

		});
		menu_order = (RadioButton) view.findViewById(R.id.menu_order);
		menu_order.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpScreen(true, true, OrderListActivity.class, null);
				}
			}

		});
		// Created with isInit true, so getView leaves rows unfilled until case 1 or case 2 clears
		// the flag after a list reply.
		mAdapter = new MyAdapter(activity, true);
		productList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		getrg_button = (ImageView) view.findViewById(R.id.getrg_botton);
		home_laba_layout = (LinearLayout) view
				.findViewById(R.id.home_laba_layout);
		laba_msg = (TextView) view.findViewById(R.id.laba_msg);
		close_bar = (ImageView) view.findViewById(R.id.close_bar);
		// Closing the message bar also stores barClose = 1 in the screen param, which makes case
		// GET_RED_GIFT_STATUS keep the bar hidden on later red gift replies.
		close_bar.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				home_laba_layout.clearAnimation();
				home_laba_layout.setVisibility(View.GONE);
				now.getParam().param.put("barClose", "1");
			}
		});
	}

	// 获取显示员工商城按钮
	public void getMobilePropertyForStaff() {
		// Asks the getMobileProperty action whether the staff mall function is open; the reply is
		// what = 12 with the status value, or "error" when the call or the status read throws.
		Map<String, String> param = new HashMap<String, String>();
		JSONObject resultObj;
		Message msg = new Message();
		msg.what = 12;
		param.put("type", "A");
		param.put("functionType", "STAFF");// 员工商城
		try {
			resultObj = super.executeAction("getMobileProperty", param);
			msg.obj = resultObj.get("status");// Y :开放
		} catch (Exception e) {
			msg.obj = "error";
		}
		mHandler.sendMessage(msg);
	}
	// 获取显示积分商城按钮
	public void getMobileProperty() {
		// Same action as getMobilePropertyForStaff but for the points function; the reply is what
		// = 10, and case 10 shows the integral mall buttons only for "Y".
		Map<String, String> param = new HashMap<String, String>();
		JSONObject resultObj;
		Message msg = new Message();
		msg.what = 10;
		param.put("type", "A");
		param.put("functionType", "POINT");// 积分商城
		try {
			resultObj = super.executeAction("getMobileProperty", param);
			msg.obj = resultObj.get("status");// Y :开放
		} catch (Exception e) {
			msg.obj = "error";
		}
		mHandler.sendMessage(msg);
	}

	// 获取用户角色，判断是否显示员工商城按钮
	public void getStaffMallShow() {
		// Reports the user's roleTypeId as what = 11, or "error" if the call fails; case 11
		// compares it with EMPLOYEE.
		Message msg = new Message();
		msg.what = 11;
		Map<String,String> param = new HashMap<String,String>();
		JSONObject obj;
		try {
			obj = super.executeAction("getStaffMallShow", param);
			msg.obj = obj.get("roleTypeId");
		} catch (Exception e) {
			msg.obj = "error";
		}
		mHandler.sendMessage(msg);
	}


	/**
	 * Receives every reply from the worker methods; the cases follow the startup chain, so most of
	 * them end by starting the next action.
	 */
	private class FragmentShoppingPlatformHandler extends AxfHandler {

		/**
		 * Index of the product whose image was last requested; reset to 0 by case 4 and advanced
		 * by case 2.
		 */
		private int productIndex;

		public FragmentShoppingPlatformHandler() {
			super(FragmentShoppingPlatformController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			String result;
			switch (msg.what) {
			// 获取首页商品列表
			case 0:
				// A failed list load still moves on to getSignStatus, so banners and the sign
				// button load even without products.
				showMessage("取得商品列表失败！");
				actionStart("getSignStatus");
				break;
			case 1:
				// "isNull" means the reply had no productValues, so both lists are emptied; any
				// other value, including null, switches the adapter out of its init state so the
				// posted products render.
				String results = (String) msg.obj;
				if ("isNull".equals(results)) {
					productListData.clear();
					ViewEBusiness.productListLasy.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setInitFlg(false);
					mAdapter.notifyDataSetChanged();
				}
				actionStart("getSignStatus");
				break;
			case 2:
				// Fired after each image load: refreshes rows and requests the next image while
				// one remains. With 3 products, case 4 loads index 0, then this case loads 1 and 2
				// and stops once productIndex is 2, the last index.
				mAdapter.setInitFlg(false);
				mAdapter.notifyDataSetChanged();
				if (productIndex < productListData.size() - 1) {
					productIndex++;
					actionStart("loadProductImage", new Class[] { int.class },
							new Object[] { productIndex });
				}
				break;
			// 加入购物车
			case 3:
				// obj is whatever the inherited addToShoppingCar put in the Message; only
				// "success" counts as added.
				result = (String) msg.obj;
				if ("success".equals(result)) {
					showMessage("加入购物车成功！");
				} else {
					showMessage("加入购物车失败！");
				}
				break;
			// 获取签到状态
			case 4:
				// A banner is replaced only when its download produced a bitmap, so a failed
				// download keeps the previous image; banner two fills both the header and the menu
				// copy.
				Bitmap bitBannerOne = (Bitmap) msg.getData()
						.getParcelable("bannerOne");
				if(bitBannerOne != null){
					bannerone.setImageBitmap(bitBannerOne);
				}
				Bitmap bitBannerTwo = (Bitmap) msg.getData()
						.getParcelable("bannerTwo");
				if (bitBannerTwo != null){
					bannertwo.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),bitBannerTwo));
					menu_bannertwo.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),bitBannerTwo));
				}
				// Bundle.getLong gives 0 when the key is missing, which happens whenever
				// getSignStatus did not reach a success response with that value, so errors show
				// the sign button.
				Long signInDone = msg.getData().getLong("signInDone");
				if (signInDone > 0) {
					// 已签到过
					sign_botton.setVisibility(View.INVISIBLE);
					menu_sign_botton.setVisibility(View.INVISIBLE);
				} else {
					menu_sign_botton.setVisibility(View.VISIBLE);
					// 未签到过
					sign_botton.setVisibility(View.VISIBLE);
					sign_botton.setImageResource(R.drawable.qiandaored);
					// The sign action is attached only in this branch; the signed branch hides
					// both buttons instead of changing their listeners.
					sign_botton
							.setOnClickListener(new VibratorClickListener(FragmentShoppingPlatformController.this) {
								@Override
								public void onClick(View v) {
									super.onClick(v);
									if (checkIsPass()) {
										jumpToLogin(null);
									} else {
										actionStart("sign");
									}
								}

							});

					menu_sign_botton.setImageResource(R.drawable.qiandaored);
					menu_sign_botton
							.setOnClickListener(new VibratorClickListener(FragmentShoppingPlatformController.this) {
								@Override
								public void onClick(View v) {
									super.onClick(v);
									if (checkIsPass()) {
										jumpToLogin(null);
									} else {
										actionStart("sign");
									}
								}

							});
				}
				// Image loading starts only once the sign status has arrived and only when there
				// are products; it then advances through case 2 one index at a time.
				if (productListData.size() > 0) {
					productIndex = 0;
					actionStart("loadProductImage", new Class[] { int.class },
								new Object[] { productIndex });
				}
				break;
			// 签到
			case 5:
				// Anything but "success" leaves the sign buttons unchanged, so the user can tap
				// again.
				if("success".equals(msg.obj)){
					// Cancel jumps to HomeActivity without saving this screen; confirm opens the
					// personal center with name = LL in its param.
					AlertDialogComponent adc =  new AlertDialogComponent(activity, "您已签到完成！【确定】：查看个人积分   【取消】：查看购物平台", ViewContent.INF_I, new AlertDialogComponent.InfButtonClickListener(){
						@Override
						public void cancel() {
							jumpScreen(true, false, HomeActivity.class, null);
						}
						@Override
						public void confirm() {
							ScreenParam sc = new ScreenParam();
							sc.param.put("name", "LL");
							jumpScreen(true, true, PersonalCenterActivity.class, sc);
						}});
					adc.show();
					sign_botton.setImageResource(R.drawable.qiandaodone);
					// The empty listeners replace the sign action, so later taps on the done icon
					// do nothing.
					sign_botton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							
						}});
					menu_sign_botton.setImageResource(R.drawable.qiandaodone);
					menu_sign_botton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							
						}});
				}
				break;

			case GET_RED_GIFT_STATUS:
				// obj is either "error" or the announcement text built by getRedGiftStatus; on
				// error the gift buttons are left as they were and the bar is hidden.
				if (!"error".equals(msg.obj)) {
					getrg_button.setVisibility(View.VISIBLE);
					menu_getrg_button.setVisibility(View.VISIBLE);
					// One animation instance fades from full to half opacity over 1000 ms and
					// back, repeating forever; it is shared by both gift buttons and the message
					// bar.
					Animation alphaAnimation = new AlphaAnimation(1.0f,
							0.5f);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setInterpolator(new LinearInterpolator()); // 匀速
					alphaAnimation.setRepeatCount(-1);// 无限闪烁
					alphaAnimation.setRepeatMode(Animation.REVERSE); // 闪烁方式
					// ( 注意此时闪烁一上一下才算一次闪烁,即一次闪烁包括透明到不透明或者从不透明到透明 )
					getrg_button.startAnimation(alphaAnimation);
					getrg_button
							.setOnClickListener(new VibratorClickListener(FragmentShoppingPlatformController.this) {
								@Override
								public void onClick(View v) {
									super.onClick(v);
									if (checkIsPass()) {
										jumpToLogin(null);
									} else {
										actionStart("getRedGiftAction");
									}
								}

							});
					menu_getrg_button.startAnimation(alphaAnimation);
					menu_getrg_button
							.setOnClickListener(new VibratorClickListener(FragmentShoppingPlatformController.this) {
								@Override
								public void onClick(View v) {
									super.onClick(v);
									if (checkIsPass()) {
										jumpToLogin(null);
									} else {
										actionStart("getRedGiftAction");
									}
								}

							});
					// barClose = 1 comes from the close button and wins over any message;
					// otherwise the bar shows the text as a looping marquee, which needs the
					// TextView focusable and single-line.
					if (now.getParam().param.containsKey("barClose")) {
						if ("1".equals(now.getParam().param.get("barClose"))) {
							home_laba_layout.setVisibility(View.GONE);
						} else {
							if (StringUtils.isEmpty(msg.obj.toString())) {
								home_laba_layout.setVisibility(View.GONE);
							} else {
								home_laba_layout
										.setVisibility(View.VISIBLE);
								laba_msg.setFocusableInTouchMode(true);
								laba_msg.setFocusable(true);
								laba_msg.setText(msg.obj.toString());
								laba_msg.setSingleLine(true);
								laba_msg.setMarqueeRepeatLimit(-1);
								laba_msg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
								home_laba_layout
										.startAnimation(alphaAnimation);
							}
						}
					} else {
						if (StringUtils.isEmpty(msg.obj.toString())) {
							home_laba_layout.setVisibility(View.GONE);
						} else {
							home_laba_layout.setVisibility(View.VISIBLE);
							laba_msg.setFocusableInTouchMode(true);
							laba_msg.setFocusable(true);
							laba_msg.setText(msg.obj.toString());
							laba_msg.setSingleLine(true);
							laba_msg.setMarqueeRepeatLimit(-1);
							laba_msg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							home_laba_layout.startAnimation(alphaAnimation);
						}
					}
				} else {
					home_laba_layout.setVisibility(View.GONE);
				}
				// Runs whatever the red gift outcome, so the product list loads even when this
				// step reports an error.
				actionStart("getProductList");
				break;
			case GET_RED_GIFT_ACTION:
				// Reached from a gift button tap; only an enabled campaign opens the gift screen.
				if ("success".equals(msg.obj)) {
					jumpScreen(true, true, RedGiftGettingActivity.class, null);
				} else {
					showMessage("活动还没开始呢！太着急了！");
				}
				break;
			case 10:
				// Only "Y" shows the integral mall buttons and their separators; "error" or any
				// other value hides them. The red gift status is fetched next in both cases.
				if(msg.obj.equals("Y")) {
					bt_integral_mall.setVisibility(View.VISIBLE);
					menu_integral_mall.setVisibility(View.VISIBLE);
					menu_fengexian.setVisibility(View.VISIBLE);
					bt_fengexian.setVisibility(View.VISIBLE);
				} else {
					bt_integral_mall.setVisibility(View.GONE);
					menu_integral_mall.setVisibility(View.GONE);
					menu_fengexian.setVisibility(View.GONE);
					bt_fengexian.setVisibility(View.GONE);
				}
				actionStart("getRedGiftStatus");
				break;
				// 根据用户角色显示员工商城
			case 11:
				// The role alone sets the staff mall buttons here, replacing what case 12 set from
				// the status, and the points status is fetched next.
				if(msg.obj.equals("EMPLOYEE")) {
					bt_staff_mallal.setVisibility(View.VISIBLE);
					bt_staff_fengexian.setVisibility(View.VISIBLE);
					menu_staff_mallal.setVisibility(View.VISIBLE);
					menu_staff_fengexian.setVisibility(View.VISIBLE);
				} else {
					bt_staff_mallal.setVisibility(View.GONE);
					bt_staff_fengexian.setVisibility(View.GONE);
					menu_staff_mallal.setVisibility(View.GONE);
					menu_staff_fengexian.setVisibility(View.GONE);
				}
				actionStart("getMobileProperty");
				break;
			case 12:
				// The staff status decides first, but when checkIsPass() is true the buttons are
				// hidden regardless and the role check is skipped, going straight to
				// getMobileProperty.
				if(msg.obj.equals("Y")) {
					bt_staff_mallal.setVisibility(View.VISIBLE);
					bt_staff_fengexian.setVisibility(View.VISIBLE);
					menu_staff_mallal.setVisibility(View.VISIBLE);
					menu_staff_fengexian.setVisibility(View.VISIBLE);
				} else {
					bt_staff_mallal.setVisibility(View.GONE);
					bt_staff_fengexian.setVisibility(View.GONE);
					menu_staff_mallal.setVisibility(View.GONE);
					menu_staff_fengexian.setVisibility(View.GONE);
				}
				if(checkIsPass()) {
					bt_staff_mallal.setVisibility(View.GONE);
					bt_staff_fengexian.setVisibility(View.GONE);
					menu_staff_mallal.setVisibility(View.GONE);
					menu_staff_fengexian.setVisibility(View.GONE);
					actionStart("getMobileProperty");
				} else {
					actionStart("getStaffMallShow");
				}
				break;
			default:
				break;
			}
		}
	}

	// 获取商品列表
	public void getProductList() {
		// Asks the keywordsSearch action for VIEW_INDEX 0 with VIEW_SIZE 30 and the OR search
		// operator; SEARCH_STRING is sent only for a non-empty key, so an empty key requests an
		// unfiltered page.
		Map<String, String> param = new HashMap<String, String>();
		param.put("AVAILABILITY_FILTER", "true");
		param.put("SEARCH_OPERATOR", "OR");
		param.put("PAGING", "Y");
		if (!"".equals(ViewEBusiness.searchKey)) {
			param.put("SEARCH_STRING", ViewEBusiness.searchKey);
		}

		param.put("sortAscending", "N");
		param.put("hasInventoryOnly", "N");
		param.put("VIEW_SIZE", "30");
		param.put("VIEW_INDEX", "0");
		try {
			JSONObject resultObj = super.executeAction("keywordsSearch", param);
			// Each failure path, a null result, a non-success responseMessage or any exception,
			// sends what = 0.
			if (resultObj == null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else {
				String responseMessage = resultObj.getString("responseMessage");
				if ("success".equals(responseMessage)) {
					JSONObject data = resultObj.getJSONObject("data");
					// A null productValues sends the "isNull" reply so case 1 empties the list.
					if (data.isNull("productValues")) {
						Message msg = new Message();
						msg.obj = "isNull";
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						JSONArray productArray = data
								.getJSONArray("productValues");
						if (productArray != null && productArray.length() > 0) {
							// Lists are cleared only when a non-empty array arrives. An empty
							// array keeps the old items but still reports what = 1. The list the
							// adapter shows is replaced on the UI thread (below), never here.
							final List<ProductEntity> found = new ArrayList<ProductEntity>();
							ViewEBusiness.productListLasy.clear();
							for (int index = 0; index < productArray.length(); index++) {
								ProductEntity productEntity = new ProductEntity();
								JSONObject productObj = productArray
										.getJSONObject(index);
								productEntity.setProductId(productObj
										.getString("productId"));
								productEntity.setProductName(productObj
										.getString("productName"));
								// Prices arrive as doubles and are wrapped in BigDecimal for the
								// adapter's zero test and formatting.
								productEntity.setPromoPrice(new BigDecimal(
										productObj.getDouble("promoPrice")));
								productEntity
										.setDefaultPrice(new BigDecimal(
												productObj
														.getDouble("defaultPrice")));
								productEntity.setOriginalImageUrl(productObj
										.getString("smallImageUrl"));
								productEntity.setTotalQuantityOrdered(productObj
										.getString("totalQuantityOrdered"));
								// exIsCrossBorder may be absent; opt returns null then, and the
								// adapter shows the cross-border tag only for "Y".
								productEntity
										.setExIsCrossBorder(productObj
												.opt("exIsCrossBorder") == null ? null
												: productObj
														.getString("exIsCrossBorder"));
								found.add(productEntity);
							}
							// Posted before the what = 1 message below; the handler runs both in
							// order, so case 1 and the image loading that follows already see the
							// new list.
							mHandler.post(new Runnable() {
								public void run() {
									productListData.clear();
									productListData.addAll(found);
									mAdapter.notifyDataSetChanged();
								}
							});
						}
					}
					// Every success response ends with a what = 1 message whose obj is null, which
					// case 1 handles as a loaded list.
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

	// 加载商品图片
	public void loadProductImage(int index) {
		Message msg = new Message();
		// Reads the entry at the index chosen by the handler; an index past the list's end throws
		// and is logged by connect.
		ProductEntity productEntity = productListData.get(index);
		Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http
				+ productEntity.getOriginalImageUrl());
		// A failed download falls back to the bundled action drawable, so the row still gets an
		// image.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.action);
		}
		productEntity.setProductImage(bitmap);
		// Stores the bitmap on the shared entity, then what = 2 tells the handler to redraw and
		// request the next index.
		msg.what = 2;
		mHandler.sendMessage(msg);
	}

	// 获取签到状态
	public void getSignStatus() {
		Map<String, String> paramSign = new HashMap<String, String>();
		JSONObject resultObj;
		Message msg = new Message();
		msg.what = 4;
		Bundle data = new Bundle();
		// Both banners are downloaded before the sign call and travel in the Bundle even if that
		// call fails; a failed download puts null, which case 4 skips.
		String imgUrl = ViewContent.http + ViewContent.bannerOne;
		Bitmap bitmap = MediaUtils.getHttpBitmap(imgUrl);
		String bannerTwoUrl = ViewContent.http + ViewContent.bannerTwo;
		Bitmap bannerTwoBitmap = MediaUtils.getHttpBitmap(bannerTwoUrl);
		data.putParcelable("bannerOne", bitmap);
		data.putParcelable("bannerTwo",bannerTwoBitmap);
		try {
			resultObj = super.executeAction("getSignStatus", paramSign);
			String responseMessage = resultObj.getString("responseMessage");
			msg.obj = responseMessage;
			// signInDone is added only on success; msg.obj carries the responseMessage or "error",
			// but case 4 does not read it.
			if ("success".equals(responseMessage)) {
				long signInDone = resultObj.getJSONObject("data").getLong(
						"signInDone");
				data.putLong("signInDone", signInDone);
			}
		} catch (Exception e) {
			msg.obj = "error";
		}
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	
	// 签到
	public void sign() {
		Map<String, String> paramSign = new HashMap<String, String>();
		JSONObject resultObj;
		Message msg = new Message();
		msg.what = 5;
		try {
			// Signs in ViewContent.userLoginId; the reply what = 5 carries the responseMessage, or
			// "error" on any exception.
			paramSign.put("userLoginId", ViewContent.userLoginId);
			resultObj = super.executeAction("userSignIn", paramSign);
			msg.obj = resultObj.get("responseMessage");
		} catch (Exception e) {
			msg.obj = "error";
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Adapter over productListData; positions passed to it exclude the two list headers.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * True until the first list reply; while true, getView returns inflated but unfilled rows.
		 */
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
			// Rows are recycled, so each field set below must be set for every product, not only
			// when it applies.
			if (v == null) {
				v = mInflater.inflate(R.layout.shopping_platform_listview, null);
			}
			// The size check guards against a position the list no longer has.
			if (position < productListData.size() && !isInit) {
				ProductEntity productEntity = productListData.get(position);
				ImageView originalImage = (ImageView) v
						.findViewById(R.id.original_image);
				originalImage.setImageBitmap(productEntity.getProductImage());
				originalImage.setOnClickListener(new JumpToProductDetailListener(
						productEntity.getProductId(),
						FragmentShoppingPlatformController.this));
				TextView is_cross_over = (TextView) v
						.findViewById(R.id.is_cross_over);
				// Reset to GONE first because a recycled row may still show the tag from another
				// product.
				is_cross_over.setVisibility(View.GONE);
				if ("Y".equals(productEntity.getExIsCrossBorder())) {
					is_cross_over.setVisibility(View.VISIBLE);
				}
				LinearLayout prieLayout = (LinearLayout) v
						.findViewById(R.id.price_layout);
				prieLayout
						.setOnClickListener(new JumpToProductDetailListener(
								productEntity.getProductId(),
								FragmentShoppingPlatformController.this));
				String imgUrl = ViewContent.http
						+ productEntity.getOriginalImageUrl();

				TextView productName = (TextView) v
						.findViewById(R.id.product_name);
				productName.setText(productEntity.getProductName());
				TextView productPrice = (TextView) v
						.findViewById(R.id.product_price);
				TextView originalPrice = (TextView) v
						.findViewById(R.id.original_price);
				// A positive promo price becomes the price, with the default price struck through
				// beside it; e.g. promo 0 and default 99 shows 99 and an empty original price.
				if (productEntity.getPromoPrice().compareTo(BigDecimal.ZERO) > 0) {
					productPrice.setText(DensityUtil
							.formatAmount(productEntity.getPromoPrice()));
					originalPrice.setText(DensityUtil
							.formatAmount(productEntity.getDefaultPrice()));
					originalPrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					productPrice.setText(DensityUtil
							.formatAmount(productEntity.getDefaultPrice()));
					originalPrice.setText("");
				}
				TextView totalQuantityOrdered = (TextView) v
						.findViewById(R.id.total_quantity_ordered);
				totalQuantityOrdered.setText("总销量:"
						+ productEntity.getTotalQuantityOrdered());
				ImageButton addShoppingCar = (ImageButton) v
						.findViewById(R.id.add_shopping_car);
				// A new listener per bind carries this row's product id to addToShoppingCar.
				addShoppingCar
						.setOnClickListener(new AddToShoppingCartListener(
								productEntity.getProductId()));
			}
			return v;
		}
	}

	@Override
	public void connect(String methodName) {
		try {
			// getMethod finds only public methods, so each name passed to actionStart must be a
			// public no-argument method of this class; a missing name or a failure inside the
			// method is logged with the name and reported to ExceptionBusiness.
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			Log.e("methodName", methodName);
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			// Same lookup with parameter types, used for loadProductImage and addToShoppingCar;
			// the list size is logged because an out-of-range image index is one way this call
			// fails.
			this.getClass().getMethod(methodName, pType).invoke(this, param);
		} catch (Exception e) {
			Log.e("productListData", String.valueOf(productListData.size()));
			Log.e("methodName", methodName);
			ExceptionBusiness.commitException(e);
		}
	}

	public void addToShoppingCar(String productId) {
		// Delegates to the inherited addToShoppingCar with "1" and the product id, then relabels
		// the returned Message as what = 3 for the handler.
		Message msg = super.addToShoppingCar("1", productId);
		msg.what = 3;
		mHandler.sendMessage(msg);
	}

	// 加入购物车
	private class AddToShoppingCartListener extends VibratorClickListener {
		private String productId;

		public AddToShoppingCartListener(String productId) {
			super(FragmentShoppingPlatformController.this);
			this.productId = productId;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			// A true checkIsPass() sends the user to login instead of adding to the cart.
			if (checkIsPass()) {
				jumpToLogin(null);
			} else {
				actionStart("addToShoppingCar", new Class[] { String.class },
						new Object[] { productId });
			}
		}

	}

	// 获取天天红包有无活动
	public void getRedGiftAction() {
		// Uses the same getRedGiftStatus action as getRedGiftStatus but reports "success" only
		// when redPackResult.enabled is "Y"; a missing result, non-success response, other flag or
		// exception all report "error".
		Message msg = new Message();
		msg.what = GET_RED_GIFT_ACTION;
		try {
			Map<String, String> param = new HashMap<String, String>();
			JSONObject obj = super.executeAction("getRedGiftStatus", param);
			String responseMessage = obj.getString("responseMessage");
			if ("success".equals(responseMessage)) {
				JSONObject data = obj.getJSONObject("data");
				if (!data.isNull("redPackResult")) {
					String enabled = data.getJSONObject("redPackResult")
							.getString("enabled");
					if ("Y".equals(enabled)) {
						msg.obj = "success";
					} else {
						msg.obj = "error";
					}
				} else {
					msg.obj = "error";
				}
			} else {
				msg.obj = "error";
			}
		} catch (Exception e) {
			msg.obj = "error";
		}
		mHandler.sendMessage(msg);
	}

	// 获取天天红包状态
	public void getRedGiftStatus() {
		// Builds the scrolling announcement from actName and fromDate; a non-success response,
		// missing redPackResult or JSON error turns the reply into "error", which hides the bar.
		Message msg = new Message();
		msg.what = GET_RED_GIFT_STATUS;
		try {
			Map<String, String> param = new HashMap<String, String>();
			JSONObject obj = super.executeAction("getRedGiftStatus", param);
			String responseMessage = obj.getString("responseMessage");
			if ("success".equals(responseMessage)) {
				JSONObject data = obj.getJSONObject("data");

				if (!data.isNull("redPackResult")) {
					StringBuffer sb = new StringBuffer("号外！号外！红包来了！");

					JSONObject redPackResult = data.getJSONObject("redPackResult");
					String actName = redPackResult.getString("actName");
					sb.append("活动名称：");
					sb.append(actName);
					sb.append(" ");

					String fromData = redPackResult.getString("fromDate");
					sb.append("活动开始时间：");
					sb.append(fromData);
					sb.append(" ");

					// The value is discarded, but getString throws when thruDate is missing, so
					// such a reply becomes "error".
					redPackResult.getString("thruDate");

					msg.obj  = sb.toString();
				} else {
					msg.obj = "error";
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
	 * Watcher on both search fields; only afterTextChanged acts.
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stores each edit, including those made by setText during scrolling, into the shared
			// key; no search runs until a search button is tapped.
			ViewEBusiness.searchKey = s.toString();
		}

	}

}
