/*
 * Soft-keyboard action handler that treats the Done action as a press of submit on the
 * charge-amount view.
 */
package com.fentenix.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final ChargeAmountView owner;

    EditorActionListener(ChargeAmountView owner) {
        this.owner = owner;
    }
    @Override
    public final boolean onEditorAction(TextView v, int actionId,
            KeyEvent event) {
        boolean handled = false;
        // Returning true consumes Done; any other action returns false, so the editor's default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.submitAmount();
            handled = true;
        }
        return handled;

    }
}
