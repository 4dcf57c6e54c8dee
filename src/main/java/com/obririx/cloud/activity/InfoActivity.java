/*
 * Shows a title and a scrollable block of text, both passed in as intent extras by initIntent; the
 * back icon closes the screen.
 */
package com.obririx.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;

public class InfoActivity extends BaseActivity implements View.OnClickListener {
    TextView titleTv;
    TextView contentInfoTv;
    String title;
    String contentInfo;

    /**
     * The extra keys "title" and "contentInfo" must match the ones initData reads.
     */
    public static Intent initIntent(Context context, String title, String content) {
        Intent mIntent = new Intent(context, InfoActivity.class);
        mIntent.putExtra("title", title);
        mIntent.putExtra("contentInfo", content);
        return mIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initView();
        initData();
    }

    private void initView() {
        titleTv = findViewById(R.id.tv_title);
        contentInfoTv = findViewById(R.id.tv_content);
        // Lets the content TextView scroll its own text, so long content is not cut off at the
        // view's height.
        contentInfoTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Reads the extras after initView has found the views, so both TextViews exist when their text
     * is set.
     */
    private void initData() {
        title = getIntent().getStringExtra("title");
        contentInfo = getIntent().getStringExtra("contentInfo");
        titleTv.setText(title);
        contentInfoTv.setText(contentInfo);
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
