package com.lanvavik.weishi.ui.widget;

/**
 * Hears InputMethodRelativeLayout resize: shown is true when the soft keyboard took space.
 */
public interface OnSizeChangedListenner {
    void onSizeChanged(boolean shown, int width, int height);
}
