/*
 * Shows one web server page inside the help layout, with a back button that closes the screen.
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

/**
 * The maker's other apps, a page of the web server shown like the help page.
 */
public class OtherSoftWareActivity extends BaseWebViewActivity implements OnClickListener {

    /**
     * Assigned in onCreate just before loadUrl, and getWebView returns null until then.
     */
    private WebView webView;

    @Override
    protected String getTAG() {
        return "OtherSoftWareActivity";
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);

        TextView view = (TextView) findViewById(R.id.title_name);
        view.setText(getString(R.string.other_software));

        View backBtn = findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.help_web_view);

        // The query asks for a=soft and passes this build's channel id, and '?' is appended
        // straight onto the configured server URL.
        loadUrl(AppConfig.getWebServerUrl() + "?a=soft&channelId=" + AppConfig.getChannelId(this));
    }
}
