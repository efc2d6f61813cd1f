/*
 * Hosts login and registration on one screen. A LoginController is registered and initialised, and
 * a RegisterController is initialised beside it. A radio group switches which form is visible,
 * moves a small triangle drawable under the chosen tab label and shifts the logo block.
 */
package com.bellaro.axf.common.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.LoginController;
import com.bellaro.axf.common.controller.RegisterController;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.ui.DensityUtil;

/**
 * 登陆页
 */
public class LoginActivity extends BasicActivity {
    private LoginController controller;
    /**
     * Only initialised here; unlike the login controller, it is not passed to setOnlyController.
     */
    private RegisterController registerController;
    private RadioGroup clientChargeRadiogroup;
    private LinearLayout screenLogin, screenRegiste, imageLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires requestWindowFeature before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_first);
        controller = new LoginController(this);
        super.setOnlyController(controller);
        controller.init();
        registerController = new RegisterController(this);
        registerController.init();
        screenLogin = (LinearLayout) findViewById(R.id.screen_login);
        screenRegiste = (LinearLayout) findViewById(R.id.screen_registe);
        imageLogo = (LinearLayout) findViewById(R.id.image_logo);
        //绘制旋转DrawableS设置上下左右边界
        final Drawable drawable = this.getResources().getDrawable(R.drawable.triangle);
        drawable.setBounds(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 10));
        clientChargeRadiogroup = (RadioGroup) findViewById(R.id.client_charge_radiogroup);
        clientChargeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(clientChargeRadiogroup
                        .getCheckedRadioButtonId());
                // Each switch builds fresh full-width params 210 dp tall, so only the top margin
                // differs between the two tabs.
                LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil
                        .dip2px(LoginActivity.this, 210));
                //绘制旋转DrawableS设置上下左右边界
                final Drawable drawable = getResources().getDrawable(R.drawable.triangle);
                // setCompoundDrawables draws with the drawable's own bounds, so setBounds is
                // needed; 20 by 10 dp is converted to pixels for the screen density.
                drawable.setBounds(0, 0, DensityUtil.dip2px(LoginActivity.this, 20), DensityUtil.dip2px(LoginActivity.this, 10));
                if (radioButton.getId() == R.id.commodity_login) {
                    screenLogin.setVisibility(View.VISIBLE);
                    screenRegiste.setVisibility(View.GONE);
                    TextView tvLogin = (TextView) findViewById(R.id.triangle_login);
                    TextView tvRegist = (TextView) findViewById(R.id.triangle_regist);
                    // The triangle is placed under the selected label and cleared from the other
                    // one, marking the active tab.
                    tvLogin.setCompoundDrawables(null, null, null, drawable);
                    tvRegist.setCompoundDrawables(null, null, null, null);
                    layoutParam.setMargins(0, 0, 0, 0);
                } else if (radioButton.getId() == R.id.commodity_regist) {
                    screenRegiste.setVisibility(View.VISIBLE);
                    screenLogin.setVisibility(View.GONE);
                    TextView tvLogin = (TextView) findViewById(R.id.triangle_login);
                    TextView tvRegist = (TextView) findViewById(R.id.triangle_regist);
                    tvLogin.setCompoundDrawables(null, null, null, null);
                    tvRegist.setCompoundDrawables(null, null, null, drawable);
                    // A top margin of -170 dp pulls the 210 dp logo block up by 170 dp while the
                    // registration form shows.
                    layoutParam.setMargins(0, DensityUtil.dip2px(LoginActivity.this, -170), 0, 0);
                }
                // If neither id matches, the params still apply with their default zero margins.
                imageLogo.setLayoutParams(layoutParam);
            }
        });
    }

}
