/*
 * Shows the help page in a WebView under a title bar whose back button closes the activity.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseWebViewActivity;

public class HelpActivity extends BaseWebViewActivity implements OnClickListener {

    private WebView webView;

    @Override
    protected String getTAG() {
        return "HelpActivity";
    }

    @Override
    protected WebView getWebView() {
        // Hands the base class the view found in onCreate. It returns null until findViewById has
        // run there.
        return webView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);

        TextView view = (TextView) findViewById(R.id.title_name);
        view.setText(getString(R.string.use_help));

        View backBtn = findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.help_web_view);

        // Builds the help address from the configured web server URL, followed by
        // "?a=help&channelId=" and this app's channel id. webView is assigned just above, so
        // getWebView no longer returns null when this runs.
        loadUrl(AppConfig.getWebServerUrl() + "?a=help&channelId=" + AppConfig.getChannelId(this));
    }

}
