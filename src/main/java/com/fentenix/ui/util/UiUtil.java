/*
 * Small view helpers: converting dip to pixels for the current screen, and hiding the soft
 * keyboard.
 */
package com.fentenix.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UiUtil {
    public static int dip2px(int dip, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 15 dip at density 1.5 gives
        // 22.5 + 0.5 = 23 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideSoftInput(Context context) {
        // Only an Activity can report a focused view, so any other context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
