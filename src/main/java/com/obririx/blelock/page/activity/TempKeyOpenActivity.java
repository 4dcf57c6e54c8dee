/*
 * Unlock screen for a time-limited password: it shows the validity window, the remaining use count
 * and a status icon, all from TempKeyData. Tapping the icon, while the key is still usable, starts
 * WakeUpLockActivity with request code 7. A successful result re-evaluates isInvalid: a multi-use
 * key stays usable only while the current time lies strictly inside its window, and a single-use
 * key becomes invalid with a remaining count of 0.
 */
package com.obririx.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.blelock.bean.TempKeyData;
import com.obririx.cloud.utils.ToastUtil;
import com.smc.cloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时效密码开锁界面
 */
public class TempKeyOpenActivity extends BaseBLELockActivity implements View.OnClickListener {
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView validCountTv;
    private ImageView statusIv;
    private TempKeyData tempKeyData;
    private SimpleDateFormat spf = new SimpleDateFormat("yyyy / MM / dd   HH:mm");
    /**
     * Blocks further unlock attempts when true; set first from hasInvalid and then updated after
     * each successful unlock.
     */
    private boolean isInvalid = false;

    public static Intent initIntent(Context context, TempKeyData tempKeyData) {
        Intent intent = new Intent(context, TempKeyOpenActivity.class);
        intent.putExtra("tempKeyData", tempKeyData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_temp_key_open));
        statusIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        tempKeyData = (TempKeyData) getIntent().getSerializableExtra("tempKeyData");
        startTimeTv.setText(getString(R.string.blelock_start_time) + "  " + spf.format(new Date(tempKeyData.getStartTime())));
        endTimeTv.setText(getString(R.string.blelock_end_time) + "  " + spf.format(new Date(tempKeyData.getEndTime())));
        // The remaining count is blank for a multi-use key; for a single-use key it is 0 when
        // already used and 1 otherwise.
        validCountTv.setText(String.format(getString(R.string.blelock_remain_open_count), tempKeyData.isOpenForManyTime() ? "" : (tempKeyData.isHasInvalid() ? "0" : "1")));
        isInvalid = tempKeyData.isHasInvalid();
        // The icon follows isInvalid; the same rule is applied again in onActivityResult.
        statusIv.setImageResource(isInvalid ? R.mipmap.blelock_icon_status_unlock : R.mipmap.blelock_icon_status_lock);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 with RESULT_OK counts as an unlock; a cancelled or failed attempt
        // leaves the state unchanged.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            if (tempKeyData.isOpenForManyTime()) {
                long currentTime = new Date().getTime();
                // Strict comparisons: at the exact start or end millisecond the key already counts
                // as invalid.
                boolean validTime = tempKeyData.getStartTime() < currentTime && tempKeyData.getEndTime() > currentTime;
                isInvalid = !validTime;
            } else {
                // A single-use key is spent by this one successful unlock, so its remaining count
                // drops to 0.
                isInvalid = true;
                validCountTv.setText(String.format(getString(R.string.blelock_remain_open_count), "0"));
            }
            statusIv.setImageResource(isInvalid ? R.mipmap.blelock_icon_status_unlock : R.mipmap.blelock_icon_status_lock);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        startTimeTv = findViewById(R.id.tv_start_time);
        endTimeTv = findViewById(R.id.tv_end_time);
        validCountTv = findViewById(R.id.tv_valid_count);
        statusIv = findViewById(R.id.iv_lock_status);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_lock_status:
                // An invalid key only shows a toast and never starts the unlock screen.
                if (isInvalid) {
                    ToastUtil.show(this, getString(R.string.blelock_temp_kep_invalid));
                    return;
                }
                // Code 7 goes both into the intent and as the request code, and onActivityResult
                // checks for that same value.
                startActivityForResult(WakeUpLockActivity.initIntent(this, 7, tempKeyData), 7);
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_temp_key_open_success;
    }
}
