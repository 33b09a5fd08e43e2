package com.lanvavik.weishi.ui.dialog;

/**
 * Told when the user cancels a LoadingDialog shown with it.
 */
public interface OnActionListener {
    void onCancel();
}
