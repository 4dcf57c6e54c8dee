/*
 * Lets the user choose how often a timed scene repeats and returns that choice to the caller. The
 * current value arrives as a string extra under KEY_DATA and is kept in strCrontab. Each tap on a
 * preset row replaces it and calls refreshView, so exactly one check image shows. The custom row
 * hands off to SceneRepeatCustomActivity, whose non-empty result replaces the value. Tapping save
 * returns strCrontab in the "data" extra with RESULT_OK.
 */
package com.obririx.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;

public class SceneTimingRepeatActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_DATA = "key_data";

    /**
     * The preset strings are compared as exact text, so a value with the same numbers in another
     * order or with spaces matches none of them and is shown as custom.
     */
    public static final String crontab_once = "";
    public static final String crontab_everyday = "*";
    public static final String crontab_workday = "2,3,4,5,6";
    public static final String crontab_weekend = "1,7";
    public static final String crontab_everyweekday = "1,2,3,4,5,6,7";

    /**
     * Request code for the custom screen; onActivityResult only reacts to results that carry this
     * code.
     */
    private final int ResultCode_ChooseCustom = 1;
    private TextView tv_right;

    private ImageView ck_repeat_once;
    private ImageView ck_repeat_everyday;
    private ImageView ck_repeat_workday;
    private ImageView ck_repeat_weekend;
    private ImageView ck_repeat_custom;
    private String strCrontab;//当前选择的重复频率

    private String crontab_custom;//自定义重复次数

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_timing_repeat);

        // This is null when the caller sent no KEY_DATA extra; refreshView then ticks the custom
        // row, because equals on a constant with a null argument returns false.
        strCrontab = getIntent().getStringExtra(KEY_DATA);
        initView();
        initData();
        refreshView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvMidlle = findViewById(R.id.tv_title);
        tvMidlle.setText(getString(R.string.scene_timing_repeat));

        tv_right = findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

        findViewById(R.id.layout_repeat_once).setOnClickListener(this);
        findViewById(R.id.layout_repeat_everyday).setOnClickListener(this);
        findViewById(R.id.layout_repeat_workday).setOnClickListener(this);
        findViewById(R.id.layout_repeat_weekend).setOnClickListener(this);
        findViewById(R.id.layout_repeat_custom).setOnClickListener(this);

        ck_repeat_once = findViewById(R.id.ck_repeat_once);
        ck_repeat_everyday = findViewById(R.id.ck_repeat_everyday);
        ck_repeat_workday = findViewById(R.id.ck_repeat_workday);
        ck_repeat_weekend = findViewById(R.id.ck_repeat_weekend);
        ck_repeat_custom = findViewById(R.id.ck_repeat_custom);
    }

    private void initData() {
        tv_right.setText(R.string.scene_save);
        tv_right.setTextColor(Color.parseColor("#309BD1"));
        tv_right.setVisibility(View.VISIBLE);

        findViewById(R.id.iv_more).setVisibility(View.GONE);
    }

    /**
     * Every check image is hidden first, so a tick left over from an earlier choice never stays
     * beside the new one.
     */
    private void refreshView() {
        ck_repeat_once.setVisibility(View.GONE);
        ck_repeat_everyday.setVisibility(View.GONE);
        ck_repeat_workday.setVisibility(View.GONE);
        ck_repeat_weekend.setVisibility(View.GONE);
        ck_repeat_custom.setVisibility(View.GONE);

        // The checks run in a fixed order and fall through to custom. For example, "1,7" ticks
        // weekend, while "1,2,3,4,5,6,7" matches no branch and ticks custom.
        if (crontab_workday.equals(strCrontab)) {
            ck_repeat_workday.setVisibility(View.VISIBLE);
        } else if (crontab_once.equals(strCrontab)) {
            ck_repeat_once.setVisibility(View.VISIBLE);
        } else if (crontab_weekend.equals(strCrontab)) {
            ck_repeat_weekend.setVisibility(View.VISIBLE);
        } else if (crontab_everyday.equals(strCrontab)) {
            ck_repeat_everyday.setVisibility(View.VISIBLE);
        } else {
            ck_repeat_custom.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled child screen leaves strCrontab and the ticks unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ResultCode_ChooseCustom) {
            String strData = data.getStringExtra("data");
            // An empty result keeps the previous selection, but the view is refreshed either way.
            if (!TextUtils.isEmpty(strData)) {
                strCrontab = strData;
            }
            refreshView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The caller reads the choice from the "data" extra, the same key the custom screen uses to
     * send its result here.
     */
    private void save() {
        Intent intent = new Intent();
        intent.putExtra("data", strCrontab);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            // Back finishes without setResult, so the caller gets RESULT_CANCELED and keeps its
            // old value.
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_repeat_once:
                strCrontab = crontab_once;
                refreshView();
                break;
            case R.id.layout_repeat_everyday:
                strCrontab = crontab_everyday;
                refreshView();
                break;
            case R.id.layout_repeat_workday:
                strCrontab = crontab_workday;
                refreshView();
                break;
            case R.id.layout_repeat_weekend:
                strCrontab = crontab_weekend;
                refreshView();
                break;
            // The custom row does not change strCrontab itself; it passes the current value to the
            // custom screen under KEY_DATA and waits for onActivityResult.
            case R.id.layout_repeat_custom:
                Intent intent = new Intent();
                intent.setClass(SceneTimingRepeatActivity.this, SceneRepeatCustomActivity.class);
                intent.putExtra(KEY_DATA, strCrontab);
                startActivityForResult(intent, ResultCode_ChooseCustom);
                break;
            case R.id.tv_right:
                save();
                break;
            default:
                break;
        }
    }
}
