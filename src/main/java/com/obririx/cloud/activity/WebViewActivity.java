/*
 * Keeps page navigation inside the activity's single WebView and releases that view when the
 * activity is destroyed.
 */
package com.obririx.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;

/**
 * Shows a title and loads a url in a WebView, both passed in through the intent from initIntent.
 * Links open inside the same WebView and Back goes back in its history first.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webview;

    /**
     * Title and url travel as the "title" and "url" extras, the keys onCreate reads, so building
     * the intent here keeps the keys matched.
     */
    public static Intent initIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        webview = findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A missing url leaves the page blank; the title is still set.
        if (url != null) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // System Back walks the page history first, while the iv_back button finishes at once.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webview.destroy();
        super.onDestroy();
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
