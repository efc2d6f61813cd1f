/*
 * Sets up the registration agreement screen: a back button that returns to the previous screen
 * through the vibrating click listener, and fake bold text on the title and three section
 * headings.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.BaiscController;

//注册用户协议
public class RegistrationAgreementController extends BaiscController {

	public RegistrationAgreementController(Activity activity) {
		super(activity);
	}

	/**
	 * This screen requests nothing, so any named action passed here is ignored.
	 */
	@Override
	public void connect(String methodName) {
	}

	@Override
	public void init() {
		TextView title_tv=(TextView)activity.findViewById(R.id.title_tv);
		TextView first=(TextView)activity.findViewById(R.id.first);
		TextView second=(TextView)activity.findViewById(R.id.second);
		TextView third=(TextView)activity.findViewById(R.id.third);
		TextView cart_back=(TextView)activity.findViewById(R.id.cart_back);
		cart_back.setOnClickListener(new VibratorClickListener(this){

			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
			
		});
		TextPaint tp = title_tv.getPaint(); 
		TextPaint tp1 = first.getPaint(); 
		TextPaint tp2 = second.getPaint(); 
		TextPaint tp3 = third.getPaint(); 
		// Fake bold is drawn by the paint itself, so the four headings look bold without a bold
		// typeface in the layout.
		tp.setFakeBoldText(true); 
		tp1.setFakeBoldText(true); 
		tp2.setFakeBoldText(true); 
		tp3.setFakeBoldText(true); 
	}
}
