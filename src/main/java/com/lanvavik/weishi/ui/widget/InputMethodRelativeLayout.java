package com.lanvavik.weishi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports the soft keyboard: a height drop at the same width means it was
 * shown, a rise that it was hidden. The first layout reports nothing.
 */
public class InputMethodRelativeLayout extends RelativeLayout {
    private OnSizeChangedListenner listener;

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && oldh != 0 && w == oldw && h != oldh) {
            listener.onSizeChanged(h < oldh, w, h);
        }
    }
}
