/*
 * Drives the personal centre screen: six radio buttons sit above a ViewPager of six fragments, and
 * the two are kept in step, so tapping a button turns the pager and swiping the pager checks a
 * button. init must run first. It looks up the views, builds the fragment list in a fixed order,
 * and opens the page named by the incoming ScreenParam, writing that name back into the current
 * screen's parameters. A logout button clears the stored User rows from the local database after
 * the user confirms. Activity results are forwarded only to the means fragment.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.db.User;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.FragmentPersonalAddress;
import com.bellaro.axf.ebusiness.activity.FragmentPersonalCoupon;
import com.bellaro.axf.ebusiness.activity.FragmentPersonalfavorites;
import com.bellaro.axf.ebusiness.activity.FragmentPersonalintegral;
import com.bellaro.axf.ebusiness.activity.FragmentPersonalmeans;
import com.bellaro.axf.ebusiness.activity.FragmentPersonalpassword;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心controller
 *
 */
public class PersonalCenterController extends BaiscController{

	/**
	 * Handle to the local "MHYDB" database, opened by either constructor; the logout dialog reads
	 * and deletes User rows through it.
	 */
	private DbUtils db;
	private TextView logout;
	private TextView person_back;
	private ViewPager viewpager;
	private RadioGroup radioGroup;
	/**
	 * Tab buttons, each tied to the fragmentList index set in init; changeRadio and
	 * changeRadioByPage colour exactly one of them with the highlight colour and the other five
	 * black.
	 */
	private RadioButton 
	// 我的收藏、我的积分、我的体验券、收货地址、密码、我的优惠券
	radioButton_favorites, radioButton_integral, 
	radioButton_means,
	radioButton_address, radioButton_password,radioButton_coupon;

	private Map<String, String> centerIndexMap;

	// Fragment对象
	private FragmentPersonalfavorites fPersonalcollect;
	private FragmentPersonalintegral fPersonalintegral;
	/**
	 * Kept as its own field, not only in fragmentList, because onActivityResult calls it directly;
	 * it is null until init has run, so results must not arrive before init.
	 */
	private FragmentPersonalmeans fPersonalmeans;
	private FragmentPersonalAddress fPersonaladdress;
	private FragmentPersonalpassword fPersonalpassword;
	private FragmentPersonalCoupon fPersonalcoupon;
	
	// fragment表 用来装载Fragment对象的List
	private ArrayList<Fragment> fragmentList;

	/**
	 * Both constructors open the same database; the one taking a View also passes it on to the
	 * base controller.
	 */
	public PersonalCenterController(Activity activity) {
		super(activity);
		db = DbUtils.create(activity, "MHYDB");
	}

	public PersonalCenterController(Activity activity, View view) {
		super(activity, view);
		db = DbUtils.create(activity, "MHYDB");
	}

	/**
	 * Calls the public no-argument method with the given name, by reflection on the runtime class.
	 * A missing method, or an exception thrown inside it, is handed to
	 * ExceptionBusiness.commitException instead of propagating. getMethod sees only public
	 * methods, so changeScreen cannot be reached this way.
	 */
	public void connect(String methodName) {
		try {
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	/**
	 * Only the means fragment (page 2) receives results, through its own onMyActivityResult; the
	 * other five fragments are not told.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		fPersonalmeans.onMyActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void init() {

		logout = (TextView) activity.findViewById(R.id.logout);
		// Logout asks for confirmation first; cancel leaves everything as it is.
		logout.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {

				// The super call keeps the base listener's own click handling before the dialog is
				// built.
				super.onClick(v);

				AlertDialogComponent adc = new AlertDialogComponent(activity,
						"确定退出登录吗？", ViewContent.INF_I,
						new AlertDialogComponent.InfButtonClickListener() {

							@Override
							public void cancel() {

							}

							@Override
							public void confirm() {
								// Deletes every stored User row. A DbException is swallowed, so
								// loginout still runs even when the rows could not be removed.
								try {
									List<User> list = db
											.findAll(Selector.from(User.class));
									// The null and empty checks skip the delete when there is
									// nothing to remove.
									if (list != null && list.size() > 0) {
										db.deleteAll(list);
									}
								} catch (DbException e) {
								}
								loginout(null);
							}
						});
				adc.show();
			}
		});

		person_back = (TextView) activity.findViewById(R.id.person_back);
		person_back.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// 返回首页
				jumpScreen(true, false, HomeActivity.class, null);
			}
		});

		viewpager = (ViewPager) activity.findViewById(R.id.viewpager);
		radioGroup = (RadioGroup) activity.findViewById(R.id.RadioGroup);

		// 收藏、积分、体验券、收货地址、密码、优惠券
		radioButton_favorites = (RadioButton) activity
				.findViewById(R.id.personal_favorites);
		radioButton_integral = (RadioButton) activity
				.findViewById(R.id.personal_integral);
		radioButton_means = (RadioButton) activity
				.findViewById(R.id.personal_means);
		radioButton_address = (RadioButton) activity
				.findViewById(R.id.personal_address);
		radioButton_password = (RadioButton) activity
				.findViewById(R.id.personal_password);
		radioButton_coupon = (RadioButton) activity
				.findViewById(R.id.personal_coupon);

		// 实例化Fragment
		fPersonalcollect = new FragmentPersonalfavorites(); // 我的收藏 0
		fPersonalintegral = new FragmentPersonalintegral(); // 我的积分 1
		fPersonalmeans = new FragmentPersonalmeans(); // 我的体验券 2
		fPersonaladdress = new FragmentPersonalAddress(); // 我的地址 3
		fPersonalpassword = new FragmentPersonalpassword(); // 我的密码 4
		fPersonalcoupon = new FragmentPersonalCoupon(); // 我的优惠券 5

		// 初始化Fragment表 将实例化的fragment对象都添加到fragment表中
		fragmentList = new ArrayList<Fragment>();
		// The order of these adds fixes each fragment's page index, from 0 for favourites through
		// 5 for coupon. changeRadio and changeRadioByPage hard-code the same indices, so
		// reordering here needs matching edits there.
		fragmentList.add(fPersonalcollect);
		fragmentList.add(fPersonalintegral);
		fragmentList.add(fPersonalmeans);
		fragmentList.add(fPersonaladdress);
		fragmentList.add(fPersonalpassword);
		fragmentList.add(fPersonalcoupon);

		// 为ViewPager页面指定适配器
		viewpager.setAdapter(new MyViewPagerAdapter(activity
				.getSupportFragmentManager()));

		// 设置ViewPager指定的页面
		Serializable s = getSerializable();
		// With no incoming parameter, the favourites page opens and the name CN is written into
		// the current screen's parameters.
		if (s == null) {
			viewpager.setCurrentItem(0);
			changeRadioByPage(0);
			Map<String, String> param = new HashMap<String, String>();
			param.put("name", ViewContent.CN);
			changeScreen(param);
		} else {
			// The cast assumes any passed Serializable is a ScreenParam. Each branch asks whether
			// a constant ends with the passed "name", testing in the order CN, LL, MS, AS, PD, PC
			// and taking the first match. For example, a name equal to LL opens page 1, checks the
			// integral button and records LL. If nothing matches, no button is checked or
			// highlighted and the screen's parameters are left unchanged.
			ScreenParam sp = (ScreenParam) s;
			if (ViewContent.CN.endsWith(sp.param.get("name"))) {
				viewpager.setCurrentItem(0);
				changeRadioByPage(0);
				Map<String, String> param = new HashMap<String, String>();
				param.put("name", ViewContent.CN);
				changeScreen(param);
			} else if (ViewContent.LL.endsWith(sp.param.get("name"))) {
				viewpager.setCurrentItem(1);
				changeRadioByPage(1);
				Map<String, String> param = new HashMap<String, String>();
				param.put("name", ViewContent.LL);
				changeScreen(param);
			} else if (ViewContent.MS.endsWith(sp.param.get("name"))) {
				viewpager.setCurrentItem(2);
				changeRadioByPage(2);
				Map<String, String> param = new HashMap<String, String>();
				param.put("name", ViewContent.MS);
				changeScreen(param);
			} else if (ViewContent.AS.endsWith(sp.param.get("name"))) {
				viewpager.setCurrentItem(3);
				changeRadioByPage(3);
				Map<String, String> param = new HashMap<String, String>();
				param.put("name", ViewContent.AS);
				changeScreen(param);
			} else if (ViewContent.PD.endsWith(sp.param.get("name"))) {
				viewpager.setCurrentItem(4);
				changeRadioByPage(4);
				Map<String, String> param = new HashMap<String, String>();
				param.put("name", ViewContent.PD);
				changeScreen(param);
			} else if (ViewContent.PC.endsWith(sp.param.get("name"))) {
				viewpager.setCurrentItem(5);
				changeRadioByPage(5);
				Map<String, String> param = new HashMap<String, String>();
				param.put("name", ViewContent.PC);
				changeScreen(param);
			}
		}

		// 设置ViewPager的预加载页数
		viewpager.setOffscreenPageLimit(0);

		// 设置ViewPager中RadioButton的状态监听
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkID) {
						// This listener is attached only after the opening page is chosen, so the
						// setChecked call made earlier in init does not come back through here.
						changeRadio(checkID);
					}
				});
		// 设置ViewPager的页面状态监听
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Swiping checks the matching button. That check fires the RadioGroup listener,
				// whose changeRadio asks the pager for the page it already shows, so the two
				// listeners do not keep triggering each other.
				changeRadioByPage(position);
			}
		});
	}

	/**
	 * Serves the prebuilt fragments from fragmentList by position, so every page is the same
	 * instance created in init. getPageTitle returns null, leaving the pages without titles.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentList.get(index);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

	}
	/**
	 * Syncs the buttons to a page index, for example after a swipe: index 3 checks the address
	 * button, colours it #3faa6d and turns the other five black. Indices outside 0 to 5 change
	 * nothing.
	 */
	public void changeRadioByPage(int index) {
		if (index == 0) {
			radioButton_favorites.setChecked(true);
			radioButton_favorites.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
		} else if (index == 1) {
			radioButton_integral.setChecked(true);
			radioButton_integral.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
		} else if (index == 2) {
			radioButton_means.setChecked(true);
			radioButton_means.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
		} else if (index == 3) {
			radioButton_address.setChecked(true);
			radioButton_address.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
		} else if (index == 4) {
			radioButton_password.setChecked(true);
			radioButton_password.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
		} else if (index == 5) {
			radioButton_coupon.setChecked(true);
			radioButton_coupon.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
		}
	}
	/**
	 * Handles a button check by view id. It turns the pager to the matching index and recolours
	 * the buttons like changeRadioByPage, but without calling setChecked, since the group has
	 * already checked the button. An id outside the six leaves everything untouched.
	 */
	public void changeRadio(int checkID) {
		switch (checkID) {
		case R.id.personal_favorites:
			viewpager.setCurrentItem(0);
			radioButton_favorites.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
			break;
		case R.id.personal_integral:
			viewpager.setCurrentItem(1);
			radioButton_integral.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
			break;
		case R.id.personal_means:
			viewpager.setCurrentItem(2);
			radioButton_means.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
			break;
		case R.id.personal_address:
			viewpager.setCurrentItem(3);
			radioButton_address.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
			break;
		case R.id.personal_password:
			viewpager.setCurrentItem(4);
			radioButton_password.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_coupon.setTextColor(Color.rgb(0, 0, 0));
			break;
		case R.id.personal_coupon:
			viewpager.setCurrentItem(5);
			radioButton_coupon.setTextColor(Color.parseColor("#3faa6d"));
			radioButton_favorites.setTextColor(Color.rgb(0, 0, 0));
			radioButton_integral.setTextColor(Color.rgb(0, 0, 0));
			radioButton_means.setTextColor(Color.rgb(0, 0, 0));
			radioButton_address.setTextColor(Color.rgb(0, 0, 0));
			radioButton_password.setTextColor(Color.rgb(0, 0, 0));
			break;
		}
	}
	/**
	 * Replaces the whole param map of the inherited now screen record, so any other keys it held
	 * are dropped.
	 */
	private void changeScreen(Map<String, String> param){
		now.getParam().param = param;
	}

}
