/*
 * WebChromeClient that keeps the owning BaseWebViewActivity, and otherwise hands JavaScript alerts
 * and progress changes to the platform's default handling.
 */
package com.lanvavik.weishi.ui.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 基本的WebChromeClient，重写其方法如果想保留alert功能，请在最后调用super类的函数。
 * 
 * @see android.webkit.WebChromeClient
 * 
 */
class BaseWebChromeClient extends WebChromeClient {
	final BaseWebViewActivity activity;

	BaseWebChromeClient(BaseWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Returning the super result leaves alert display to the WebView default, so overrides
		// must end here to keep alerts.
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
}
