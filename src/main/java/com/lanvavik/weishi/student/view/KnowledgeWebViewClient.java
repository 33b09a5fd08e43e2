/*
 * Reports WebView load errors for KnowledgeDetailActivity by swapping its web view for the empty
 * view.
 */
package com.lanvavik.weishi.student.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

/**
 * A page that fails to load is replaced by the empty view, with a toast.
 */
class KnowledgeWebViewClient extends WebViewClient {

    final KnowledgeDetailActivity activity;
    final Context context;

    KnowledgeWebViewClient(KnowledgeDetailActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The activity's emptyView and webView fields are used directly, so they must be set
        // before any page loads.
        ToastUtils.show(context, context.getString(R.string.load_web_view_error));
        activity.emptyView.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.GONE);
    }
}
