/*
 * Shows the coin-exchange web page for the signed-in user in a WebView, with a title and a back
 * button that finishes the screen. The URL is AppConfig's exchange base with a fixed a=exchange
 * parameter and the user's token.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseWebViewActivity;

public class ExchangeCoinActivity extends BaseWebViewActivity implements OnClickListener {
    private WebView webView;

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected String getTAG() {
        return "ExchangeCoinActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_coin);

        TextView tvTitle = (TextView) findViewById(R.id.txt_title);
        tvTitle.setText(getString(R.string.exchange_coin_title));

        View backBtn = findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.exchange_coin_web_view);
        // App.getUserInfo() is read directly, so a stored user must exist when the screen starts;
        // e.g. base ".../coin" with token "abc" loads ".../coin?a=exchange&token=abc".
        loadUrl(AppConfig.getExchangeCoinUrl() + "?a=exchange&token=" + App.getUserInfo().token);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
