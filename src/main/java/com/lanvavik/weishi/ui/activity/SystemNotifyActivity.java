/*
 * Shows the server's notice page in a WebView for the current user, then hands over to the screen
 * from getNextIntent(). The back key, the back button, a cancelled load and a load error all go
 * through openNextPage, which starts that intent and finishes this activity.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

public abstract class SystemNotifyActivity extends BaseWebViewActivity implements View.OnClickListener{

	private void openNextPage(){
		startActivity(getNextIntent());
		finish();
	}
	
	protected abstract Intent getNextIntent();
	
	//
	// Overridden methods of BaseWebViewActivity
	//

	@Override
	public void onBackPressed(){
		openNextPage();
	}
	
	@Override
	protected WebView getWebView() {
		// Set in onCreate; null before then.
		return webView;
	}

	@Override
	protected void onCancel() {
		ToastUtils.showToast(this, getString(R.string.user_cancel));
		openNextPage();
	}

	@Override
	protected void onError() {
		ToastUtils.showToast(this, getString(R.string.webview_load_error));
		openNextPage();
	}

	@Override
	protected String getTAG() {
		return "HelpActivity";
	}


	//
	// Implement OnClickListener methods
	//

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Other clicks routed here are ignored.
		if(viewId==R.id.btn_back){
			openNextPage();
		}
	}

	//
	// Overridden methods of Activity
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_system_notify);

		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(getString(R.string.title_system_notify));
		
		View backButton = findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.notify_webview);
		// The user's token from BaseApp.getUserInfoOrDefault() is appended as a query parameter
		// after the "m=notice" selector.
		String notifyUrl = AppConfig.getServerUrl()+"?m=notice&token="+BaseApp.getUserInfoOrDefault().token;
		loadUrl(notifyUrl);
	}

	private WebView webView;
}
