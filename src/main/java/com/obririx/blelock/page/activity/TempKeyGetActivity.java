/*
 * Confirms a received time-limited password: it shows the start time, end time and use count
 * carried in a TempKeyData extra, and on confirm hands the same object to the unlock screen and
 * closes itself.
 */
package com.obririx.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obririx.blelock.bean.TempKeyData;
import com.smc.cloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取时效密码界面
 */
public class TempKeyGetActivity extends BaseBLELockActivity implements View.OnClickListener {
    private TextView deviceNameTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView validCountTv;
    private TextView cancleTv;
    private TextView sureTv;
    /**
     * Deserialized from the launch intent in initData; it holds the times in epoch milliseconds
     * and is passed on unchanged to TempKeyOpenActivity.
     */
    private TempKeyData tempKeyData;
    private SimpleDateFormat spf = new SimpleDateFormat("yyyy / MM / dd   HH:mm");

    public static Intent initIntent(Context context, TempKeyData tempKeyData) {
        Intent intent = new Intent(context, TempKeyGetActivity.class);
        intent.putExtra("tempKeyData", tempKeyData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        cancleTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        setTitleText(getString(R.string.blelock_temp_key_get));
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra gives null here, and the getters on the next lines would then throw.
        tempKeyData = (TempKeyData) getIntent().getSerializableExtra("tempKeyData");
        startTimeTv.setText(getString(R.string.blelock_start_time) + "  " + spf.format(new Date(tempKeyData.getStartTime())));
        endTimeTv.setText(getString(R.string.blelock_end_time) + "  " + spf.format(new Date(tempKeyData.getEndTime())));
        // The count label reads many uses when isOpenForManyTime is true, otherwise one use.
        validCountTv.setText(getString(R.string.blelock_valid_count) + (tempKeyData.isOpenForManyTime() ? "  多次" : "  1次"));
    }

    @Override
    protected void findViews() {
        super.findViews();
        deviceNameTv = findViewById(R.id.tv_device_name);
        startTimeTv = findViewById(R.id.tv_start_time);
        endTimeTv = findViewById(R.id.tv_end_time);
        validCountTv = findViewById(R.id.tv_valid_count);
        cancleTv = findViewById(R.id.tv_cancle);
        sureTv = findViewById(R.id.tv_sure);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_sure:
                // The unlock screen gets the same TempKeyData, and finish removes this
                // confirmation page from the back stack.
                startActivity(TempKeyOpenActivity.initIntent(this, tempKeyData));
                finish();
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_get_temp_key;
    }
}
