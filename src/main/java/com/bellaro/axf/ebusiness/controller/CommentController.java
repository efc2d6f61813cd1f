/*
 * Collects a review for one order, made of a required text remark and three star ratings, sends it
 * as the "reviewOrder" action, and reports the result through a handler. init must run first: it
 * reads the order id from the passed screen parameters, wires the back and submit buttons, and
 * creates the handler that comment later posts to. The submit button starts "comment" only when
 * the remark is non-empty. comment posts message 2 on a "success" responseMessage and 1 otherwise,
 * and the handler shows a message and, on success, opens the order details screen.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentController extends BaiscController {
    private EditText editText1;
    private TextView comment_back;
    private Button activity_comment_submit;
    private RatingBar describe;
    private RatingBar service;
    private RatingBar speed;
    private String orderId;

    public CommentController(Activity activity) {
        super(activity);
    }

    /**
     * Looks up a public no-argument method by name on the runtime class and invokes it, so a name
     * such as "comment" must match a public method here exactly. A failed lookup or an exception
     * thrown inside the invoked method is passed to ExceptionBusiness.commitException.
     */
    public void connect(String methodName) {
        try {
            getClass().getMethod(methodName).invoke(this);
        } catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    public void init() {
        Serializable s = getSerializable();
        // With no Serializable passed, orderId stays null and is sent as null under "orOrderId" in
        // the review request.
        if (s != null) {
            ScreenParam sc = (ScreenParam) s;
            orderId = sc.param.get("orOrderId");
            // Keeps the id in the current screen's own parameter map under the same key it arrived
            // with.
            now.getParam().param.put("orOrderId", orderId);
        }
        comment_back = (TextView) activity.findViewById(R.id.comment_back);
		/* 返回Back */
        comment_back.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                super.onClick(v);
                jumpBackScreen();
            }
        });
        // The handler is created here, before the submit button can be pressed, because comment
        // posts its result to mHandler.
        mHandler = new DataControllerHandler();
        editText1 = (EditText) activity.findViewById(R.id.editText1);
        describe = (RatingBar) activity.findViewById(R.id.describe);
        service = (RatingBar) activity.findViewById(R.id.service);
        speed = (RatingBar) activity.findViewById(R.id.speed);
        activity_comment_submit = (Button) activity
                .findViewById(R.id.activity_comment_submit);
        activity_comment_submit.setOnClickListener(new VibratorClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                String remark = editText1.getText().toString();
                // Only an exactly empty string is rejected, so a remark of only spaces still goes
                // on to "comment".
                if ("".equals(remark)) {
                    showMessage("请输入评价内容");
                } else {
                    actionStart("comment");
                }
            }
        });
    }

    private class RatingBarChangeListenerImpl implements
            android.widget.RatingBar.OnRatingBarChangeListener {

        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {

        }
    }

    public void comment() {
        describe = (RatingBar) activity.findViewById(R.id.describe);
        service = (RatingBar) activity.findViewById(R.id.service);
        speed = (RatingBar) activity.findViewById(R.id.speed);
        describe.setOnRatingBarChangeListener(new RatingBarChangeListenerImpl());
        service.setOnRatingBarChangeListener(new RatingBarChangeListenerImpl());
        speed.setOnRatingBarChangeListener(new RatingBarChangeListenerImpl());
        // getRating returns a float, so String.valueOf gives text such as "4.0" for four stars or
        // "3.5" for a half step.
        float describeFloat = describe.getRating();
        String descriptionRating = String.valueOf(describeFloat);
        float serviceFloat = service.getRating();
        String serverRating = String.valueOf(serviceFloat);
        float speedFloat = speed.getRating();
        String deliveryRating = String.valueOf(speedFloat);
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("orOrderId", orderId);
            param.put("reviewComment", editText1.getText().toString());
            param.put("descriptionRating", descriptionRating);
            param.put("serverRating", serverRating);
            param.put("deliveryRating", deliveryRating);
            // When executeAction returns null, no message is posted and the screen shows nothing.
            JSONObject obj = super.executeAction("reviewOrder", param);
            if (obj != null) {
                // getString throws JSONException if "responseMessage" is absent; that is caught
                // below and printed, and no message is posted.
                String responseMessage = obj.getString("responseMessage");
                if ("success".equals(responseMessage)) {
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class DataControllerHandler extends AxfHandler {

        public DataControllerHandler() {
            super(CommentController.this);
        }

        @Override
        public void childHandlerMessage(Message msg) {
            // Message codes come from comment: 1 means the server did not answer "success", and 2
            // means it did.
            switch (msg.what) {
                case 1:
                    showMessage("评价失败，请重试！");
                    break;

                case 2:
                    showMessage("感谢您的评价！");
                    ScreenParam sc = new ScreenParam();
                    // The outgoing parameter uses the key "orderId", while the id was read in init
                    // under "orOrderId".
                    sc.param.put("orderId", orderId);
                    jumpScreen(true, false, OrderDetailsActivity.class, sc);
                    break;
                default:
                    break;
            }
        }
    }

}
