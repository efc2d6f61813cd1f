package com.bellaro.axf.ebusiness.util;

import android.view.View;

import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.ProductsDetailsActivity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

/**
 * Opens the details of a product. The details screen closes itself on back, so the current screen
 * stays open and is not pushed.
 */
public class JumpToProductDetailListener extends VibratorClickListener {

	private String productId;
	private BaiscController controller;

	public JumpToProductDetailListener(String productId, BaiscController controller) {
		super(controller);
		this.productId = productId;
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (controller.checkIsPass()) {
			controller.jumpToLogin(null);
			return;
		}
		ScreenParam sp = new ScreenParam();
		sp.param.put("productId", productId);
		controller.jumpScreen(false, false, ProductsDetailsActivity.class, sp);
	}
}
