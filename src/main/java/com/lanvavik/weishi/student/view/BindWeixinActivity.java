/*
 * Shows a web page for linking the signed-in user's Weixin account, plus a share button that sends
 * a link to the Weixin app. onCreate sets up the title bar and reads the user from App. It then
 * loads the bind URL with the user's token appended, or finishes at once if no user is stored.
 * Pressing share asks the server for a share URL through GetCityListHandler. Its callback builds a
 * plain-text ACTION_SEND intent and uses findWeixinResolveInfo to aim it straight at the
 * com.tencent.mm package, or shows a toast when that package or a usable URL is missing.
 */
package com.lanvavik.weishi.student.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetCityListHandler;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseWebViewActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.util.Iterator;
import java.util.List;

public class BindWeixinActivity extends BaseWebViewActivity implements OnClickListener {
    private WebView webView;
    /**
     * User read from App in onCreate; its token goes into both the bind URL and the share request,
     * so onClick relies on onCreate having set it.
     */
    private UserInfoEntity userInfo;

    /**
     * Supplies the WebView assigned in onCreate; it stays null when onCreate finishes early
     * because no user is stored.
     */
    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected String getTAG() {
        return "BindWeixinActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_weixin);

        TextView tvTitle = (TextView) findViewById(R.id.txt_title);
        tvTitle.setText(getString(R.string.bind_weixin));

        View backBtn = findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        TextView shareBtn = (TextView) findViewById(R.id.btn_more);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setText(getString(R.string.share));
        shareBtn.setOnClickListener(this);

        // Without a stored user there is no token for the URL, so the screen closes before the
        // WebView is looked up or anything is loaded.
        userInfo = App.getUserInfo();
        if (userInfo == null) {
            finish();
            return;
        }

        webView = (WebView) findViewById(R.id.web_view);
        // The token is passed as a query parameter, e.g. base ".../bind" with token "abc" loads
        // ".../bind?token=abc".
        loadUrl(AppConfig.getBindWeixinUrl() + "?token=" + userInfo.token);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_more:
                GetCityListHandler getCityListHandler = new GetCityListHandler(this,
                        new ServerCallback() {
                            @Override
                            public void onResult(Object result, ServerErrorEntity error) {
                                handleShareResult((String) result, error);
                            }

                            public void handleShareResult(String url, ServerErrorEntity error) {
                                // A null result and the literal string "error" both count as
                                // failure and only show the fail_share toast; no intent is built.
                                if (url == null || url.equals("error")) {
                                    ToastUtils.show(BindWeixinActivity.this, getString(R.string.fail_share));
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_SEND, null);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_to_weixin_subject));
                                    intent.putExtra(Intent.EXTRA_TEXT, url);

                                    // The intent is resolved before it gets an explicit class, so
                                    // the query covers every activity that accepts plain-text
                                    // ACTION_SEND.
                                    ResolveInfo weixinInfo = findWeixinResolveInfo(BindWeixinActivity.this, intent);

                                    if (weixinInfo == null) {
                                        ToastUtils.show(BindWeixinActivity.this, getString(R.string.not_found_weixin_tips));
                                    } else {
                                        // Naming the package and activity makes the intent
                                        // explicit, so startActivity opens that activity directly
                                        // instead of a chooser.
                                        intent.setClassName(weixinInfo.activityInfo.packageName, weixinInfo.activityInfo.name);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                // Each tap sends a new request; the URL is AppConfig's share base plus the user's
                // token.
                getCityListHandler.getCityList(AppConfig.getShareUrl() + "?token=" + userInfo.token);
                break;
        }
    }

    /**
     * 获取微信程序包信息
     */
    public static ResolveInfo findWeixinResolveInfo(Context context, Intent intent) {
        // Returns the first resolved activity whose package is com.tencent.mm. It returns null
        // when the PackageManager is null, when the query returns null or when nothing matches. If
        // that package offers several matching activities, the order from queryIntentActivities
        // decides which one is used.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
        if (packages != null) {
            for (ResolveInfo app : packages) {
                if (app.activityInfo.packageName.equals("com.tencent.mm")) {// 微信包名
                    return app;
                }
            }
        }
        return null;
    }
}
