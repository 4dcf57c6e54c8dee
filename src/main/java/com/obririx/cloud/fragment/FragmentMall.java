/*
 * Shows a fixed web page inside a WebView, building the view tree once and reusing it.
 * onCreateView inflates the layout, configures the WebView through initWebView, then calls
 * loadUrl. loadUrl depends on initWebView having assigned webview first. A shared loading dialog
 * opens when a page starts and closes when it finishes or progress reaches 100. The back key steps
 * back through WebView history before falling through to the host, and onDestroy detaches and
 * destroys the WebView.
 */
package com.obririx.cloud.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseFragment;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.DialogUtil;

public class FragmentMall extends BaseFragment{

    private View rootView;
    private WebView webview;
    private final String MallUrl = "https://bbs.mall.example";
    private boolean isFirst = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView lives as long as this fragment instance, so the page loads only on the first
        // call. A recreated view keeps its loaded page and history.
        if (rootView == null) {
            rootView = inflater.inflate(getContentViewId(), null);
            initWebView(rootView);
            loadUrl();
        }
        //缓存的rootView需要判断是否已经被加过?，如果有则需要移除已经加载的rootView
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Returning a view that still has a parent would make the container's addView fail, so the
        // cached view is detached first.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_mall;
    }

    @Override
    protected void findViews(View rootView) {
        super.findViews(rootView);
    }


    /**
     * 加载 webview
     */

    private void initWebView(View rootView) {
        // getContext() is dereferenced directly, which relies on this being reached from
        // onCreateView while the fragment is attached.
        String cacheDirPath = getContext().getCacheDir().getPath();
        webview = rootView.findViewById(R.id.webview);
        // This plain client is replaced by the subclass passed to the later setWebViewClient call.
        // Only the last client set receives callbacks.
        WebViewClient webViewClient = new WebViewClient();
        webview.setWebViewClient(webViewClient);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setDomStorageEnabled(true);
        // The top margin equals the status bar height, so page content starts below it. The view
        // still matches the parent's full width and height.
        int statusBarHeight = DeviceTools.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        webview.setLayoutParams(layoutParams);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView view, int brogress) {
                super.onProgressChanged(view, brogress);
                // Dismissing here as well as in onPageFinished closes the dialog on whichever of
                // the two signals arrives.
                if (brogress == 100) {
                    DialogUtil.dismissLoadingDialog();
                }
            }
        });
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // The load is cancelled on any certificate error, so such a page is not displayed.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every navigation, including links routed through
                // shouldOverrideUrlLoading, so each new page reopens the dialog.
                DialogUtil.showLoadingDialog(getActivity(), getString(R.string.please_wait));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView and returning true keeps navigation inside
                // the fragment rather than handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });

        //在webView内部返回操作&退出webView：
        webview.setOnKeyListener(new View.OnKeyListener() {// webview can go back
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the BACK key-down is consumed, and only while history exists. Otherwise
                // false lets the activity handle back, for example to leave from the first page.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void loadUrl(){
        // Shown before the request starts. onPageStarted shows it again, and onPageFinished or
        // 100% progress dismisses it.
        DialogUtil.showLoadingDialog(getActivity(), getString(R.string.please_wait));
        webview.loadUrl(MallUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webview is assigned only after onCreateView has run, hence the null check. It is removed
        // from its parent before destroy().
        if (webview != null) {
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
        }
    }
}
