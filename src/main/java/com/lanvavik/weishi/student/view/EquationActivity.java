/*
 * Shows an equation editor page bundled in the app's assets inside a WebView, with a title and a
 * back button that finishes the screen. filterResourceUrl maps each resource path it is given into
 * the same asset folder as the page.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseWebViewActivity;

public class EquationActivity extends BaseWebViewActivity implements OnClickListener {
    private WebView webView;

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected String getTAG() {
        return "EquationActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equation);
        TextView tvTitle = (TextView) findViewById(R.id.txt_title);
        tvTitle.setText(getString(R.string.equation_edit_title));

        View backBtn = findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.equation_web_view);
        loadUrl("file:///android_asset/html/equation/index.html");
    }

    @Override
    protected String filterResourceUrl(String url) {
        url = "file:///android_asset/html/equation/" + url;
        return url;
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
