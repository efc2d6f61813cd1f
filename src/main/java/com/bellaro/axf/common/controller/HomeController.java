/*
 * Builds the home screen's bottom menu. init looks up the five menu buttons and creates their
 * fragments, then starts getMenuInit. getMenuInit asks the server which menus are enabled and
 * packs the enabled ones into consecutive page positions in menuMap and menuIndexMap. HomeHandler
 * receives that result, shows the enabled buttons, attaches the pager adapter that reads menuMap,
 * picks the starting page from the screen parameter and installs the listeners. After that,
 * changeRadio (a button is checked) and changeRadioByPage (a page is selected) keep the
 * highlighted button and the pager page in step through those two maps, and lockMenu can freeze
 * both.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.model.HomeMenuMobile;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.LazyViewPager;
import com.bellaro.axf.customer.activity.FragmentCustomerGardenPlot;
import com.bellaro.axf.ebusiness.activity.FragmentShoppingPlatform;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.healthy.activity.FragmentHealthyTheRoad;
import com.bellaro.axf.member.activity.FragmentMemberManagement;
import com.bellaro.axf.montitoring.activity.FragmentMonitoring;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HomeController extends BaiscController {
	
	// 电商页面
	private RadioButton radioButton_shopping;
	// 监控页面
	private RadioButton radioButton_monitoring;
	// 客户管理/大棚管理页面
	private RadioButton radioButton_customer_garden_plot;
	// 健康之路
	private RadioButton radioButton_healthy_the_road;
	// 会员管理
	private RadioButton radioButton_member_management;
	
	/**
	 * Each fragment is created once in init and reused: the same instance goes into menuMap
	 * whenever its menu flag is enabled.
	 */
	private FragmentShoppingPlatform fShopping;
	
	private FragmentMonitoring fMonitoring;
	
	private FragmentCustomerGardenPlot fCustomer;

	private FragmentHealthyTheRoad fHealthy;
	
	private FragmentMemberManagement fMember;
	
	private LazyViewPager viewpager;
	
	// 底部菜单按钮组
	private RadioGroup radioGroup;
	
	// 跨菜单不可点击
	LinearLayout cross_over;
	
	LinearLayout menu_main;
	
	// 底部菜单列表
	private ArrayList<RadioButton> rbList;
	
	// 菜单位置与页面Map
	private Map<String, HomeMenuMobile> menuMap;

	/**
	 * Maps a ViewContent menu constant to its page position as a string, the reverse lookup of
	 * menuMap; getMenuInit adds an entry only for menus whose flag is "1".
	 */
	private Map<String, String> menuIndexMap;
	
	
	public HomeController(Activity activity) {
		super(activity);
	}
	
	public HomeController(Activity activity, View currentView) {
		super(activity, currentView);
	}

	/**
	 * getMethod finds only public methods taking no arguments, so getMenuInit must stay public and
	 * parameterless. Lookup failures and exceptions thrown inside the invoked method (wrapped by
	 * invoke) all go to ExceptionBusiness.commitException.
	 */
	@Override
	public void connect(String cmd) {
		try {
			this.getClass().getMethod(cmd).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	@Override
	public void init() {
		// The handler is created first because getMenuInit posts its result to mHandler, and
		// HomeHandler does the UI work that follows.
		mHandler = new HomeHandler();
		
		viewpager = (LazyViewPager) activity.findViewById(R.id.viewpager);
        
		radioGroup = (RadioGroup) activity.findViewById(R.id.radiogroup);
		
		rbList = new ArrayList<RadioButton>();
		
		menuMap = new HashMap<String, HomeMenuMobile>();
		
		menuIndexMap = new HashMap<String, String>();
		
		fShopping = new FragmentShoppingPlatform();
		
		radioButton_shopping = (RadioButton) activity.findViewById(R.id.shopping);
        Drawable spBack = activity.getResources().getDrawable(R.drawable.shopping_platform);
        // setCompoundDrawables draws nothing unless bounds are set, so each icon gets bounds at
        // three quarters of its intrinsic size, e.g. a 64x64 icon becomes 48x48 (integer division
        // drops any remainder).
        spBack.setBounds(0, 0, spBack.getIntrinsicWidth() * 3 / 4, spBack.getIntrinsicHeight() * 3 / 4);
        radioButton_shopping.setCompoundDrawables(null, spBack, null, null);
        // rbList holds all five buttons whether their menus are enabled or not, so the color reset
        // in changeRadio and changeRadioByPage covers every button.
        rbList.add(radioButton_shopping);	
		
        fMonitoring = new FragmentMonitoring();
        
		radioButton_monitoring = (RadioButton) activity.findViewById(R.id.monitoring);
        Drawable moBack = activity.getResources().getDrawable(R.drawable.monitoring);
        moBack.setBounds(0, 0, moBack.getIntrinsicWidth() * 3 / 4, moBack.getIntrinsicHeight() * 3 / 4);
        radioButton_monitoring.setCompoundDrawables(null, moBack, null, null);
        rbList.add(radioButton_monitoring);
        
        fCustomer = new FragmentCustomerGardenPlot();
    			
		radioButton_customer_garden_plot = (RadioButton) activity.findViewById(R.id.customer_garden_plot);
        Drawable cuBack = activity.getResources().getDrawable(R.drawable.customer_garden_plot);
        cuBack.setBounds(0, 0, cuBack.getIntrinsicWidth() * 3 / 4, cuBack.getIntrinsicHeight() * 3 / 4);
        radioButton_customer_garden_plot.setCompoundDrawables(null, cuBack, null, null);
        rbList.add(radioButton_customer_garden_plot);
        
        fHealthy = new FragmentHealthyTheRoad();
		
		radioButton_healthy_the_road = (RadioButton) activity.findViewById(R.id.healthy_the_road);
        Drawable heBack = activity.getResources().getDrawable(R.drawable.healthy_the_road);
        heBack.setBounds(0, 0, heBack.getIntrinsicWidth() * 3 / 4, heBack.getIntrinsicHeight() * 3 / 4);
        radioButton_healthy_the_road.setCompoundDrawables(null, heBack, null, null);
        rbList.add(radioButton_healthy_the_road);
        
        fMember = new FragmentMemberManagement();

		
		radioButton_member_management = (RadioButton) activity.findViewById(R.id.member_management);
        Drawable meBack = activity.getResources().getDrawable(R.drawable.fragment_member_management);
        meBack.setBounds(0, 0, meBack.getIntrinsicWidth() * 3 / 4, meBack.getIntrinsicHeight() * 3 / 4);
        radioButton_member_management.setCompoundDrawables(null, meBack, null, null);
        rbList.add(radioButton_member_management);
        
        menu_main = (LinearLayout)activity.findViewById(R.id.menu_main);
        
        cross_over = (LinearLayout)activity.findViewById(R.id.cross_over);
		
        // cross_over is made visible by lockMenu; while it is visible, a click on it only shows
        // this message.
        cross_over.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) { 
	        	showMessage("请先停止计步功能！");
	        }
	    });
		// Runs last because getMenuInit puts the fragment and button fields set above into
		// menuMap; the command name must match a public no-arg method for connect to find it.
		super.actionStart("getMenuInit");
	}
	
	/**
	 * flg 0 locks the menu: it shows cross_over and passes false to setScanScroll and setEnabled.
	 * Any other value hides cross_over and passes true to both.
	 */
	public void lockMenu(int flg){
		if(flg ==0){
			cross_over.setVisibility(View.VISIBLE);
			viewpager.setScanScroll(false);
			viewpager.setEnabled(false);
		}else{
			cross_over.setVisibility(View.GONE);
			viewpager.setScanScroll(true);
			viewpager.setEnabled(true);
		}
	}
	
	/**
	 * Positions are handed out in the fixed order sp, mo, cu, he, me, counting only flags equal to
	 * "1". For example, sp=1, mo=0, cu=1, he=0, me=1 gives positions 0, 1 and 2 to shopping,
	 * customer and member, with EB→"0", CS→"1" and ME→"2" in menuIndexMap. The result reaches
	 * HomeHandler as what 0 with obj "success" or "error".
	 */
	public void getMenuInit(){
		
		Message msg = new Message();
		msg.what = 0;
		
		// menuMap is emptied so that the positions are rebuilt from scratch on each call.
		menuMap.clear();
		
		try {
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("flgType", "android");
			
			JSONObject obj = super.executeAction("getMenuStatus", param);
			
			// getString throws when a key is absent, e.g. a data object without "me"; the catch
			// below then marks the whole result as "error", even if earlier menus were already
			// added to menuMap.
			String responseMessage = obj.getString("responseMessage");
			if("success".equals(responseMessage)){
				
				JSONObject data = obj.getJSONObject("data");
				
				int index = 0;

				String spFlg = data.getString("sp");
				if("1".equals(spFlg)){
					menuMap.put(String.valueOf(index), new HomeMenuMobile(fShopping, radioButton_shopping));
					menuIndexMap.put(ViewContent.EB, String.valueOf(index));
					index++;
				}

				String moFlg = data.getString("mo");
				if("1".equals(moFlg)){
					menuMap.put(String.valueOf(index), new HomeMenuMobile(fMonitoring, radioButton_monitoring));
					menuIndexMap.put(ViewContent.MO, String.valueOf(index));
					index++;
				}

				String cuFlg = data.getString("cu");
				if("1".equals(cuFlg)){
					menuMap.put(String.valueOf(index), new HomeMenuMobile(fCustomer, radioButton_customer_garden_plot));
					menuIndexMap.put(ViewContent.CS, String.valueOf(index));
					index++;
				}

				String heFlg = data.getString("he");
				if("1".equals(heFlg)){
					menuMap.put(String.valueOf(index), new HomeMenuMobile(fHealthy, radioButton_healthy_the_road));
					menuIndexMap.put(ViewContent.HL, String.valueOf(index));
					index++;
				}
				
				String meFlg = data.getString("me");
				if("1".equals(meFlg)){
					menuMap.put(String.valueOf(index), new HomeMenuMobile(fMember, radioButton_member_management));
					menuIndexMap.put(ViewContent.ME, String.valueOf(index));
					index++;
				}
				msg.obj = "success";
				
			}else{
				msg.obj = "error";
			}
		} catch (Exception e) {
			msg.obj = "error";
		}
		
		
		// Reached after the success branch, the error branch and a caught exception alike, so
		// HomeHandler gets exactly one what 0 message per call.
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Called when the pager selects page checkID. Every button is set back to black, then the
	 * button stored for that position is checked and given the #4169E1 highlight. Checking it
	 * fires the RadioGroup listener, which runs changeRadio for the same button.
	 */
	public void changeRadioByPage(int checkID){
		Iterator<RadioButton> it = rbList.iterator();
		while (it.hasNext()) {
			RadioButton rb = it.next();
			rb.setTextColor(Color.rgb(0, 0, 0));
		}
		// checkID must be a key present in menuMap; the keys run from 0 to menuMap.size()-1, the
		// same range the adapter reports.
		menuMap.get(String.valueOf(checkID)).getRb().setChecked(true);
		menuMap.get(String.valueOf(checkID)).getRb().setTextColor(Color.parseColor("#4169E1"));
	}
	
	/**
	 * viewPager与按钮改变代码
	 * 
	 * @param checkID
	 */
	public void changeRadio(int checkID) {
		Iterator<RadioButton> it = rbList.iterator();
		while (it.hasNext()) {
			RadioButton rb = it.next();
			rb.setTextColor(Color.rgb(0, 0, 0));
		}
		
		String index = null;
		
		// The checked button's view id picks a ViewContent constant, and menuIndexMap turns that
		// constant into a page position. An unknown id, or a menu with no position, leaves index
		// null, so only the color reset above takes effect.
		switch (checkID) {
		case R.id.shopping:
			index = menuIndexMap.get(ViewContent.EB);
			break;
		case R.id.monitoring:
			index = menuIndexMap.get(ViewContent.MO);
			break;
		case R.id.customer_garden_plot:
			index = menuIndexMap.get(ViewContent.CS);
			break;
		case R.id.healthy_the_road:
			index = menuIndexMap.get(ViewContent.HL);
			break;
		case R.id.member_management:
			index = menuIndexMap.get(ViewContent.ME);
			break;
		default:
			break;
		}
		
		// For example, with shopping off and monitoring on, checking the monitoring button finds
		// MO→"0", so page 0 is shown and the monitoring button is highlighted.
		if(index != null){
			int i = Integer.valueOf(index) ;
			viewpager.setCurrentItem(i);
			menuMap.get(String.valueOf(index)).getRb().setChecked(true);
			menuMap.get(String.valueOf(index)).getRb().setTextColor(Color.parseColor("#4169E1"));
		}
	}
	
	
	/**
	 * 改变页面参数
	 * 
	 * @param param
	 */
	private void changeScreen(Map<String, String> param) {
		// Stores the chosen menu's parameter map on the current screen parameter object held by
		// the base class, so the selected menu name is kept there.
		now.getParam().param = param;
	}
	
	/**
	 * 处理菜单初始化结果
	 */
	private class HomeHandler extends AxfHandler {
		public HomeHandler() {
			super(HomeController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			
			// 跳转页面信息
			Map<String, String> param;
			
			// Only what 0, sent by getMenuInit, is handled; when obj is "error", no button is
			// shown and no adapter or listener is set.
			switch (msg.what) {
				case 0: 
					if("success".equals(msg.obj)){
						// Only the buttons of menus that getMenuInit placed in menuMap are made
						// visible here.
						Iterator<Map.Entry<String, HomeMenuMobile>> it = menuMap.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<String, HomeMenuMobile> entry = it.next();
							entry.getValue().getRb().setVisibility(View.VISIBLE);
						}
						
						// The adapter is attached only after menuMap has been filled, because
						// getCount and getItem read it.
						HomeController.MyViewPagerAdapter adapter = new HomeController.MyViewPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager());
						viewpager.setAdapter(adapter);
						
						ScreenParam sp = null;

						Serializable sz = HomeController.this.getSerializable();
						
						String index = null;
						
						// When there is no screen parameter, or it has no "name", the start page
						// defaults to the EB menu and that name is recorded through changeScreen.
						if (sz == null || ((ScreenParam) sz).param.get("name") == null){
							index = menuIndexMap.get(ViewContent.EB);
							param = new HashMap<String, String>();
							param.put("name", ViewContent.EB);
							changeScreen(param);
						} else {
							
							sp = (ScreenParam)sz;
							// Each branch matches when the constant ends with the passed name, so
							// an exact name matches. The first match in the order EB, MO, CS, HL,
							// ME wins, and the name is replaced by the full constant before it is
							// stored. A name matching none of them leaves index null.
							if (ViewContent.EB.endsWith(sp.param.get("name"))) {
								index = menuIndexMap.get(ViewContent.EB);
								sp.param.put("name", ViewContent.EB);
								changeScreen(sp.param);
							} else if (ViewContent.MO.endsWith(sp.param.get("name"))) {
								index = menuIndexMap.get(ViewContent.MO);
								sp.param.put("name", ViewContent.MO);
								changeScreen(sp.param);
							} else if (ViewContent.CS.endsWith(sp.param.get("name"))) {
								index = menuIndexMap.get(ViewContent.CS);
								sp.param.put("name", ViewContent.CS);
								changeScreen(sp.param);
							} else if (ViewContent.HL.endsWith(sp.param.get("name"))) {
								index = menuIndexMap.get(ViewContent.HL);
								sp.param.put("name", ViewContent.HL);
								changeScreen(sp.param);
							} else if (ViewContent.ME.endsWith(sp.param.get("name"))) {
								index = menuIndexMap.get(ViewContent.ME);
								sp.param.put("name", ViewContent.ME);
								changeScreen(sp.param);
							} 
						}
						
						// index stays null when the requested menu is disabled, and then no page
						// or button is chosen here. Both listeners are installed after this block,
						// so the setChecked call here does not yet fire changeRadio.
						if(index != null){
							int i = Integer.valueOf(index) ;
							viewpager.setCurrentItem(i);
							menuMap.get(String.valueOf(index)).getRb().setChecked(true);
							menuMap.get(String.valueOf(index)).getRb().setTextColor(Color.parseColor("#4169E1"));
						}
							
						// ViewPager默认的缓存数量是1
						// 当你刚进入第一个页面时，会预先加载第二个页面数据，缓存
						viewpager.setOffscreenPageLimit(0);

						// 创建对于RadioGroup的check事件
						radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup arg0, int arg1) {
								// arg1 is the view id of the newly checked button, which
								// changeRadio maps to a page.
								changeRadio(arg1);
							}
						});
						
						// 页面选择事件
						viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int arg0) {
								// arg0 is the page position, which matches the string keys of
								// menuMap.
								changeRadioByPage(arg0);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						});
					
					}
					break;
				default:
					break;
				}
			}
		}
	
	/**
	 * viewPager页面适配器
	 * 
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// index runs from 0 to getCount()-1, and getMenuInit fills keys 0 to n-1 with no gaps,
			// so each position finds its fragment.
			Fragment fragment = menuMap.get(String.valueOf(index)).getFragment();
			return fragment;
		}

		@Override
		public int getCount() {
			// Only enabled menus count, e.g. three "1" flags give three pages.
			return menuMap.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Returning null means no page titles are supplied.
			return null;
		}

	}

}
