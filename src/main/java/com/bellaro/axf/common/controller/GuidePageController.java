/*
 * Builds a swipeable onboarding screen. init looks up the activity's ViewPager, makes one
 * full-screen image page per entry of IMAGES and adds a start button to the last page only. It
 * then attaches an adapter that serves those prebuilt pages. The adapter reads the pages list, so
 * the list must be filled before setAdapter is called. connect calls a public no-argument method
 * of this class by its name through reflection.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：依次显示引导图片，最后一页的【立即体验】进入首页.
 */
public class GuidePageController extends BaiscController {

	// 引导图片
	private static final int[] IMAGES = { R.drawable.firstimage, R.drawable.secondimage, R.drawable.thirdimage };

	private ViewPager viewPager;

	// 各页面
	private List<View> pages;

	public GuidePageController(Activity activity) {
		super(activity);
	}

	@Override
	public void connect(String methodName) {
		try {
			// Any failure, such as an unknown method name or an exception thrown inside the called
			// method, is passed to ExceptionBusiness.commitException and is not rethrown.
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
		pages = new ArrayList<View>();
		for (int i = 0; i < IMAGES.length; i++) {
			FrameLayout page = new FrameLayout(activity);
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(IMAGES[i]);
			page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// With three images only index 2 gets the button; an empty IMAGES would give no pages
			// and no button at all.
			if (i == IMAGES.length - 1) {
				// 最后一页：进入首页
				Button start = new Button(activity);
				start.setBackgroundResource(R.drawable.start);
				start.setText("立即体验");
				start.setTextColor(activity.getResources().getColor(R.color.white));
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpScreen(true, false, HomeActivity.class, null);
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// 48 dp converted to pixels, so the gap above the bottom edge looks the same
				// across screen densities.
				lp.bottomMargin = DensityUtil.dip2px(activity, 48);
				page.addView(start, lp);
			}
			pages.add(page);
		}
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * 引导页适配器.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// Pages are created once in init and reused: each is attached here and detached in
			// destroyItem, but stays in the list so it can be attached again later.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
