/*
 * Shows the user's payment history as a web page. onCreate sets the title and close button, then
 * loads the web server's payment page for the logged-in account.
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

/**
 * 历史账单界面
 */
public class AccountDetailActivity extends BaseWebViewActivity implements View.OnClickListener {

    @Override
    protected String getTAG() {
        return "AccountDetailActivity";
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so other ids fall through.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_account_detail_webview);
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(getString(R.string.title_activity_history_record));

        TextView v = (TextView) findViewById(R.id.btn_close);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);

        // getWebView() returns this field, which stays null until this line runs.
        webView = (WebView) findViewById(R.id.account_detail_webview);
        // App.getUserInfo() is dereferenced directly, so an account must exist before this screen
        // opens. Its token is passed to the page as the "auth" parameter.
        String url = AppConfig.getWebServerUrl() + "?a=payment&auth=" + App.getUserInfo().token;
        loadUrl(url);
    }
}
