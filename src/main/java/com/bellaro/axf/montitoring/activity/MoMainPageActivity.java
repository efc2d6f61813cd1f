/*
 * Activity for the monitoring main page: it inflates its layout, creates a MoMainPageController
 * bound to itself, registers it with the BasicActivity base through setOnlyController and then
 * calls init.
 */
package com.bellaro.axf.montitoring.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.montitoring.controller.MoMainPageController;

public class MoMainPageActivity extends BasicActivity
{
    private MoMainPageController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_monitoring);
        controller = new MoMainPageController(this);
        super.setOnlyController(controller);
        controller.init();
    }


}
