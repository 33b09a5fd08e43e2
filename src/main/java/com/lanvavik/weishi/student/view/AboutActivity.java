/*
 * Shows the about page as a web page loaded from the configured web server, with a close button
 * and a hidden gesture on the title. onCreate wires the views, registers AboutJsBridge on the
 * WebView and then loads the URL. The title's touch listener opens ConfigActivity when a press
 * lasting over five seconds is released.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.util.AppUtils;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseWebViewActivity;
import com.lanvavik.weishi.ui.activity.ConfigActivity;

/**
 * 帮助界面
 */
public class AboutActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * Uptime in ms when the current title press began. It is 0 before the first press and -1 after
     * each release, so an UP or CANCEL with no DOWN before it never counts as a long press.
     */
    long lastTouchTime = 0;

    @Override
    protected String getTAG() {
        return "HelpActivity";
    }

    @Override
    protected WebView getWebView() {
        // This is null until onCreate assigns the field.
        return webView;
    }

    @Override
    public void onClick(View v) {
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
        setContentView(R.layout.app_about_webview);

        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(getString(R.string.about_title));

        View v = findViewById(R.id.btn_close);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        AboutJsBridge javascriptInterface = new AboutJsBridge(this);
		// The bridge is registered before loadUrl so that scripts in the loaded page can reach it
		// under the name JSInterface.
		webView.addJavascriptInterface(javascriptInterface, "JSInterface");
        String url = AppConfig.getWebServerUrl();
        url += "?m=about&version=" + AppUtils.getVersionName(this) + "&channelId=" + AppConfig.getChannelId(this) + "&platform=android";
        loadUrl(url);

        // 长按标题 5 秒以上进入配置界面
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean res = false;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = SystemClock.uptimeMillis();
                        // Claiming DOWN makes the title receive the UP or CANCEL of the same
                        // gesture.
                        res = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        long cur = SystemClock.uptimeMillis();
                        long duration = cur - lastTouchTime;
                        if (lastTouchTime > 0) {
                            // Example: DOWN at 10000 and UP at 15500 gives 5500 > 5000, which
                            // opens the config screen; exactly 5000 does not. The check runs only
                            // on release, so a long hold does nothing until the finger lifts.
                            if (duration > (1000 * 5)) {
                                Intent i = new Intent(AboutActivity.this, ConfigActivity.class);
                                startActivity(i);
                            }
                        }
                        lastTouchTime = -1;
                        break;
                }
                return res;
            }
        });
    }

}
