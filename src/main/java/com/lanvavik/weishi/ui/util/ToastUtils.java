/*
 * Every helper ends in Toast.makeText(...).show(). showToast, showError, showSuccess and
 * showWarningToast all give the same short toast, with no look of their own per kind.
 */
package com.lanvavik.weishi.ui.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the screens; showLongToast keeps the text up longer.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the string resource first, then shows it like a plain message.
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showError(Context context, String msg) {
        show(context, msg);
    }

    public static void showSuccess(Context context, String msg) {
        show(context, msg);
    }

    public static void showWarningToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
