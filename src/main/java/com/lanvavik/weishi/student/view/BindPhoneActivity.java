/*
 * Shows the phone-binding web page inside the shared web-view layout and exposes a
 * BindPhoneJsInterface to the page's scripts as "JSInterface". The back button finishes with
 * RESULT_CANCELED, and destroying the activity requests a refresh of the user info.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseWebViewActivity;

public class BindPhoneActivity extends BaseWebViewActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected String getTAG() {
		return "BindPhoneActivity";
	}

	@Override
	protected WebView getWebView() {
		return webView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back_btn) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

		TextView mTitle = (TextView) findViewById(R.id.actionbar_title);
		mTitle.setText(getString(R.string.title_activity_bind_phone));
		View backView = findViewById(R.id.actionbar_back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.web_content);
		BindPhoneJsInterface jsInterface = new BindPhoneJsInterface(this);
		// The interface is registered before loadUrl, so the page's scripts can call it from the
		// start.
		webView.addJavascriptInterface(jsInterface, "JSInterface");
        // The current user's token goes into the query string; App.getUserInfo() must be non-null
        // here.
        loadUrl(AppConfig.getBaseUrl() + "?m=user&a=mobile&token=" + App.getUserInfo().token);
	}

	@Override
	protected void onDestroy() {
        App.updateUserInfo();
		super.onDestroy();
	}
}
