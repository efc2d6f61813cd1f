/*
 * Drives a forgot-password screen: it loads a captcha image, checks the account name and captcha
 * typed in, and submits them to the server. Work is started through actionStart with a method
 * name, and connect calls the public no-argument method of that name by reflection.
 * strResultString and forgetPasswordFirst report back by sending Messages to ForgetHandler. In
 * those Messages, what 3 carries the captcha file, what 2 means success and what 1 carries a
 * server error. init must run first, because it creates mHandler and wires the views that those
 * methods read.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.SmsVerificationActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPasswordController extends BaiscController {

    private ImageView dynamicverify;

    private EditText usernametext;

    private EditText verifytext;

    private TextView updateverify;

    private Button button;

    public ForgetPasswordController(Activity activity) {
        super(activity);
    }

    /**
     * Accepts 4 to 19 letters, digits or underscores: "ab_1" passes, while "abc" and "a-bcd" fail.
     */
    private String regEx = "^[a-zA-Z0-9_]{4,19}$";

    private Matcher matcher;

    private Pattern pattern;

    private class ForgetHandler extends AxfHandler {

        public ForgetHandler() {
            super(ForgetPasswordController.this);
        }

        @Override
        public void childHandlerMessage(Message msg) {
            // The what codes are set by strResultString (3) and forgetPasswordFirst (1 and 2).
            switch (msg.what) {
            case 1:
                // The key matches the Bundle filled in forgetPasswordFirst.
                String msgStr = msg.getData().getCharSequence("errorMessage").toString();
                AlertDialogComponent adc = new AlertDialogComponent(activity,
                        msgStr + "点击【确定】返回主页；点击【取消】继续尝试登录.",
                        ViewContent.INF_W, new AlertDialogComponent.InfButtonClickListener() {
                            @Override
                            public void confirm() {
                                // Confirm leaves through jumpToHome; cancel just closes the dialog
                                // and keeps the user on the form.
                                jumpToHome();
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                adc.show();
                break;
            case 2:
                showMessage("验证成功!");
                ScreenParam sp = new ScreenParam();
                // The account name is read from the field when the message is handled and passed
                // on under "userName".
                sp.param.put("userName", usernametext.getText().toString());
                jumpScreen(true, false, SmsVerificationActivity.class, sp);
                break;
            case 3:
                // obj is either the string "error" or a File, so checking for the string first
                // makes the cast below valid.
                if ("error".equals(msg.obj)) {
                    showMessage("取得验证码失败！");
                } else {
                    File file = (File) msg.obj;

                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    dynamicverify.setImageBitmap(bitmap);
                }
                break;

            }
        }
    }

    public void connect(String methodName) {
        try {
            // getMethod finds only public methods, including inherited ones, so targets must be
            // public and take no arguments. A missing name or a failure inside the call is
            // reported through commitException.
            this.getClass().getMethod(methodName).invoke(this);
        }
        catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    public void init() {
        // Created before the captcha load below, which sends its result to mHandler.
        mHandler = new ForgetHandler();

        usernametext = (EditText) activity.findViewById(R.id.c_f_p_usernametext);
        verifytext = (EditText) activity.findViewById(R.id.c_f_p_verifytext);

        dynamicverify = (ImageView) activity.findViewById(R.id.c_f_p_dynamicverify);
        updateverify = (TextView) activity.findViewById(R.id.c_f_p_update);

        button = (Button) activity.findViewById(R.id.c_f_p_button);

        updateverify.setOnClickListener(new VibratorClickListener(this) {
            @Override
            public void onClick(View v) {
                // Tapping the refresh text fetches a fresh captcha image.
                actionStart("strResultString");
            }
        });

        button.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                //检查userName值
                if ("".equals(usernametext.getText().toString())) {
                    showMessage("请输入个人账户！");
                    return;
                }

                //检查userName格式
                pattern = Pattern.compile(regEx);
                matcher = pattern.matcher(usernametext.getText().toString());
                // The ^ and $ anchors make find match only when the whole entered text fits the
                // pattern.
                if (!matcher.find()) {
                    showMessage("个人账户,5-20位字符，支持英文、数字以及“_”组合，不允许特殊符号！");
                    return;
                }

                //检查验证码值
                if ("".equals(verifytext.getText().toString())) {
                    showMessage("请输入验证码！");
                    return;
                }
                actionStart("forgetPasswordFirst");
            }
        });

        // Loads the first captcha as soon as the screen is set up.
        actionStart("strResultString");
    }

    public void strResultString() {
        Message msg = new Message();
        msg.what = 3;
        Map<String, String> param = new HashMap<String, String>();
        File file;
        try {
            // The address is ViewContent.http followed by serviceName and captcha, and no
            // parameters are sent.
            file = super.executeDownloadByUrl(new StringBuilder(String.valueOf(ViewContent.http)).append(
                    ViewContent.serviceName).append(ViewContent.captcha).toString(), param);
            // A null file and a thrown exception both end up as "error", so the handler shows the
            // same failure message for both.
            if (file == null) {
                msg.obj = "error";
            } else {
                msg.obj = file;
            }
        } catch (Exception e) {
            msg.obj = "error";
        }
        mHandler.sendMessage(msg);
    }

    public void forgetPasswordFirst() {
        Map<String, String> param = new HashMap<String, String>();

        param.put("userName", usernametext.getText().toString());
        param.put("imgCode", verifytext.getText().toString());

        try {
            JSONObject obj = super.executeAction("forgetPasswordFirst", param);
            String responseMessage = obj.getString("responseMessage");
            // Any responseMessage other than "success" is treated as failure, and its errorMessage
            // is forwarded as what 1.
            if ("success".equals(responseMessage)) {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } else {
                String errorMessage = obj.getString("errorMessage");
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putCharSequence("errorMessage", errorMessage);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Failures here, such as a missing JSON key, are only printed; no Message is sent, so
            // the screen does not change.
            e.printStackTrace();
        }

    }

    /**
     * 跳转至首页
     */
    public void jumpToHome() {
        // Delegates to the base class's jumpBackScreen.
        super.jumpBackScreen();
    }
}
