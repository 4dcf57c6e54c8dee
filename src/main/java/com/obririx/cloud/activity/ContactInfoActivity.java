/*
 * Static contact-information screen: it shows a layout with a fixed title, and its back arrow
 * closes it.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;

public class ContactInfoActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        // The title comes from a literal rather than a string resource, so it shows the same text
        // in every locale.
        tv_title.setText("联系方式");
    }

    @Override
    public void onClick(View v) {
        // The intent is created but unused; the only handled click, the back arrow, simply
        // finishes the activity.
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
