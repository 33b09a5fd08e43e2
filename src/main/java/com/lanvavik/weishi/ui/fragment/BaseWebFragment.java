package com.lanvavik.weishi.ui.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvavik.weishi.ui.activity.BaseFragment;

import java.util.Stack;

/**
 * Fragment form of BaseWebViewActivity: subclasses give the WebView through getWebView(). Links open
 * inside it unless onUrlOpen takes them; the activity hands the back key to handleBackPressed, which
 * steps back in the page history and calls onGoBack.
 */
public abstract class BaseWebFragment extends BaseFragment {
    private WebView webView;
    private String currentUrl;
    private final Stack<String> urlHistory = new Stack<String>();
    private boolean clearHistoryPending;

    protected abstract WebView getWebView();

    protected void onGoBack() {
    }

    /** A link the page opens: true when the subclass handled it, so the page stays. */
    protected boolean onUrlOpen(String url) {
        return false;
    }

    private void initWebView() {
        webView = getWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (onUrlOpen(url)) {
                    return true;
                }
                currentUrl = url;
                urlHistory.push(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (clearHistoryPending && !urlHistory.isEmpty()) {
                    clearHistoryPending = false;
                    view.clearHistory();
                }
            }
        });
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    public void loadUrl(String url) {
        currentUrl = url;
        urlHistory.push(url);
        if (webView == null)
            initWebView();
        webView.loadUrl(url);
    }

    /** The page last opened, or null before the first load and after resetWebView. */
    public String getCurrentUrl() {
        return currentUrl;
    }

    public void resetWebView() {
        currentUrl = null;
        urlHistory.clear();
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            clearHistoryPending = true;
        }
    }

    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            if (!urlHistory.isEmpty())
                urlHistory.pop();
            currentUrl = urlHistory.isEmpty() ? null : urlHistory.peek();
            onGoBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }
}
