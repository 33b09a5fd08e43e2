package com.lanvavik.weishi.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.lanvavik.weishi.common.util.Logger;

public class SearchResultFragment$WithFooterWebView extends WebView
{

    @Override
    public void goBack()
    {
        Logger.debug("SearchResultFragment", "goBack");
        super.goBack();
    }

    @Override
    public void loadUrl(String url)
    {
        Logger.debug("SearchResultFragment", (new StringBuilder()).append("loadUrl, url:").append(url).toString());
        super.loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL. Down cancels any pending hide
        // and shows the footer. Up or cancel hides it after 3.5 seconds.
        switch (event.getActionMasked())
        {
        case 0:
            SearchResultFragment.handler.removeMessages(1);
            SearchResultFragment.handler.obtainMessage(2).sendToTarget();
            break;

        case 1:
        case 3:
            SearchResultFragment.handler.sendEmptyMessageDelayed(1, 3500L);
            break;
        }
        // The event is still passed to the WebView, so scrolling and taps keep working.
        return super.onTouchEvent(event);
    }

    public SearchResultFragment$WithFooterWebView(Context context)
    {
        super(context);
    }

    public SearchResultFragment$WithFooterWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchResultFragment$WithFooterWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
