/*
 * Handles the result of a WeChat payment. Success opens the order details for the order id held in
 * WeChatContent. A failure resets the screen state to now and goes back; a cancel just goes back.
 * connect runs public methods by name, as in the login controller.
 */
package com.bellaro.axf.common.controller;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;
import com.bellaro.axf.ui.ScreenUtil;

public class WXPayEntryController extends BaiscController {
	public WXPayEntryController(BasicActivity activity){
		super(activity);
		
	}
	public void connect(String methodName){
		try{
			getClass().getMethod(methodName).invoke(this);
		}catch(Exception e){
			ExceptionBusiness.commitException(e);
		}
	}
	public void connect(String methodName,Class[] pType,Object[] param){
		try{
			getClass().getMethod(methodName,pType).invoke(this, param);;
		}catch(Exception e){
			ExceptionBusiness.commitException(e);
		}
	}
	/**
	 * Only pay responses are handled. Error codes other than 0, -1 and -2 fall through with no
	 * navigation.
	 */
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				// 返回成功 跳转到订单详情
				ScreenParam sc = new ScreenParam();
				sc.param.put("orderId",WeChatContent.ORDER_ID);
				jumpScreen(true, false, OrderDetailsActivity.class, sc);
			} else if ( resp.errCode == -1) {
				// 返回失败 回调当前界面
				ScreenUtil.setScreen(now);
				super.jumpBackScreen();
			} else if (resp.errCode == -2) {
				// 取消支付 返回当前界面
				jumpBackScreen();
			}
		}
	}
}
