/*
 * Shows a water purifier screen that only sets up a title bar: onCreate inflates the layout, looks
 * up the title and back views, colours the title and sets its text, and a tap on the back icon
 * closes the activity.
 */
package com.obririx.cloud.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.utils.DeviceTools;

public class WaterPurifierActivity extends BaseActivity implements View.OnClickListener {

    protected TextView titleTv;
    protected ImageView backIv;

    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        return new Intent(context, WaterPurifierActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_purifier);
        DeviceTools.setLightStatusBar(this, false);

        // Views must be found before initTitleBar runs, since it uses both fields.
        findViews();

        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);
        titleTv.setText(R.string.smart_water_purifier);

        backIv.setOnClickListener(this);

    }

    protected void initTitleBar(int titleColor, int backIconId) {
        titleTv.setTextColor(ContextCompat.getColor(this, titleColor));
        backIv.setImageResource(backIconId);
    }

    protected void findViews() {

        titleTv = findViewById(R.id.tv_title);
        backIv = findViewById(R.id.iv_back);

    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this activity as its listener, so its id is the
        // only case handled.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


}
