/*
 * Shows a payment page in a WebView, loading the "url" intent extra and putting the "title" extra
 * in the toolbar. A progress bar follows page loading. Each time a page starts loading, its URL is
 * checked for a payment-result path; a match sends a broadcast limited to this app's package and
 * closes the activity. The back key and the toolbar up arrow both open a confirmation dialog, and
 * confirming sends ACTION_PAYMENT_FAILED and closes. The home key is consumed.
 */
package com.oblalor.speedgcn.view.gb.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomWebViewClient;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;

public class GBPaymentBrowserActivity extends MyActivity {
    WebView mWebView;
    String url;
    String title;
    ProgressBar loadingBar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before the window and its views
        // are created.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_web_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView mActionBarTitle = (TextView) toolbar.findViewById((R.id.toolbar_title));
        mActionBarTitle.setText(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // must be placed behind setSupportActionBar()
        setActionBarTitle(null);

        mWebView = (WebView) findViewById(R.id.webView);
        loadingBar1 = (ProgressBar) findViewById(R.id.loadingBar1);
        // The bar starts at 0 and visible, so it shows before the first progress callback arrives.
        loadingBar1.setProgress(0);
        loadingBar1.setVisibility(View.VISIBLE);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                System.out.println("progress = " + progress);
                loadingBar1.setProgress(progress);
                // The bar is hidden only at 100. Any lower value shows it again, so a later
                // navigation brings it back.
                if (loadingBar1.getProgress() == 100) {
                    loadingBar1.setVisibility(View.GONE);
                } else {
                    loadingBar1.setVisibility(View.VISIBLE);
                }
            }

        });

        // With no url extra, nothing is loaded and no client is installed, so no result broadcast
        // can come from page loads.
        if (url != null) {
            mWebView.loadUrl(url);
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.setWebViewClient(new CustomWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    System.out.println("your current url when webpage loading.." + url);
                    // Both sides are lowercased, so the match ignores case. This check must come
                    // before the plain "stPay/success" check, because a URL such as
                    // ".../stPay/success?paidB4=true" contains both, and it has to produce
                    // ACTION_PAYMENT_SUCCESS_PAID_B4 rather than ACTION_PAYMENT_SUCCESS.
                    if (url.toLowerCase().contains("stPay/success?paidB4=true".toLowerCase())) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_PAYMENT_SUCCESS_PAID_B4");
                        // Setting the package restricts delivery to receivers inside this app.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        finish();
                    } else if (url.toLowerCase().contains("/stPay/failed".toLowerCase())) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_PAYMENT_FAILED");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        finish();
                    } else if (url.toLowerCase().contains("stPay/success".toLowerCase())) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_PAYMENT_SUCCESS");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        finish();
                    }
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                // Returning true marks the home key as handled here.
                result = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed whether or not the user confirms, so the page stays
                // open until the dialog's onSuccess runs.
                DialogValidation.showDialog(GBPaymentBrowserActivity.this, getString(R.string.gb_warning_payment_processing_1),
                        getString(R.string.gb_warning_payment_processing_2), null, null, new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                                // Confirming leaving sends the same failed result as a
                                // "/stPay/failed" page does, so listeners treat it as a failed
                                // payment.
                                Intent intent = new Intent();
                                intent.setAction("ACTION_PAYMENT_FAILED");
                                intent.setPackage(GBPaymentBrowserActivity.this.getPackageName());
                                sendBroadcast(intent);

                                finish();
                            }
                        });

                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // The toolbar up arrow gets the same confirmation and failed broadcast as the back
            // key, so neither way out skips the warning.
            case android.R.id.home:
                DialogValidation.showDialog(GBPaymentBrowserActivity.this, getString(R.string.gb_warning_payment_processing_1),
                        getString(R.string.gb_warning_payment_processing_2), null, null, new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                                Intent intent = new Intent();
                                intent.setAction("ACTION_PAYMENT_FAILED");
                                intent.setPackage(GBPaymentBrowserActivity.this.getPackageName());
                                sendBroadcast(intent);

                                finish();
                            }
                        });

                result = true;
                break;
            default:
                // Other menu items go to the default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
