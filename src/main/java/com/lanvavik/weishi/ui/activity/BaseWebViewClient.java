/*
 * WebViewClient tied to a BaseWebViewActivity. It logs loads, passes resource URLs through
 * filterResourceUrl and dismisses the activity's loading dialog when a page finishes or fails,
 * calling onError on failure. Each overridden navigation is recorded in the activity's history
 * before onUrlOpen decides whether the app handles it.
 */
package com.lanvavik.weishi.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvavik.weishi.common.util.Logger;

/**
 * 
 * 此客户端会在webview页面的打开中被调用，该客户端处理了页面url的跳转 以及资源的加载两部分。通过重载onLoadResource，
 * shouldOverrideUrlLoading等函数实现所需的处理。重载后如果要保留原功能， 请在最后调用父类相应函数。
 * 
 * @see android.webkit.WebViewClient
 * 
 */
class BaseWebViewClient extends WebViewClient {
	final BaseWebViewActivity activity;

	BaseWebViewClient(BaseWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.debug("BaseWebView", "load resource:" + url);
		if (url.contains("sampleapp://resource")) {
			url = url.substring(url.indexOf("sampleapp://resource"));
		}
		// The filtered value only reaches the log and super.
		url = activity.filterResourceUrl(url);
		Logger.debug("BaseWebView", "after filter resource:" + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.debug("BaseWebView", "load html:" + url + " finished");
		activity.dialog.dismiss();
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		activity.dialog.dismiss();
		Logger.error("BaseWebView", "load url:" + failingUrl + " error, desc:"
				+ description);
		activity.onError();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug("BaseWebView", "shouldOverrideUrlLoading url:" + url);
		if (url.contains("sampleapp://")) {
			url = url.substring(url.indexOf("sampleapp://"));
		}
		// Pushed even when onUrlOpen returns false and the WebView then loads the URL itself.
		activity.mClickUrl = url;
		activity.mUrlHistory.push(url);
		return activity.onUrlOpen(url);
	}
}
