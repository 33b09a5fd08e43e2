/*
 * Concrete BaseWebViewActivity that shows one WebView under a title bar with a back button that
 * finishes the activity, and loads the URL passed in the EXTRA_URL extra.
 */
package com.lanvavik.weishi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.lib.R;

/**
 * a simple web view, you need to put a url for activity 
 *
 */
public class SimpleWebViewActivity extends BaseWebViewActivity implements OnClickListener{
	/**
	 * Intent extra key whose value onCreate loads.
	 */
	public static String EXTRA_URL = "wap_url";
	
	private WebView webView;
	
	@Override
	protected String getTAG() {
		return "SimpleWebViewActivity";
	}

	@Override
	protected WebView getWebView() {
		return webView;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_back){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the base onCreate creates the history stack that loadUrl pushes onto and
		// shows the loading dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_webview);
		String url = getIntent().getStringExtra(EXTRA_URL);
		((TextView)findViewById(R.id.title_text)).setText("");
		View back = findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		// Assigned before loadUrl, because loadUrl calls initWebView, which reads this view
		// through getWebView.
		webView = (WebView)findViewById(R.id.simple_webview);
		loadUrl(url);
	}

}
