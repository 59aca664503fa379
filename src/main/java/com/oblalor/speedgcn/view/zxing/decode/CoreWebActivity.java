/*
 * Shows the text from a scanned QR code as a web page. The text comes from the "resultString"
 * intent extra. It is loaded only if it parses as an http or https URL; otherwise the web view
 * stays empty. A progress bar stays visible from the start of each page load until that page
 * finishes. Analytics sessions are opened and closed with the activity's resume and pause.
 */
package com.oblalor.speedgcn.view.zxing.decode;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.umeng.analytics.MobclickAgent;

public class CoreWebActivity extends MyActivity {

    private String mWebUrl;

    private String mDisplayContent;

    @Bind(R.id.detail_wv)
    WebView mDetailWV;
    @Bind(R.id.detail_pb)
    ProgressBar mDetaiPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies when the
        // layout is inflated.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_web);
        // Binding must come before initData, which dereferences mDetailWV and mDetaiPb.
        ButterKnife.bind(this);
        setToolBarsName(R.string.menu_qr_code);

        // The extra may be absent and give null, which isWebUrl rejects.
        mDisplayContent = getIntent().getStringExtra("resultString");
        //获取二维码的值
        mWebUrl =mDisplayContent;
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics session spans exactly the foreground time.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() {
        //获取webView的设置
        WebSettings webSettings = mDetailWV.getSettings();
        //设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //设置显示缩放按钮
        webSettings.setBuiltInZoomControls(true);
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        //以概览模式加载页面
        webSettings.setLoadWithOverviewMode(true);
        //设置WebViewClient，显示进度条
        mDetailWV.setWebViewClient(new WebViewClient(){

            // Fires for every page load, including redirects and followed links, so the bar
            // reappears each time.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //显示进度条
                mDetaiPb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //隐藏进度条
                mDetaiPb.setVisibility(View.GONE);
            }
        });
        //Load url
        if (isWebUrl(mWebUrl)) {
            mDetailWV.loadUrl(mWebUrl);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
