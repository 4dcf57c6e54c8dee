/*
 * Offers three kinds of scene to create (manual, timed and linkage) and opens the matching screen.
 * Manual opens SceneTimingDeviceActivity with a "type" extra of "op_manual" and waits for no
 * result. Timed and linkage are started for a result, and an OK from either one also closes this
 * chooser. Launching it with KEY_DATA set to DATA_FINISH makes it finish inside onCreate, without
 * binding any views or listeners.
 */
package com.obririx.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;

public class SceneTypeChooseActivity extends BaseActivity implements View.OnClickListener {

    public final static String KEY_DATA = "key_data";
    public static final String DATA_FINISH = "data_finish";
    /**
     * The timing and linkage screens share this code, so onActivityResult cannot tell which of
     * them returned OK; either one closes this screen.
     */
    private final int RequestCode_CreateTiming = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_type);
        if (DATA_FINISH.equals(getIntent().getStringExtra(KEY_DATA))) {
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvMidlle = findViewById(R.id.tv_title);
        tvMidlle.setText(getString(R.string.scene_type));

        findViewById(R.id.layout_type_manual).setOnClickListener(this);
        findViewById(R.id.layout_type_timing).setOnClickListener(this);
        findViewById(R.id.layout_type_linkage).setOnClickListener(this);
    }

    private void initData() {
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled child screen leaves this chooser open, so the user can pick another type.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        if (requestCode == RequestCode_CreateTiming) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The intent is built before the switch, and back or an unknown id leaves it unused.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_type_manual:
                intent.setClass(SceneTypeChooseActivity.this, SceneTimingDeviceActivity.class);
                intent.putExtra("type", "op_manual");
                startActivity(intent);
                break;
            case R.id.layout_type_timing:
                intent.setClass(SceneTypeChooseActivity.this, SceneTimingActivity.class);
                startActivityForResult(intent, RequestCode_CreateTiming);
                break;
            case R.id.layout_type_linkage:
                intent.setClass(SceneTypeChooseActivity.this, SceneLinkageActivity.class);
                startActivityForResult(intent, RequestCode_CreateTiming);
                break;
            default:
                break;
        }
    }
}
