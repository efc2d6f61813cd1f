/*
 * Activity that shows a step activity's details. It inflates mo_step_activity, lets xUtils fill
 * the annotated view fields, then creates a MoStepActivityController, registers it with the base
 * class and calls init. The close click is passed to the controller, the back key finishes the
 * screen, and the getters give the controller access to the injected views.
 */
package com.bellaro.axf.montitoring.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bellaro.axf.R;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.montitoring.controller.MoStepActivityController;

public class MoStepActivity extends BasicActivity
{
    @ViewInject(R.id.activity_name)
    TextView activity_name;
    @ViewInject(R.id.from_to_date)
    TextView from_to_date;
    @ViewInject(R.id.amount)
    TextView amount;
    @ViewInject(R.id.days)
    TextView days;
    @ViewInject(R.id.des)
    TextView des;
    @ViewInject(R.id.jiyu)
    TextView jiyu;
    @ViewInject(R.id.close)
    ImageView close;
    @ViewInject(R.id.main)
    LinearLayout main;

    private MoStepActivityController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mo_step_activity);
        // Injection must follow setContentView so the ids resolve, and must precede
        // controller.init so the controller sees filled fields rather than nulls.
        ViewUtils.inject(this);
        controller = new MoStepActivityController(this);
        setOnlyController(controller);
        controller.init();
    }

    /**
     * Bound by the same ViewUtils.inject call that fills the view fields.
     */
    @OnClick(R.id.close)
    public void closeButtonClick(View v){
        controller.closeButtonClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the activity directly and returns false, so the base class's back-key handling
        // is skipped for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public TextView getActivity_name()
    {
        return activity_name;
    }

    public TextView getFrom_to_date()
    {
        return from_to_date;
    }

    public TextView getAmount()
    {
        return amount;
    }

    public TextView getDays()
    {
        return days;
    }

    public TextView getDes()
    {
        return des;
    }

    public TextView getJiyu()
    {
        return jiyu;
    }

    /**
     * Overrides the base getter with the concrete controller type, so callers need no cast.
     */
    @Override
    public MoStepActivityController getController()
    {
        return controller;
    }

    public ImageView getClose()
    {
        return close;
    }

    public LinearLayout getMain()
    {
        return main;
    }
}
