package com.lanvavik.weishi.ui.listener;

/**
 * Hears the action bound to a LoadingState: the user cancelling its loading dialog.
 */
public interface OnActionListener {
    void onAction();
}
