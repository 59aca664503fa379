package com.oblalor.speedgcn.custom.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link the page opens inside the same WebView (the in-app payment browser watches the
 * URLs it passes through in onPageStarted), instead of handing it to the system browser. Only web
 * links are loaded in place; other schemes (mailto:, tel:, intent:) are left to the default
 * handling.
 */
public class CustomWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			view.loadUrl(url);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
