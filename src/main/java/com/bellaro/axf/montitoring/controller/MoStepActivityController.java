/*
 * Loads the current step-reward activity and shows it on the MoStepActivity screen, or closes the
 * screen with a notice when there is none. init starts getInitDate by name through connect.
 * getInitDate calls the server, packs the activity's fields into a Bundle and posts message INIT.
 * The handler then writes those fields into the activity's views; when msg.obj is not "success" it
 * hides the content and finishes the screen.
 */
package com.bellaro.axf.montitoring.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.montitoring.activity.MoStepActivity;
import com.bellaro.axf.ui.DensityUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoStepActivityController extends BaiscController {
	
	private final int INIT = 0;

	public MoStepActivityController(Activity activity) {
		super(activity);
	}

	@Override
	public void connect(String methodName) {
		try {
			// getMethod sees only public methods, so getInitDate must stay public and take no
			// parameters.
			getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			getClass().getMethod(methodName, pType).invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		mHandler = new MoStepActivityHandler();
		actionStart("getInitDate");
	}

	public void getInitDate() {
		Message msg = new Message();
		msg.what = INIT;
		// Defaults to failure; only a success response that also contains ExStepsActivity switches
		// it to "success".
		msg.obj = "error";
		Map<String, String> param = new HashMap<String, String>();
		try {
			JSONObject result = executeAction("getStepActivity", param);
			String responseMessage = result.getString("responseMessage");
			if ("success".equals(responseMessage)) {
				if(!result.isNull("ExStepsActivity")){
					msg.obj = "success";
					JSONObject sa = result.getJSONObject("ExStepsActivity");
					Bundle data = new Bundle();
					String startDate = sa.getString("startDate");
					String endDate = sa.getString("endDate");
					// Both dates are cut at the first space and joined with " ~ ", giving a
					// date-only period text.
					String qijian = startDate.split(" ")[0]+" ~ "+endDate.split(" ")[0];
					String actName = sa.getString("actName");
					String maxValue = sa.getString("maxValue");
					String awardDates = sa.getString("awardDates");
					String wishing = sa.getString("wishing");
					String remark = sa.getString("remark");
					data.putString("actName", actName);
					data.putString("qijian", qijian);
					data.putString("maxValue", maxValue);
					data.putString("awardDates", awardDates);
					data.putString("wishing", wishing);
					data.putString("remark", remark);
					msg.setData(data);
				}
			}
		} catch (Exception e) {
			// Exceptions are reported to ExceptionBusiness, and the message is still posted below.
			ExceptionBusiness.commitException(e);
		}

		mHandler.sendMessage(msg);
	}
	
	public void closeButtonClick(View v){
		getNowActivity().finish();
	}
	
	private MoStepActivity getNowActivity(){
		return (MoStepActivity)activity;
	}
	
	private class MoStepActivityHandler extends AxfHandler {

		public MoStepActivityHandler(BaiscController controller) {
			super(controller);
		}

		public MoStepActivityHandler() {
			super(MoStepActivityController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				if("success".equals(msg.obj)){
					getNowActivity().getActivity_name().setText(msg.getData().getString("actName"));
					getNowActivity().getFrom_to_date().setText(msg.getData().getString("qijian"));
					// maxValue is divided by 100 before formatting, e.g. "1250" becomes 12.5;
					// dividing by 100 always terminates, so BigDecimal.divide needs no rounding
					// mode here.
					BigDecimal amount = new BigDecimal(msg.getData().getString("maxValue")).divide(new BigDecimal(100));
					getNowActivity().getAmount().setText(DensityUtil.formatAmount(amount));
					getNowActivity().getDays().setText(msg.getData().getString("awardDates"));
					getNowActivity().getDes().setText(msg.getData().getString("remark"));
					getNowActivity().getJiyu().setText(msg.getData().getString("wishing"));
					getNowActivity().getMain().setVisibility(View.VISIBLE);
				}else {
					getNowActivity().getMain().setVisibility(View.GONE);
					// With no activity, the content is hidden, a notice is shown and the screen
					// closes.
					showMessage("暂无奖励活动");
					getNowActivity().finish();
				}
				break;

			default:
				break;
			}
		}
	}

}
