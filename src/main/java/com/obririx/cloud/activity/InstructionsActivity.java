/*
 * Shows a single bundled instructions image in a SubsamplingScaleImageView under a title taken
 * from string resources; the back icon closes the screen.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class InstructionsActivity extends BaseActivity implements View.OnClickListener {
    private SubsamplingScaleImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        initView();
    }


    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.me_instructions));
        imageView = findViewById(R.id.imageView);
        imageView.setImage(ImageSource.resource(R.mipmap.img_instructions));
        // With zoom off and a minimum scale of 1.0, the view never shrinks the image below its
        // native pixel size.
        imageView.setZoomEnabled(false);
        imageView.setMinScale(1.0f);
    }


    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
