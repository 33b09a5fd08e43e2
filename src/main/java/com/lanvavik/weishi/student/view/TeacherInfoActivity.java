package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseWebViewActivity;

import java.util.List;

public class TeacherInfoActivity extends BaseWebViewActivity implements View.OnClickListener {

    @Override
    protected String getTAG() {
        return "TeacherInfoActivity";
    }

    @Override
    protected WebView getWebView() {
        // Returns the field set in onCreate, so it is null before onCreate runs.
        return webView;
    }

    private WebView webView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_page);
        ((TextView)findViewById(R.id.label)).setText(getString(R.string.teacher_office));
        View backButton = findViewById(R.id.backIcon);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        // A missing extra gives 0, which is sent as teacherId=0.
        int teacherId = getIntent().getIntExtra("teacher_id", 0);
        // The login token travels in the query string. This requires getUserInfo() to be set.
        String url = AppConfig.getServerUrl() + "?a=teacher&m=profile&token=" +
                App.getUserInfoOrDefault().token + "&teacherId=" + teacherId;
        loadUrl(url);
    }

    @Override
    protected boolean onUrlOpen(String url) {
        boolean rtv = false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        List<String> params = uri.getPathSegments();
        // Scheme and host are null-checked before equals, so an unusual URL returns false instead
        // of throwing.
        if (scheme != null && host != null
                && scheme.equals("51jieyi") && host.equals("call")
                && params != null && params.size() >= 1) {
            String param = params.get(0);
            int userId = 0;
            try {
                userId = Integer.parseInt(param);
            } catch (NumberFormatException e) {
                Logger.error(getTAG(), "format user id error, id;" + param);
                return rtv;
            }
            Intent intent = new Intent(this, OnlineBoardActivity.class);
            intent.putExtra("user_id", userId);
            startActivity(intent);
            rtv = true;
        }
        return rtv;
    }
}
