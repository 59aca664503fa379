/*
 * Shows a web page in a WebView under a toolbar, taking the URL and the title from the starting
 * Intent's "url" and "title" extras. A progress bar follows page loading through the
 * WebChromeClient and hides once progress reaches 100.
 */
package com.oblalor.speedgcn.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;

public class CustomBrowserActivity extends MyActivity {

    WebView mWebView;
    String url;
    String title;
    ProgressBar loadingBar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_web_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The title goes into the toolbar's own TextView, and it is null when the extra is absent.
        mActionBarTitle.setText(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        mWebView = (WebView) findViewById(R.id.webView);
        loadingBar1 = (ProgressBar) findViewById(R.id.loadingBar1);
        loadingBar1.setProgress(0);
        loadingBar1.setVisibility(View.VISIBLE);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                System.out.println("progress = " + progress);
                loadingBar1.setProgress(progress);

                // Reads the value back from the bar: 100 hides it, and any lower value, such as 40
                // on a later load, shows it again.
                if (loadingBar1.getProgress() == 100) {
                    loadingBar1.setVisibility(View.GONE);
                } else {
                    loadingBar1.setVisibility(View.VISIBLE);
                }
             }
        });

        // Without a url extra, no settings are changed and nothing is loaded.
        if(url != null) {
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            // Cache and history are cleared before loading, so the page is fetched fresh and back
            // navigation starts from it.
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.loadUrl(url);
        }
    }



}
