/*
 * Abstract activity that hosts a WebView supplied by the subclass through getWebView and sets it
 * up lazily on the first loadUrl or loadData, attaching BaseWebViewClient and BaseWebChromeClient.
 * onCreate shows a LoadingDialog at once. The client dismisses it when a page finishes or fails,
 * and cancelling it routes to onCancel. The current address is kept in mClickUrl, and navigations
 * are stacked in mUrlHistory: loadUrl and the client push, and back presses pop. Subclasses must
 * have their WebView ready before the first load, and onCreate must have run before loadUrl.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.OnActionListener;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Stack;

/**
 * 基本的WebView Activity，该Activity通过子类实现getWebView()方法实现webview的初始化。
 * 
 * @see SimpleWebViewActivity
 * 
 */
public abstract class BaseWebViewActivity extends BaseFragmentActivity {
    /**
     * Returned by getTAG, so it names the page for analytics and tags the loading dialog fragment.
     */
    private static final String TAG = "BaseWebView";
	/**
	 * Stays null until the first load, which is how loadUrl and loadData decide to call
	 * initWebView.
	 */
	private WebView mBaseWebview;
    /**
     * Shown in onCreate and dismissed by BaseWebViewClient on page finish or on error.
     */
    LoadingDialog dialog;
    /**
     * Last address opened, set by loadUrl, by loadData (a file path there), by the client on
     * navigation and by back presses from the history top.
     */
    String mClickUrl;
    /**
     * Stack of URL strings created in onCreate; loadUrl pushes onto it, so it needs onCreate to
     * have run first.
     */
    Stack mUrlHistory;

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * 取得WebView
     */
    protected abstract WebView getWebView();

    /**
     * 对资源请求进行处理, 默认不做处理。 此函数会在BaseWebViewClient中调用
     * 
     * @see com.lanvavik.weishi.ui.activity.BaseWebViewClient#onLoadResource(WebView, String)
     */
    protected String filterResourceUrl(String url) {
        return url;
    }

    /**
     * 对页面url打开请求进行处理，此函数会在BaseWebViewClient中被调用
     * 
     * @see com.lanvavik.weishi.ui.activity.BaseWebViewClient#shouldOverrideUrlLoading(WebView, String)
     */
    protected boolean onUrlOpen(String url) {
        return false;
    }

    /**
     * 初始化WebView，此函数无需调用，在loadUrl或者loadData中会自动调用
     */
    protected void initWebView() {
        // getWebView must return a non-null view here, because the calls below dereference it.
        mBaseWebview = getWebView();
        mBaseWebview.setWebViewClient(new BaseWebViewClient(this));
        mBaseWebview.setWebChromeClient(new BaseWebChromeClient(this));
        mBaseWebview.getSettings().setDefaultTextEncodingName("UTF-8");// 支持中文编码
        mBaseWebview.getSettings().setJavaScriptEnabled(true);
        mBaseWebview.getSettings().setDomStorageEnabled(true);
        mBaseWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * 加载webview内的一个文件
     * 
     * @param path
     *            全路径
     * @param baseUrl
     *            相对路径起始
     */
    protected void loadData(String path, String baseUrl) {
        // Records the file path, and unlike loadUrl it pushes nothing onto mUrlHistory.
        mClickUrl = path;
        if (mBaseWebview == null)
            initWebView();
        File file = new File(path);
        String states = "";
        if (!file.exists()) {
            states = "";
        }
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            // readLine strips line terminators, so the lines are joined with nothing between them.
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            states = sb.toString();
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "catch file not found exception");
        } catch (IOException e) {
            Logger.error(TAG, "catch io exception");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // Relative links in the content resolve against baseUrl, and null means no history URL is
        // given.
        mBaseWebview.loadDataWithBaseURL(baseUrl, states, "text/html", "UTF-8",
                null);
    }

    /**
     * 打开一个url。 如果是本地文件，请使用file://加完整路径
     * 
     * @param url
     *            全路径
     */
    public void loadUrl(String url) {
        mClickUrl = url;
        // Pushing before loading keeps the stack top equal to the page being shown.
        mUrlHistory.push(url);
        if (mBaseWebview == null)
            initWebView();
        mBaseWebview.loadUrl(url);
    }

    /**
     * 当webview内跳转时执行，此函数会在anction Back的时候回调此函数，
     * 子类可以进行一些处理（比如在返回的时候显示按钮）
     */
    protected void onGoBack() {
    }

    /**
     * 当错误发生时执行，此函数会在webview外部接受到错误提示时被调用，子类可以重载此函数进行处理
     * 
     * @see com.lanvavik.weishi.ui.activity.BaseWebViewClient#onReceivedError(WebView, int, String,
     *      String)
     */
    protected void onError() {
        ToastUtils.show(this, getString(R.string.webview_load_error));
        finish();
    }

    /**
     * 当用户取消时调用，子类可以在此重写以便进行处理
     */
    protected void onCancel() {
        ToastUtils.show(this, getString(R.string.user_cancel));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Goes back inside the WebView when it has history, then drops the current entry and makes
        // the new top current. Example: loadUrl A, then a tap on B gives the stack [A, B], and
        // Back pops B and sets mClickUrl to A. Otherwise the activity handles Back itself.
        if (mBaseWebview.canGoBack()) {
        	mBaseWebview.goBack();
            if (!mUrlHistory.isEmpty())
                mUrlHistory.pop();
        	if (!mUrlHistory.isEmpty()) {
        	    mClickUrl = (String) mUrlHistory.peek();
        	}
            onGoBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In debug mode this forces landscape even when a subclass returns false from
        // canChangeToLand.
        if(BaseApp.isDebugMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The dialog's cancel is routed to onCancel, which toasts and finishes the activity.
        dialog = LoadingDialog.newInstance();
        dialog.show(getSupportFragmentManager(), getTAG(), new OnActionListener() {

			@Override
			public void onCancel() {
				BaseWebViewActivity.this.onCancel();
			}
        	
        });
        mUrlHistory = new Stack();
    }
}
