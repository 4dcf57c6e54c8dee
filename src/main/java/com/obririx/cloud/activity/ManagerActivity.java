package com.obririx.cloud.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.HomeController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.model.CityInfo;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.utils.ImageUtil;
import com.obririx.cloud.widget.CircleImageView;

/**
 * Home screen opened from the header of the home tab. It shows the same home the header shows:
 * the owner's avatar and name and the city of the home, from the cached user and home info.
 */
public class ManagerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmcUserInfo u = UserController.getInstance().getmUserInfo();
        CircleImageView iv_head = findViewById(R.id.iv_head);
        Bitmap bm = ImageUtil.getBitmapFromBase64Str(u.getHeadBasesf());
        if (bm != null) {
            iv_head.setImageBitmap(bm);
        } else {
            iv_head.setImageDrawable(getDrawable(R.mipmap.iv_head_default));
        }
        // Falls back to the phone number when no nickname is set, as the home header does.
        ((TextView) findViewById(R.id.tv_home_name)).setText(u.getNickName() == null ? u.getPhone() : u.getNickName());
        CityInfo city = HomeController.getInstance().getCityInfo2();
        ((TextView) findViewById(R.id.tv_address)).setText(city == null ? "" : city.getName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
